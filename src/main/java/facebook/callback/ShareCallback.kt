package facebook.callback

/**
 * 分享相关的回调接口
 */
interface ShareCallback {
    fun onStart()
    fun onFailure()
    fun onCancel()
    fun onSuccess(code: String?, postId: String?)
    /**
     * Unlike onSuccess, onResult also carries the values and result strings.
     */
    fun onResult(code: String?, code1: String?, values: String?, result: String?)
}
