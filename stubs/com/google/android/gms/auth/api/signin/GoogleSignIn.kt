// Stand-in for Google sign-in (Play services auth, com.google.android.gms.auth.api.signin, not
// rebuilt): only the members that com.eyougame.gp.google.GoogleServiceManager calls. It sends no
// traffic anywhere and shows no screen. It holds one account, GoogleSignIn.account (a test may
// change it, or set it to null). The sign-in screen that GoogleSignInClient.signInIntent starts is
// played by GoogleSignIn.answer: the result data that screen gives back, which
// getSignedInAccountFromIntent reads: the held account (now GoogleSignIn.signedIn), or cancelled
// when none is held. signOut clears GoogleSignIn.signedIn.
package com.google.android.gms.auth.api.signin

import android.app.Activity
import android.content.Intent
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task

class GoogleSignInAccount(val id: String?, val email: String?)

class GoogleSignInOptions private constructor(val requestEmail: Boolean) {
    class Builder(options: GoogleSignInOptions) {
        private var requestEmail = options.requestEmail

        fun requestEmail(): Builder = apply { requestEmail = true }

        fun build() = GoogleSignInOptions(requestEmail)
    }

    companion object {
        @JvmField
        val DEFAULT_SIGN_IN = GoogleSignInOptions(false)
    }
}

object GoogleSignInStatusCodes {
    const val SIGN_IN_CANCELLED = 12501
}

class GoogleSignInClient internal constructor(private val options: GoogleSignInOptions) {
    /** Starts the sign-in screen. */
    val signInIntent: Intent
        get() = Intent(GoogleSignIn.ACTION_SIGN_IN).putExtra("requestEmail", options.requestEmail)

    fun signOut() {
        GoogleSignIn.signedIn = null
    }
}

object GoogleSignIn {
    const val ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN"

    /** The sign-in screen's result data for [request]: the held account, or none (cancelled). */
    @JvmStatic
    fun answer(request: Intent): Intent {
        val data = Intent()
        account?.let {
            data.putExtra("id", it.id)
            data.putExtra("email", if (request.getBooleanExtra("requestEmail", false)) it.email else null)
        }
        return data
    }

    /** The account sign-in completes for; null makes sign-in cancel. */
    var account: GoogleSignInAccount? = GoogleSignInAccount("110000000000000000001", "alex.tester@gmail.com")

    /** The account signed in now, null before sign-in and after signOut. */
    var signedIn: GoogleSignInAccount? = null

    @JvmStatic
    fun getClient(activity: Activity, options: GoogleSignInOptions) = GoogleSignInClient(options)

    @JvmStatic
    fun getSignedInAccountFromIntent(data: Intent?): Task<GoogleSignInAccount> {
        val id = data?.getStringExtra("id")
            ?: return Task(null, ApiException(GoogleSignInStatusCodes.SIGN_IN_CANCELLED))
        val signed = GoogleSignInAccount(id, data.getStringExtra("email"))
        signedIn = signed
        return Task(signed, null)
    }
}
