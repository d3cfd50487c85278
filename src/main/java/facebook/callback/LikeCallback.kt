package facebook.callback

import com.eyougame.gp.bean.FBLikeItem

/**
 * 点赞相关的回调接口
 */
interface LikeCallback {
    /**
     * Passes the response code and message alongside the parsed like items.
     */
    fun onLikeListLoaded(code: String, msg: String, result: List<FBLikeItem>)
    fun onStart()
    fun onFailure()
    fun onSuccess(code: String?, postId: String?)
}
