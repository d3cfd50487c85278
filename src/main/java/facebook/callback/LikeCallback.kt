package facebook.callback

import com.eyougame.gp.bean.FBLikeItem

/**
 * 点赞相关的回调接口
 */
interface LikeCallback {
    /**
     * Passes the explain text and the page link alongside the parsed like items.
     */
    fun onLikeListLoaded(explain: String, likeLink: String, data: List<FBLikeItem>)
    fun onStart()
    fun onFailure()
    fun onSuccess(code: String, msg: String)
}
