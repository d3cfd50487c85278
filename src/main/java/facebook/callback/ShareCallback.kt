package facebook.callback

/**
 * 分享相关的回调接口
 */
interface ShareCallback {
    fun onStart()
    fun onFailure()
    fun onCancel()
    fun onSuccess(code: String, msg: String)
    /**
     * Carries the share's explain text, link, sent status and picture.
     */
    fun onResult(shareExplain: String, shareLink: String, shareIsEnd: String, sharePic: String)
}
