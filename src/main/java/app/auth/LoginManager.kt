package app.auth

import android.app.Activity
import app.callback.AuthCallback
import com.eyougame.gamesdklib.R
import com.eyougame.gp.bean.EyouLoginResultData
import com.eyougame.gp.bean.FBLoginResultData
import com.eyougame.gp.bean.GoogleLoginResultData
import com.eyougame.gp.facebook.FBUserInfo
import com.eyougame.gp.facebook.FacebookManager
import com.eyougame.gp.facebook.OnFacebookLoginListener
import com.eyougame.gp.google.GoogleServiceManager
import com.eyougame.gp.google.OnGoogleLoginListener
import com.eyougame.gp.network.HttpUtils
import com.eyougame.gp.network.MoshiHelper
import com.eyougame.gp.network.OnResponseListener
import com.eyougame.gp.repository.ViRepository
import com.eyougame.gp.utils.AESEncode
import com.eyougame.gp.utils.DeviceUtils
import com.eyougame.gp.utils.LogUtil
import com.eyougame.gp.utils.MD5Utils
import com.eyougame.gp.utils.SpUtils
import com.eyougame.gp.utils.StringUtils
import com.facebook.login.LoginResult
import org.json.JSONObject

/**
 * Handles account, Google and Facebook logins against the game platform.
 */
class LoginManager : AuthHandler {
    /**
     * Holds the last account-login response. onStart of eyouLogin assigns it and onResult reads
     * it, so onResult depends on onStart having finished. A later account login overwrites it.
     */
    private lateinit var eyouLoginResultData: EyouLoginResultData
    /**
     * Follows the same pattern for the Facebook flow: facebookTokenLogin's onStart writes it and
     * its onResult reads it.
     */
    private lateinit var fbLoginResultData: FBLoginResultData
    /**
     * Written by the onStart of googleLogin's request and read by its onResult.
     */
    private lateinit var googleLoginResultData: GoogleLoginResultData

    /**
     * Created on first use, then shared by every login and upload request this manager sends.
     */
    private val repository: ViRepository by lazy {
        ViRepository()
    }

    /**
     * Validates the input and builds the form with an AES-encrypted password. It then shows
     * loading and runs the request, and dispatchEyouLogin turns the response into onSuccess or a
     * localized onError.
     */
    override fun eyouLogin(
        activity: Activity,
        username: String,
        password: String,
        onRequestLoginListener: AuthCallback
    ) {
        // A null or empty username or password stops here with a localized message, before any
        // loading indicator or network call.
        if (StringUtils.isNullOrEmpty(username) || StringUtils.isNullOrEmpty(password)) {
            val userOrPwdIsEmptyStr = activity.getString(R.string.username_password_uncomplete_text)
            onRequestLoginListener.onError(userOrPwdIsEmptyStr)
            return
        }
        val params: HashMap<String, String> = HashMap()
        params["Client_id"] = activity.getString(R.string.game_id)
        params["Client_secret"] = activity.getString(R.string.game_client_secret)
        params["Username"] = username
        // The password is sent AES-encrypted. dispatchEyouLogin later stores a fresh encryption of
        // the same plain password.
        params["Password"] = AESEncode().encrypt(password)
        params["os"] = "1"
        // The keys cross over: android_id takes getSettingId, while device_id takes getAndroidId.
        params["android_id"] = DeviceUtils.getSettingId(activity)
        params["device_id"] = DeviceUtils.getAndroidId(activity)
        // The map minus operator builds a copy without the Client_secret and Password keys, so the
        // log shows only the remaining fields.
        LogUtil.d("eyouLogin params:${params - "Client_secret" - "Password"}")
        // Both onResult and onError below call hideLoading to close this indicator.
        onRequestLoginListener.showLoading()
        HttpUtils.doRequest(activity, object : OnResponseListener {
            override suspend fun onStart() {
                LogUtil.d("eyouLogin onStart")
                // This suspending repository call stores its result in the field so the
                // non-suspending onResult can read it.
                eyouLoginResultData = repository.eyouLogin(params)
            }

            override fun onResult() {
                LogUtil.d("eyouLogin onResult:$eyouLoginResultData")
                // Loading is hidden before dispatch, so the callback's onSuccess or onError runs
                // after the indicator is closed.
                onRequestLoginListener.hideLoading()
                dispatchEyouLogin(
                    activity,
                    username,
                    password,
                    eyouLoginResultData,
                    onRequestLoginListener
                )
            }

            override fun onError() {
                onRequestLoginListener.hideLoading()
            }
        }, true)
    }

