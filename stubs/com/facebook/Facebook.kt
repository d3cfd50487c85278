// Stand-in for Facebook's SDK (com.facebook, not rebuilt): only the members that
// com.eyougame.gp.facebook.FacebookManager calls. It sends no traffic anywhere and shows no screen.
// It holds one account, FacebookSdk.account (a test may change it, or set it to null), and that
// account's friends, FacebookSdk.friends. Login completes at once, through the callback registered,
// with the token "fbtoken-<account id>" (the Graph stand-in in stub.platform reads the id back from
// it), or is cancelled when no account is held. The "me" request answers the account's fields.
package com.facebook

import android.content.Context
import android.content.Intent
import android.os.Bundle
import org.json.JSONObject

object FacebookSdk {
    class Account(
        val id: String,
        val name: String,
        val firstName: String,
        val lastName: String,
        val email: String
    )

    /** The account that login completes for; null makes login cancel. */
    var account: Account? = Account("100000001", "Alex Tester", "Alex", "Tester", "alex.tester@example.com")

    /** The account's friends: the recipients of a game request. */
    var friends: List<String> = listOf("100000002", "100000003")

    private var initialized = false

    @JvmStatic
    fun sdkInitialize(applicationContext: Context) {
        initialized = true
    }

    @JvmStatic
    fun isInitialized(): Boolean = initialized

    /** The token login gives for an account id. */
    fun tokenFor(userId: String): String = "fbtoken-$userId"
}

class AccessToken(val token: String, val userId: String) {
    /** A test may set it to make the token read as expired. */
    var isExpired = false

    companion object {
        private var current: AccessToken? = null

        @JvmStatic
        fun getCurrentAccessToken(): AccessToken? = current

        @JvmStatic
        fun setCurrentAccessToken(accessToken: AccessToken?) {
            current = accessToken
        }
    }
}

/**
 * Results come back through the callbacks registered at once, so there is nothing to route here; the
 * request codes of the activity results handed over are kept (Factory.received) for a test to read.
 */
interface CallbackManager {
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean

    object Factory {
        val received = mutableListOf<Int>()

        @JvmStatic
        fun create(): CallbackManager = object : CallbackManager {
            override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
                received.add(requestCode)
                return false
            }
        }
    }
}

interface FacebookCallback<RESULT> {
    fun onSuccess(result: RESULT)
    fun onCancel()
    fun onError(error: FacebookException)
}

open class FacebookException(message: String?) : RuntimeException(message)

class GraphResponse(val jsonObject: JSONObject?)

class GraphRequest private constructor(
    private val accessToken: AccessToken?,
    private val callback: GraphJSONObjectCallback?
) {
    var parameters: Bundle = Bundle()

    fun interface GraphJSONObjectCallback {
        fun onCompleted(obj: JSONObject?, response: GraphResponse?)
    }

    /** Answers at once: the held account's fields asked for, or null when the token is not its own. */
    fun executeAsync() {
        val account = FacebookSdk.account
        val user = if (accessToken != null && !accessToken.isExpired && account != null &&
            accessToken.token == FacebookSdk.tokenFor(account.id)
        ) {
            val all = JSONObject()
                .put("id", account.id)
                .put("name", account.name)
                .put("first_name", account.firstName)
                .put("last_name", account.lastName)
                .put("email", account.email)
            val fields = parameters.getString("fields", "id,name").split(",")
            JSONObject().apply { fields.filter { all.has(it) }.forEach { put(it, all.get(it)) } }
        } else {
            null
        }
        callback?.onCompleted(user, GraphResponse(user))
    }

    companion object {
        @JvmStatic
        fun newMeRequest(accessToken: AccessToken?, callback: GraphJSONObjectCallback?) =
            GraphRequest(accessToken, callback)
    }
}
