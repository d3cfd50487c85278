// Stand-in for Facebook's SDK share and game-request dialogs (com.facebook.share.widget, not
// rebuilt): only what com.eyougame.gp.facebook.FacebookManager calls. No screen and no traffic: a
// share completes at once; a game request goes at once to all of com.facebook.FacebookSdk.friends
// with a new request id, or is cancelled when there are none.
package com.facebook.share.widget

import android.app.Activity
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookSdk
import com.facebook.share.Sharer
import com.facebook.share.model.GameRequestContent
import com.facebook.share.model.ShareLinkContent

class ShareDialog(activity: Activity) {
    private var callback: FacebookCallback<Sharer.Result>? = null

    fun registerCallback(callbackManager: CallbackManager, callback: FacebookCallback<Sharer.Result>) {
        this.callback = callback
    }

    fun show(content: ShareLinkContent) {
        callback?.onSuccess(Sharer.Result(null))
    }
}

class GameRequestDialog(activity: Activity) {
    class Result(val requestId: String?, val requestRecipients: List<String>)

    private var callback: FacebookCallback<Result>? = null

    fun registerCallback(callbackManager: CallbackManager, callback: FacebookCallback<Result>) {
        this.callback = callback
    }

    fun show(content: GameRequestContent) {
        val friends = FacebookSdk.friends
        if (friends.isEmpty()) {
            callback?.onCancel()
        } else {
            callback?.onSuccess(Result((++lastRequestId).toString(), friends.toList()))
        }
    }

    companion object {
        private var lastRequestId = 500000000000000L
    }
}
