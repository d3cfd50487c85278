/*
 * Validates the input, posts the username, email and game id through the repository, and maps the
 * server's status and code to success or an error message. Each step reports to the passed
 * listener, and validation failures return before loading is shown.
 */
package app.forgetpwd.presenter

import android.app.Activity
import app.forgetpwd.callback.OnRequestForgetPwdListener
import com.eyougame.gamesdklib.R
import com.eyougame.gp.bean.EyouForgetPwdResultData
import com.eyougame.gp.network.HttpUtils
import com.eyougame.gp.network.OnResponseListener
import com.eyougame.gp.repository.ViRepository
import com.eyougame.gp.utils.LogUtil
import com.eyougame.gp.utils.StringUtils

/**
 * 忘记密码接口实现类
 */
class ForgetPwdPresenterImpl : ForgetPwdPresenter {

    /**
     * Created on the first request and reused by later ones.
     */
    private val repository by lazy { ViRepository() }
    /**
     * Written in onStart and read in onResult, so onResult relies on onStart having completed; the
     * field is shared by every request this presenter sends.
     */
    private lateinit var forgetPwdResult: EyouForgetPwdResultData

    override fun requestForgetPwd(
        activity: Activity,
        username: String,
        email: String,
        listener: OnRequestForgetPwdListener
    ) {
        // Checks run in the order username present, email present, email format; only the first
        // failure is reported.
        if (StringUtils.isNullOrEmpty(username)) {
            val error = activity.getString(R.string.account_username_input_text)
            listener.showError(error)
            return
        }
        if (StringUtils.isNullOrEmpty(email)) {
            val error = activity.getString(R.string.email_uncomplete_text)
            listener.showError(error)
            return
        }

        if (StringUtils.isEmail(email).not()) {
            val error = activity.getString(R.string.email_verification_failure_text)
            listener.showError(error)
            return
        }

        val params = HashMap<String,String>().apply {
            put("username",username)
            put("email",email)
            put(
                "game_id",
                activity.getString(R.string.game_id)
            )
        }

        LogUtil.d("forgetPwd params:$params")
        // Loading is shown only once the input passes validation; onResult and onError both hide
        // it.
        listener.showLoading()
        HttpUtils.doRequest(activity, object : OnResponseListener {
            override suspend fun onStart() {
                LogUtil.d("forgetPwd onStart")
                forgetPwdResult = repository.forgetPwd(params)
            }

            override fun onResult() {
                LogUtil.d("forgetPwd onResult:$forgetPwdResult")
                listener.hideLoading()
                handleResult(activity, forgetPwdResult, listener)
            }

            // Hides loading without calling showError, so a failed request shows no message from
            // here.
            override fun onError() {
                listener.hideLoading()
            }
        }, true)
    }

    private fun handleResult(
        activity: Activity,
        data: EyouForgetPwdResultData,
        listener: OnRequestForgetPwdListener
    ) {
        // Both values must match: status "1" with code "303" still falls through to the when.
        if (data.status == "1" && data.code == "100") {
            listener.onSuccess()
        } else {
            when(data.code){
                "303" -> {
                    val error = activity.getString(R.string.email_error_code_303_text)
                    listener.showError(error)
                }
                "304" -> {
                    val error = activity.getString(R.string.email_error_code_303_text)
                    listener.showError(error)
                }
                "305" -> {
                    val error = activity.getString(R.string.email_error_code_303_text)
                    listener.showError(error)
                }
                "306" -> {
                    val error = activity.getString(R.string.email_error_code_303_text)
                    listener.showError(error)
                }
                "307" -> {
                    val error = activity.getString(R.string.email_error_code_307_text)
                    listener.showError(error)
                }
                else -> {
                    listener.showError(data.code.toString())
                }
            }
        }
    }

}
