package facebook.callback

import com.eyougame.gp.bean.FBInviteItem

/**
 * 邀请相关的回调接口
 */
interface InviteCallback {
    /**
     * Passes the activity's fields through alongside the parsed invite items.
     */
    fun onInviteListLoaded(id: String, invitelang: String, maxinvitenum: String, invitenum: String, explain: String, data: MutableList<FBInviteItem>)
    fun onStart()
    fun onFailure()
    fun onError(code: String, msg: String)
    fun onComplete()
}
