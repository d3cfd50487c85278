package app.facebook

import android.app.Activity

import facebook.callback.InviteCallback
import facebook.callback.LikeCallback
import facebook.callback.ShareCallback

/**
 * Every callback parameter is nullable, so implementations must accept calls without a callback.
 */
interface ShareLauncher {
    fun shareWithCallback(
        activity: Activity, title: String?, hashtag: String?, callClick: String?,
        callType: String?, isNew: Boolean, values: String?,
        shareCallback: ShareCallback?
    )

    fun shareLike(
        activity: Activity,
        packageName: String?,
        pageId: String?,
        posationId: String?,
        facebookId: String?,
        likeCallback: LikeCallback?
    )

    /**
     * Takes the same isNew and values arguments as shareWithCallback.
     */
    fun shareInvite(
        activity: Activity,
        accesstoken: String?,
        endpoint: String?,
        message: String?,
        isNew: Boolean,
        appkey: String?,
        values: String?,
        result: String?,
        inviteCallback: InviteCallback?
    )
}
