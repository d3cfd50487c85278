/*
 * Declares the single callback invoked when the forgot-password dialog is closed.
 */
package app.forgetpwd.callback

/**
 * 忘记密码关闭监听
 */
interface OnForgetPwdCloseListener {
    fun onClose()
}
