package app.facebook

import android.app.Activity

import facebook.callback.InviteCallback
import facebook.callback.LikeCallback
import facebook.callback.ShareCallback

/**
 * The Facebook gift requests: each one reports back through its callback.
 */
interface ShareLauncher {
    fun shareWithCallback(
        activity: Activity, serverId: String, roleId: String, sdkUid: String,
        sharedTag: String, sendPack: Boolean, cText: String,
        shareCallback: ShareCallback
    )

    fun shareLike(
        activity: Activity,
        serverId: String,
        roleId: String,
        sdkUid: String,
        cText: String,
        likeCallback: LikeCallback
    )

    /**
     * With saveInvite and a non-empty fbId, the invite is saved before the list comes back.
     */
    fun shareInvite(
        activity: Activity,
        serverId: String,
        roleId: String,
        sdkUid: String,
        saveInvite: Boolean,
        fbId: String,
        activeId: String,
        cText: String,
        inviteCallback: InviteCallback
    )
}
