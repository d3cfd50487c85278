/*
 * Contract for validating the username and email and sending the reset request, reporting progress
 * and outcome to the listener.
 */
package app.forgetpwd.presenter

import android.app.Activity
import app.forgetpwd.callback.OnRequestForgetPwdListener

/**
 * 忘记密码接口逻辑
 */
interface ForgetPwdPresenter {

    fun requestForgetPwd(
        activity: Activity,
        username: String,
        email: String,
        listener: OnRequestForgetPwdListener
    )

}
