/*
 * Login, share and invite each register their callback on the one shared callbackManager just
 * before showing their screen. Their answers come back only after the host activity hands its
 * results to onActivityResult. initFacebook sets up the Facebook SDK with the application context.
 * getUserInfo reads the current token at call time, so it belongs after a successful login. Every
 * failure from Facebook reaches a listener as the exception's text.
 */
package com.eyougame.gp.facebook

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.util.Base64
import com.eyougame.gp.utils.LogUtil
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.GraphRequest
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.facebook.share.Sharer
import com.facebook.share.model.GameRequestContent
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.GameRequestDialog
import com.facebook.share.widget.ShareDialog
import java.security.MessageDigest

/**
 * Facebook login, user info, share and game-request invites through Facebook's SDK. Its dialogs
 * answer through [callbackManager], so the host activity forwards its results to [onActivityResult].
 */
object FacebookManager {
    /**
     * Created once for the whole process; login and both dialogs register on it, and it routes
     * forwarded activity results to whichever of them the result belongs to.
     */
    private val callbackManager: CallbackManager = CallbackManager.Factory.create()

    /** The signed-in user's token, null when no one is signed in. */
    val currentAccessToken: AccessToken?
        get() = AccessToken.getCurrentAccessToken()

    fun initFacebook(activity: Activity) {
        // The application context keeps the SDK from holding on to the activity.
        FacebookSdk.sdkInitialize(activity.applicationContext)
    }

    /** Logs the key hash of each key the app is signed with (the one Facebook's app settings ask for). */
    @Suppress("DEPRECATION")
    fun hashKey(activity: Activity) {
        // Any failure here, such as the package lookup, is only logged and ends the method.
        try {
            val info = activity.packageManager
                .getPackageInfo(activity.packageName, PackageManager.GET_SIGNATURES)
            // signatures is nullable, so a null array yields no hashes instead of a crash.
            for (signature in info.signatures ?: emptyArray()) {
                // "SHA" is SHA-1, taken fresh for each signature: its 20-byte digest
                // Base64-encodes to a 28-character key hash.
                val md = MessageDigest.getInstance("SHA")
                md.update(signature.toByteArray())
                LogUtil.d("KeyHash:" + Base64.encodeToString(md.digest(), Base64.NO_WRAP))
            }
        } catch (e: Exception) {
            LogUtil.d("hashKey error:$e")
        }
    }

    fun facebookLogin(activity: Activity, listener: OnFacebookLoginListener) {
        val loginManager = LoginManager.getInstance()
        // The callback is registered before login starts, so the result forwarded through
        // onActivityResult reaches this listener.
        loginManager.registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(result: LoginResult) {
                listener.onSuccess(result)
            }

            override fun onCancel() {
                listener.onCancel()
            }

            override fun onError(error: FacebookException) {
                // Listeners receive the exception's text, not the exception object.
                listener.onError(error.toString())
            }
        })
        // Only public_profile and email are asked for; together they cover the fields getUserInfo
        // requests.
        loginManager.logInWithReadPermissions(activity, listOf("public_profile", "email"))
    }

    fun facebookLogout() {
        LoginManager.getInstance().logOut()
    }

    /** Asks Graph for the signed-in user; nothing is answered when that fails. */
    fun getUserInfo(listener: OnFacebookUserInfoListener) {
        // The token is read when the request is built; the second callback argument, the Graph
        // response, is not used.
        val request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken()) { user, _ ->
            if (user != null) {
                listener.onSuccess(user)
            } else {
                LogUtil.d("facebook getUserInfo failed")
            }
        }
        // Without an explicit fields list the Graph returns only a default subset; these match
        // FBUserInfo's fields.
        request.parameters = Bundle().apply {
            putString("fields", "id,name,first_name,last_name,email")
        }
        // Returns at once; the answer arrives later in the callback above.
        request.executeAsync()
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The host activity must pass every activity result here, otherwise none of the login,
        // share or invite listeners is ever called.
        callbackManager.onActivityResult(requestCode, resultCode, data)
    }

    /** Opens [link] (e.g. the fan page) in whatever app shows it: Facebook's app or a browser. */
    fun openFacebookApp(activity: Activity, link: String) {
        try {
            // A link that no installed app can open throws ActivityNotFoundException, which is
            // caught and only logged.
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
        } catch (e: ActivityNotFoundException) {
            LogUtil.d("openFacebookApp no app for:$link")
        }
    }

    fun shareFacebook(activity: Activity, link: String, listener: OnFacebookShareListener) {
        val shareDialog = ShareDialog(activity)
        // Registered on the same callbackManager as login, so share results also come through
        // onActivityResult.
        shareDialog.registerCallback(callbackManager, object : FacebookCallback<Sharer.Result> {
            override fun onSuccess(result: Sharer.Result) {
                listener.onSuccess()
            }

            override fun onCancel() {
                listener.onCancel()
            }

            override fun onError(error: FacebookException) {
                listener.onError(error.toString())
            }
        })
        // Only the link is shared; no text or image is attached.
        shareDialog.show(ShareLinkContent.Builder().setContentUrl(Uri.parse(link)).build())
    }

    /** Sends a game request with [message] to the friends the user picks. */
    fun inviteFacebook(activity: Activity, message: String, listener: OnFacebookInviteListener) {
        val requestDialog = GameRequestDialog(activity)
        requestDialog.registerCallback(callbackManager, object : FacebookCallback<GameRequestDialog.Result> {
            override fun onSuccess(result: GameRequestDialog.Result) {
                // requestId and requestRecipients may both be null, which the listener's types
                // allow.
                listener.onSuccess(result.requestId, result.requestRecipients)
            }

            override fun onCancel() {
                listener.onCancel()
            }

            override fun onError(error: FacebookException) {
                listener.onError(error.toString())
            }
        })
        // The content carries only the message; the user picks the recipients in the dialog.
        requestDialog.show(GameRequestContent.Builder().setMessage(message).build())
    }
}
