/*
 * The shared state is one sign-in client and one pending listener. init builds the client and must
 * run first; until then getGoogleLoginInfo answers with an error at once. getGoogleLoginInfo opens
 * the sign-in screen. The host activity must then forward its result to onActivityResult, which
 * answers the pending listener once and clears it.
 */
package com.eyougame.gp.google

import android.app.Activity
import android.content.Intent
import com.eyougame.gp.utils.LogUtil
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import com.google.android.gms.common.api.ApiException

/**
 * Google sign-in: gives the signed-in Google account's id and email to the listener. The sign-in
 * screen's answer comes back as an activity result with [RC_SIGN_IN].
 */
object GoogleServiceManager {
    private const val RC_SIGN_IN = 9001

    private var googleSignInClient: GoogleSignInClient? = null
    private var onGoogleLoginListener: OnGoogleLoginListener? = null

    fun init(activity: Activity, gameId: String) {
        LogUtil.d("google init gameId:$gameId")
        val options = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .build()
        googleSignInClient = GoogleSignIn.getClient(activity, options)
    }

    fun getGoogleLoginInfo(activity: Activity, listener: OnGoogleLoginListener) {
        val client = googleSignInClient
        if (client == null) {
            listener.onError("google sign-in not initialised")
            return
        }
        // The listener is kept only until the matching result; a second call before then replaces
        // the first, which then gets no answer.
        onGoogleLoginListener = listener
        activity.startActivityForResult(client.signInIntent, RC_SIGN_IN)
    }

    fun signOut() {
        googleSignInClient?.signOut()
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != RC_SIGN_IN) return
        // With no pending listener (already answered or never set) the result is dropped.
        val listener = onGoogleLoginListener ?: return
        // Cleared before the result is handled, so each listener is answered at most once.
        onGoogleLoginListener = null
        try {
            val account = GoogleSignIn.getSignedInAccountFromIntent(data)
                .getResult(ApiException::class.java)
            LogUtil.d("google sign-in id:${account.id}")
            // toString turns a null id or email into the text "null" instead of failing.
            listener.onSuccess(account.id.toString(), account.email.toString())
        } catch (e: ApiException) {
            LogUtil.d("google sign-in failed code:${e.statusCode}")
            // A cancelled sign-in goes to onCancel; every other status code becomes an error
            // message carrying that code.
            if (e.statusCode == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                listener.onCancel()
            } else {
                listener.onError("google sign-in failed: ${e.statusCode}")
            }
        }
    }
}
