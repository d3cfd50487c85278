/*
 * Callbacks the presenter drives to show loading, errors and success of a reset request.
 */
package app.forgetpwd.callback

/**
 * 发送忘记密码邮件接口回调
 */
interface OnRequestForgetPwdListener {

    fun showLoading()

    fun showError(error: String)

    fun hideLoading()

    fun onSuccess()

}
