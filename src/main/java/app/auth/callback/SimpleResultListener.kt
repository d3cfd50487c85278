package app.auth.callback

/**
 * 功能：简单请求成功监听
 */
interface SimpleResultListener {
    /**
     * 请求成功
     * @param userId String
     */
    fun onSuccess(userId: String)

    /**
     * 请求完成
     */
    fun onComplete()
}