    /**
     * Gets the Google account id and email, signs them with the current time, and posts them to
     * the server. The whole server request runs inside GoogleServiceManager's success callback.
     */
    override fun googleLogin(activity: Activity, onRequestLoginListener: AuthCallback) {
        GoogleServiceManager.getGoogleLoginInfo(activity, object : OnGoogleLoginListener {
            override fun onSuccess(accId: String, email: String) {
                // Gives Unix time in whole seconds: for example, 12345678 ms becomes "12345". The
                // same string goes into the signed text and the time parameter, so the two must
                // stay equal.
                val time = (System.currentTimeMillis() / 1000).toString()
                val eyouSignEncryption =
                    AESEncode().encrypt(accId + activity.getString(R.string.game_id) + time)
                val params: HashMap<String, String> = HashMap()
                params["userid"] = accId
                params["usermail"] = email
                params["android_id"] = DeviceUtils.getSettingId(activity)
                params["advertiserid"] = DeviceUtils.getAdvertId(activity)
                params["os"] = "1"
                params["gameid"] = activity.getString(R.string.game_id)
                params["time"] = time
                // The request is signed with the MD5 of the trimmed AES-encrypted id, game id and time
                params["sign"] = MD5Utils.md5Sign(
                    eyouSignEncryption.trim { it <= ' ' }
                )
                LogUtil.d("googleLogin params:$params")
                HttpUtils.doRequest(activity, object : OnResponseListener {
                    override suspend fun onStart() {
                        LogUtil.d("googleLogin onStart")
                        googleLoginResultData = repository.googleLogin(params)
                    }

                    override fun onResult() {
                        LogUtil.d("googleLogin onResult:$googleLoginResultData")
                        dispatchGoogleLogin(googleLoginResultData, onRequestLoginListener)
                    }

                    override fun onError() {
                        onRequestLoginListener.hideLoading()
                    }
                }, true)
            }

            // The error text from Google is not passed on; the callback always receives the
            // link_error string.
            override fun onError(error: String) {
                onRequestLoginListener.onError(activity.getString(R.string.link_error))
            }

            // Cancellation reports nothing to the callback.
            override fun onCancel() {
            }
        })
    }

    /**
     * Reuses the current Facebook token if it exists and has not expired; otherwise it runs the
     * Facebook login first. Either way, facebookTokenLogin does the server exchange.
     */
    override fun fbLogin(activity: Activity, onRequestLoginListener: AuthCallback) {
        val accessToken = FacebookManager.currentAccessToken
        if (accessToken != null && !accessToken.isExpired) {
            val accessTokenString = accessToken.token
            LogUtil.d("accessToken is not expired")
            facebookTokenLogin(activity, accessTokenString, onRequestLoginListener)
        } else {
            LogUtil.d("accessToken is expired,loginPermission")
            FacebookManager.facebookLogin(activity, object : OnFacebookLoginListener {
                override fun onSuccess(result: LoginResult) {
                    LogUtil.d("accessToken getSuccess")
                    facebookTokenLogin(
                        activity, result.accessToken.token,
                        onRequestLoginListener
                    )
                }

                override fun onError(error: String) {
                    LogUtil.d("facebook error:$error")
                    // The callback receives a fixed text, and the detailed error goes only to the
                    // log.
                    onRequestLoginListener.onError("facebook error")
                }

                override fun onCancel() {
                    // Cancellation is only logged; the callback is not told.
                    LogUtil.d("facebook cancel")
                }
            })
        }
    }

    /**
     * Looks up the business ids for the token, then posts them with the game credentials. Both
     * calls run in one onStart, so the second waits for the first.
     */
    private fun facebookTokenLogin(
        activity: Activity,
        accessTokenString: String,
        onRequestLoginListener: AuthCallback
    ) {
        onRequestLoginListener.showLoading()
        HttpUtils.doRequest(activity, object : OnResponseListener {
            override suspend fun onStart() {
                LogUtil.d("autoFacebookLogin onStart")
                val fbIdForBusiness = repository.getFBIdForBusiness(accessTokenString)
                // Each returned entry becomes a numbered pair; for example, two entries give
                // fb_id_0, app_id_0, fb_id_1 and app_id_1. With zero entries no pairs are added,
                // and the request still goes out with only the four fixed keys.
                val size = fbIdForBusiness.data.size
                val params: HashMap<String, String> = HashMap()
                params["Client_id"] = activity.getString(R.string.game_id)
                params["Client_secret"] = activity.getString(R.string.game_client_secret)
                params["Os"] = "1"
                // Here advertiserid is filled from getAndroidId, whereas googleLogin uses
                // getAdvertId for the same key.
                params["advertiserid"] = DeviceUtils.getAndroidId(activity)
                if (size > 0) {
                    for (i in 0 until size) {
                        params["fb_id_$i"] = fbIdForBusiness.data[i].id.toString()
                        params["app_id_$i"] = fbIdForBusiness.data[i].app.id.toString()
                    }
                }
                LogUtil.d("fbLogin params:${params - "Client_secret"}")
                fbLoginResultData = repository.fbLogin(params)
            }

            override fun onResult() {
                LogUtil.d("autoFacebookLogin onResult:$fbLoginResultData")
                onRequestLoginListener.hideLoading()
                dispatchFbLogin(fbLoginResultData, onRequestLoginListener)
            }

            override fun onError() {
                onRequestLoginListener.hideLoading()
            }
        }, true)
    }

