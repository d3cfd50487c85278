package facebook.callback

import com.eyougame.gp.bean.FBInviteItem

/**
 * 邀请相关的回调接口
 */
interface InviteCallback {
    /**
     * Passes the raw response fields through alongside the parsed invite items.
     */
    fun onInviteListLoaded(code: String, msg: String, after: String, before: String, jumptype: String, result: List<FBInviteItem>)
    fun onStart()
    fun onFailure()
    fun onSuccess(code: String?, inviteLink: String?)
    fun onComplete()
}
