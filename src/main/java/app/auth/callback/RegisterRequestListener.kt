package app.auth.callback

/**
 * 功能：注册请求监听器
 */
interface RegisterRequestListener {

    /**
     * 请求开始
     */
    fun onStart()

    /**
     * 请求成功
     * @param userId String
     */
    fun onSuccess(userId: String)

    /**
     * 请求结束
     */
    fun onFinish()

    /**
     * 请求失败
     * @param message String
     */
    fun onFailure(message: String)
}