    /**
     * Sends the Facebook profile to the server. The onResult and onError handlers are empty, and
     * this call passes false as the last argument of doRequest where the logins pass true.
     */
    override fun uploadFBUserInfo(activity: Activity, user: JSONObject) {
        HttpUtils.doRequest(activity, object : OnResponseListener {
            override suspend fun onStart() {
                // The isFBInfo flag is set to false before parsing or sending, so it stays false
                // even if the upload then fails.
                SpUtils.putSpValue(activity, "isFBInfo", false)
                // Parses the JSON with Moshi into a nullable FBUserInfo.
                val mFBUserInfo: FBUserInfo? = MoshiHelper.moshi
                    .adapter<FBUserInfo>(object : MoshiHelper.TypeToken<FBUserInfo>() {}.type)
                    .fromJson(user.toString())
                val params: HashMap<String, String> = HashMap()
                params["Client_id"] = activity.getString(R.string.game_id)
                params["Client_secret"] = activity.getString(R.string.game_client_secret)
                // When the parse result or a field is null, toString yields the text "null", and
                // that text is sent as the value.
                params["id"] = mFBUserInfo?.id.toString()
                params["Os"] = "1"
                params["name"] = mFBUserInfo?.name.toString()
                params["first_name"] = mFBUserInfo?.first_name.toString()
                params["last_name"] = mFBUserInfo?.last_name.toString()
                params["email"] = mFBUserInfo?.email.toString()
                repository.uploadFBUserInfo(params)
            }

            override fun onResult() {
            }

            override fun onError() {
            }
        }, false)
    }

    /**
     * Facebook counts status "2" as success, unlike Google and account login, which use "1".
     */
    private fun dispatchFbLogin(
        mFBLoginResultData: FBLoginResultData,
        onRequestLoginListener: AuthCallback
    ) {
        if (mFBLoginResultData.status == "2") {
            // The "" + uid concatenation turns a null uid into the text "null" instead of
            // throwing.
            onRequestLoginListener.onSuccess("fbLogin", "" + mFBLoginResultData.uid)
        } else {
            onRequestLoginListener.onError("" + mFBLoginResultData.msg)
        }
    }

    private fun dispatchGoogleLogin(
        googleLoginResultData: GoogleLoginResultData,
        onRequestLoginListener: AuthCallback
    ) {
        // Only status "1" counts as success; otherwise msg is passed through as the error text.
        if (googleLoginResultData.status == "1") {
            onRequestLoginListener.onSuccess("googleLogin", "" + googleLoginResultData.uid)
        } else {
            onRequestLoginListener.onError("" + googleLoginResultData.msg)
        }
    }

    /**
     * Success needs both status "1" and code "100"; any other combination goes to the code table
     * below.
     */
    private fun dispatchEyouLogin(
        activity: Activity,
        username: String,
        password: String,
        eyouLoginResultData: EyouLoginResultData,
        onRequestLoginListener: AuthCallback
    ) {
        // For example, status "1" with code "101" is still an error and maps to the username
        // verification message.
        if (eyouLoginResultData.status == "1" && eyouLoginResultData.code == "100") {
            onRequestLoginListener.onSuccess("eyouLogin", "" + eyouLoginResultData.sdkuid)
            // Credentials are saved only after onSuccess has been called, under "username" and an
            // AES-encrypted "password".
            SpUtils.putSpValue(activity, "username", username)
            SpUtils.putSpValue(
                activity,
                "password",
                AESEncode().encrypt(password)
            )
        } else {
            // Codes 102 and 104 share the program error text. Any unlisted code, such as "999", is
            // passed through as raw text.
            when (eyouLoginResultData.code) {
                "101" -> {
                    onRequestLoginListener.onError(activity.getString(R.string.username_verification_failure_text))
                }

                "102" -> {
                    onRequestLoginListener.onError(activity.getString(R.string.program_error_text))
                }

                "103" -> {
                    onRequestLoginListener.onError(activity.getString(R.string.password_verification_failure_text))
                }

                "104" -> {
                    onRequestLoginListener.onError(activity.getString(R.string.program_error_text))
                }

                "201" -> {
                    onRequestLoginListener.onError(activity.getString(R.string.username_not_registerd_text))
                }

                "202" -> {
                    onRequestLoginListener.onError(activity.getString(R.string.password_error_text))
                }

                "203" -> {
                    onRequestLoginListener.onError(activity.getString(R.string.network_error_text))
                }

                else -> onRequestLoginListener.onError("" + eyouLoginResultData.code)
            }
        }
    }
}
