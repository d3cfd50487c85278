/*
 * Sends an account registration to the server and reports the outcome through a
 * RegisterRequestListener. register checks the inputs, builds the form map, calls listener.onStart
 * and hands the request to HttpUtils.doRequest. The suspend onStart callback stores the server
 * reply in registerResult, and onResult then reads it. onResult calls listener.onFinish before
 * handleResult, so callers see onFinish ahead of onSuccess or onFailure, while onError only calls
 * onFinish.
 */
package app.auth.register

import android.app.Activity
import app.auth.callback.RegisterRequestListener
import com.eyougame.gamesdklib.R
import com.eyougame.gp.bean.EyouRegResultData
import com.eyougame.gp.network.HttpUtils
import com.eyougame.gp.network.OnResponseListener
import com.eyougame.gp.repository.ViRepository
import com.eyougame.gp.utils.AESEncode
import com.eyougame.gp.utils.DeviceUtils
import com.eyougame.gp.utils.LogUtil
import com.eyougame.gp.utils.SpUtils
import com.eyougame.gp.utils.StringUtils

/**
 * 功能：处理注册请求
 */
class RegisterHandler : Registrar {

    private val repository by lazy { ViRepository() }

    /**
     * Written by the network onStart callback and read in onResult, so onResult must not run
     * before that assignment or reading it throws.
     */
    private lateinit var registerResult: EyouRegResultData
    override fun register(
        activity: Activity, username: String, password: String, email: String,
        listener: RegisterRequestListener
    ) {
        // Only username and password are required, so an empty email is still sent. This failure
        // returns before listener.onStart, so onFinish is never called on this path.
        if (StringUtils.isNullOrEmpty(username) || StringUtils.isNullOrEmpty(password)) {
            listener.onFailure(activity.getString(R.string.username_password_uncomplete_text))
        } else {
            val map = HashMap<String, String>()
            map["Client_id"] = activity.getString(R.string.game_id)
            map["Client_secret"] = activity.getString(R.string.game_client_secret)
            map["Username"] = username
            map["Password"] = password
            map["Email"] = email
            map["Os"] = "1"
            map["android_id"] = DeviceUtils.getSettingId(activity)
            map["device_id"] = DeviceUtils.getAdvertId(activity)
            // keep the password and client secret out of the log
            LogUtil.d("eyouRegister params:${map.filterKeys { it != "Password" && it != "Client_secret" }}")
            // Called before the request, pairing with the onFinish calls in onResult and onError.
            listener.onStart()
            HttpUtils.doRequest(activity,object :OnResponseListener{
                override suspend fun onStart() {
                    LogUtil.d("eyouRegister onStart")
                    registerResult = repository.registerForEyou(map)
                }

                override fun onResult() {
                    val result = registerResult
                    LogUtil.d("eyouRegister onResult:$result")
                    listener.onFinish()
                    handleResult(activity, username, password,  result,listener)
                }

                override fun onError() {
                    listener.onFinish()
                }
            },true)
        }
    }

    private fun handleResult(
        activity: Activity,
        username: String,
        password: String,
        result: EyouRegResultData,
        listener: RegisterRequestListener,
    ) {
        // Success needs both code "100" and status "1". Code "100" with any other status falls to
        // the when below, matches no branch there, and reports "100" as the message.
        if (result.code == "100" && result.status == "1") {
            listener.onSuccess(result.uid.toString())
            // The listener is told before these values are saved, so reading userId from SpUtils
            // inside onSuccess does not see this registration's id yet.
            SpUtils.putSpValue(activity, "userId", result.uid.toString())
            SpUtils.putSpValue(activity, "username", username)
            SpUtils.putSpValue(activity,
                "password",
                AESEncode().encrypt(password),)
        } else {
            // Known error codes map to string resources, and any other code is passed through as
            // its text, for example "404" is reported as "404".
            when (result.code) {
                "101" -> listener.onFailure(activity.getString(R.string.username_verification_failure_text))
                "402" -> listener.onFailure(activity.getString(R.string.email_already_used_text))
                "105" -> listener.onFailure(activity.getString(R.string.email_verification_failure_text))
                "401" -> listener.onFailure(activity.getString(R.string.username_already_exists_text))
                "103" -> listener.onFailure(activity.getString(R.string.password_verification_failure_text))
                "102" -> listener.onFailure(activity.getString(R.string.program_error_text))
                else -> listener.onFailure(result.code.toString())
            }
        }
    }
}
