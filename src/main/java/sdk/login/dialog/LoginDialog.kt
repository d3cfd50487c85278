/*
 * Builds and shows the login dialog as soon as the class is constructed, and passes login results
 * to the caller's OnLoginListener. The init block runs a fixed sequence: it picks a layout and
 * binds the views, sends the page-shown tracking events, refills the fields from SpUtils
 * preferences, attaches the click and checkbox handlers, then may start an automatic login. Manual
 * clicks and auto-login both call the same AuthHandler, which reports back through the
 * AuthCallback methods at the end of the class. onSuccess stores the login type and resets the
 * change-account flag, and autoLogin reads both the next time the dialog is built.
 */
package sdk.login.dialog

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.os.Build
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.Checkable
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.eyougame.gamesdklib.R
import com.eyougame.gp.af.LaunchMonitor
import com.eyougame.gp.ext.toastShort
import com.eyougame.gp.facebook.FacebookManager
import com.eyougame.gp.facebook.OnFacebookUserInfoListener
import com.eyougame.gp.listener.OnLoginListener
import com.eyougame.gp.utils.AESEncode
import com.eyougame.gp.utils.LogUtil
import com.eyougame.gp.utils.ScreenUtils
import com.eyougame.gp.utils.SpUtils
import com.eyougame.gp.utils.getLastClickTime
import com.eyougame.gp.utils.setLastClickTime
import com.eyougame.gp.widget.MaterialDialog
import com.eyougame.gp.widget.ViLoadingView
import org.json.JSONObject
import app.forgetpwd.callback.OnForgetPwdCloseListener
import app.forgetpwd.dialog.ForgetPwdDialog
import app.callback.AuthCallback
import app.auth.AuthHandler
import app.auth.LoginManager
import app.auth.callback.SimpleResultListener
import ui.register.dialog.RegisterDialog
import app.analytics.AdjustTracker
import app.permission.dialog.ExitDialog

/**
 * 登录界面
 */
class LoginDialog(
    private val activity: Activity, private val loginListener: OnLoginListener
) : AuthCallback {
    /**
     * Dismissed while the forgot-password or register dialog is open and shown again from their
     * close callbacks. It is also dismissed for good in onSuccess.
     */
    private val dialog = Dialog(activity, R.style.CommonDialogStyle)
    /**
     * Reused for every back-key press; onKey sets its title, message and buttons again each time
     * before showing it.
     */
    private val exitDialog = MaterialDialog(activity)
    private val dialogCloser = ExitDialog(activity)
    /**
     * The one handler behind the account, Google and Facebook logins. Each call passes this class
     * as the callback, so results arrive in showLoading, onError, onSuccess and hideLoading.
     */
    private val loginPresenter: AuthHandler = LoginManager()
    private val loadingView = ViLoadingView(activity)
    private val checkedValue = "1" //用于SP记录复选框已勾选
    private val uncheckedValue = "0" //用于SP记录复选框未勾选
    private val specialGameId = "5021"
    /**
     * These views are assigned only in initWindow, so reading any of them before it has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var loginButton: Button
    private lateinit var registerIcon: ImageView
    private lateinit var forgetPwdText: TextView
    private lateinit var usernameEdit: EditText
    private lateinit var passwordEdit: EditText
    private lateinit var rememberPwdCheck: CheckBox
    private lateinit var autoLoginCheck: CheckBox
    private lateinit var fbLoginText: TextView
    private lateinit var googleLoginText: TextView
    private lateinit var closeIcon: ImageView

    /**
     * initWindow must run first because the later steps use the lateinit views.
     * restoreSavedAccount runs before bindListeners, so restoring the checkbox states does not
     * fire the write-back listeners. autoLogin runs last, after the click handlers are attached.
     */
    init {
        initWindow()
        initTracking()
        restoreSavedAccount()
        bindListeners()
        autoLogin()
    }

    /**
     * 初始化登录界面
     */
    private fun initWindow() {
        dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        // Android requires requestWindowFeature before setContentView; calling it after the
        // content is set throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // The special game id always gets its own layout, whatever the orientation. Every layout
        // must contain all the ids looked up below, or the lookups throw.
        when (activity.getString(R.string.game_id)) {
            specialGameId -> {
                dialog.setContentView(R.layout.dialog_login_rzvi)
            }
            else -> {
                if (ScreenUtils.isScreenChange(activity)) {
                    dialog.setContentView(R.layout.dialog_login_common_lands)
                } else {
                    dialog.setContentView(R.layout.dialog_login_common_port)
                }
            }
        }
        // Since the dialog cannot be cancelled, the back key never closes it directly; onKey shows
        // the exit prompt instead.
        dialog.setCancelable(false)
        val params = dialog.window!!.attributes
        val uiOptions =
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE
        // The flags are set both on the window attributes here and on the decor view below.
        params.systemUiVisibility = uiOptions
        dialog.window!!.attributes = params
        // From KITKAT on, the sticky immersive flag keeps the bars hidden after a swipe. On older
        // versions that flag is left out and LOW_PROFILE is added instead.
        val uiFlags =
            (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION else View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LOW_PROFILE) // 隐藏导航栏
        dialog.window!!.decorView.systemUiVisibility = uiFlags
        loginButton = dialog.findViewById<Button>(R.id.btn_login)
        registerIcon = dialog.findViewById<ImageView>(R.id.iv_reg)
        forgetPwdText = dialog.findViewById<TextView>(R.id.tv_forget_pwd)
        usernameEdit = dialog.findViewById<EditText>(R.id.et_username)
        passwordEdit = dialog.findViewById<EditText>(R.id.et_pwd)
        rememberPwdCheck = dialog.findViewById<CheckBox>(R.id.cb_re_pwd)
        autoLoginCheck = dialog.findViewById<CheckBox>(R.id.cb_auto_login)
        fbLoginText = dialog.findViewById<TextView>(R.id.tv_fb_login)
        googleLoginText = dialog.findViewById<TextView>(R.id.tv_google_login)
        closeIcon = dialog.findViewById<ImageView>(R.id.iv_close)
        // The dialog is shown before initTracking, so the "shown" events are sent after it is
        // actually on screen.
        dialog.show()
    }

    /**
     * App运营数据初始化
     */
    private fun initTracking() {
        //af统计登录页展示后的数据
        LaunchMonitor.getInstance(activity).track("sdk_show_completed")
        AdjustTracker.getInstance(activity)
            .trackEvent(activity.getString(R.string.adjust_sdk_show_completed))
        dialog.setOnKeyListener { dialog, keyCode, event ->
            onKey(
                dialog, keyCode, event
            )
        }
    }

    private fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        // Because of the repeatCount check, holding the back key opens the prompt only once. The
        // isFinishing check avoids showing a dialog over an activity that is closing.
        if (keyCode == KeyEvent.KEYCODE_BACK && event?.repeatCount == 0 && !activity.isFinishing) {
            // The positive button (Cancel) closes the prompt; the negative button ends the app.
            exitDialog.setTitle(activity.getString(R.string.exit_game_tip_text))
                .setMessage(activity.getString(R.string.exit_game_message_text))
                .setCanceledOnTouchOutside(true).setPositiveButton(
                    activity.getString(R.string.exit_game_positive_text)
                ) { dismissDialog(it) }.setNegativeButton(
                    activity.getString(R.string.exit_game_negative_text)
                ) { exitApp(it) }
            exitDialog.show()
        }
        // Returning false leaves the key to default handling, but the dialog still stays open
        // because it is not cancelable.
        return false
    }

    private fun dismissDialog(view: View) {
        exitDialog.dismiss()
    }

    private fun exitApp(view: View) {
        exitDialog.dismiss()
        // Killing the process ends everything at once; loginListener gets no callback on this
        // path.
        android.os.Process.killProcess(android.os.Process.myPid()) // 获得PID并杀掉进程
    }

    /**
     * 初始化记住的密码用于用户再次登录
     */
    private fun restoreSavedAccount() {
        //拿到SP里面的用户名
        val displayedName =
            SpUtils.getSpValue(activity, "username", "") as String
        usernameEdit.setText(displayedName)
        //拿到保存的复选框的状态
        val checkValue = SpUtils.getSpValue(activity, "re_pwd", checkedValue) as String
        val encryptPwd = SpUtils.getSpValue(activity, "password", "") as String
        //复选框是选中的情况下
        if (checkValue == checkedValue) {
            rememberPwdCheck.isChecked = true
            val password = AESEncode().decrypt(encryptPwd)
            passwordEdit.setText(password)
        } else {
            rememberPwdCheck.isChecked = false
            // Only the field is cleared; the stored encrypted password stays in preferences.
            passwordEdit.setText("")
        }
    }

    /**
     * 初始化自动登录
     */
    private fun autoLogin() {
        //用来判断用户是否是换账号登录，每次登录成功后都要设为0
        val changeAccountValue =
            SpUtils.getSpValue(activity, "isChangeAccount", "0") as String
        //用来判断用户是否自动登录
        val autoLoginValue =
            SpUtils.getSpValue(activity, "auto_login", uncheckedValue) as String
        //判断帐号是否是换账号登录

        LogUtil.d("initAutoLogin,isChangeAccount:$changeAccountValue")
        LogUtil.d("initAutoLogin,isAutoLogin:$autoLoginValue")

        // A missing "isChangeAccount" counts as "0", so auto-login may run. onSuccess resets it to
        // "0" after every successful login.
        if (changeAccountValue == "0") {//用户没有换账号
            //用户自动登录勾选了，帮助用户自动登录
            if (autoLoginValue == checkedValue) {
                autoLoginCheck.isChecked = true
                val userType =
                    SpUtils.getSpValue(activity, "loginType", "eyouLogin") as String
                LogUtil.d("initAutoLogin,LoginType:${userType}")
                // The branch is chosen by the saved login type, for example "googleLogin" calls
                // googleLogin. A value that matches none of the three strings starts no login, yet
                // the box stays ticked.
                when (userType) {
                    "eyouLogin" -> {
                        // These credentials come from preferences, not from the edit fields, and
                        // are used even when the remember-password box is unticked.
                        val username =
                            SpUtils.getSpValue(activity, "username", "").toString()
                        val encryptPwd =
                            SpUtils.getSpValue(activity, "password", "").toString()
                        val password = AESEncode().decrypt(encryptPwd)
                        loginPresenter.eyouLogin(activity, username, password, this)
                    }
                    "googleLogin" -> {
                        loginPresenter.googleLogin(activity, this)
                    }
                    "fbLogin" -> {
                        loginPresenter.fbLogin(activity, this)
                    }
                }
            } else {
                autoLoginCheck.isChecked = false
            }
        } else {//用户有换账号
            // After an account change, only the checkbox is restored and no login starts. The flag
            // stays set until a later onSuccess writes "0".
            if (autoLoginValue == checkedValue) {
                autoLoginCheck.isChecked = true
            } else {
                autoLoginCheck.isChecked = false
            }
        }
    }

    /**
     * 初始化各个按钮的点击事件
     */
    private fun bindListeners() {
        // Each toggle is written to preferences right away, so the saved state always matches the
        // boxes.
        rememberPwdCheck.setOnCheckedChangeListener { _, _ -> onRememberPwdChanged() }
        autoLoginCheck.setOnCheckedChangeListener { _, _ -> onAutoLoginChanged() }
        val forgetPwdView: View = forgetPwdText
        forgetPwdView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val curTime = System.currentTimeMillis()
                val lastClickTime: Long = forgetPwdView.getLastClickTime()
                // This check drops rapid repeat taps. For example, with a last click at 10,000 ms,
                // a tap at 10,500 (gap 500) is ignored; a tap at 10,900 (gap 900) goes through and
                // records 10,900.
                if (curTime - lastClickTime > 800 || forgetPwdView is Checkable) {
                    forgetPwdView.setLastClickTime(curTime)
                    // The login dialog is hidden while the forgot-password dialog is open, and
                    // onClose shows it again.
                    dialog.dismiss()
                    ForgetPwdDialog(activity, object : OnForgetPwdCloseListener {
                        override fun onClose() {
                            dialog.show()
                        }
                    })
                }
            }
        })
        val loginView: View = loginButton
        loginView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val curTime = System.currentTimeMillis()
                val lastClickTime: Long = loginView.getLastClickTime()
                if (curTime - lastClickTime > 800 || loginView is Checkable) {
                    loginView.setLastClickTime(curTime)
                    // The fields are read at tap time, so edits made after autoLogin's restore are
                    // used.
                    val account = usernameEdit.text.toString()
                    val password = passwordEdit.text.toString()
                    // Input goes to eyouLogin unchanged, including empty fields.
                    loginPresenter.eyouLogin(activity, account, password, this@LoginDialog)
                }
            }
        })
        val registerView: View = registerIcon
        registerView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val curTime = System.currentTimeMillis()
                val lastClickTime: Long = registerView.getLastClickTime()
                if (curTime - lastClickTime > 800 || registerView is Checkable) {
                    registerView.setLastClickTime(curTime)
                    dialog.dismiss()
                    // onComplete brings the login dialog back. A successful registration instead
                    // goes straight to loginListener, skipping the tracking and preference writes
                    // that onSuccess performs.
                    RegisterDialog(activity, object : SimpleResultListener {
                        override fun onComplete() {
                            dialog.show()
                        }

                        override fun onSuccess(userId: String) {
                            // The login dialog was dismissed before the register dialog opened and
                            // is not shown again on this path.
                            loginListener.onLoginSuccessful(userId)
                        }
                    })
                }
            }
        })
        val fbLoginView: View = fbLoginText
        fbLoginView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val curTime = System.currentTimeMillis()
                val lastClickTime: Long = fbLoginView.getLastClickTime()
                if (curTime - lastClickTime > 800 || fbLoginView is Checkable) {
                    fbLoginView.setLastClickTime(curTime)
                    // Debounced the same way as the other buttons; the Facebook result comes back
                    // through onSuccess or onError.
                    loginPresenter.fbLogin(activity, this@LoginDialog)
                }
            }
        })
        val googleLoginView: View = googleLoginText
        googleLoginView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val curTime = System.currentTimeMillis()
                val lastClickTime: Long = googleLoginView.getLastClickTime()
                if (curTime - lastClickTime > 800 || googleLoginView is Checkable) {
                    googleLoginView.setLastClickTime(curTime)
                    loginPresenter.googleLogin(activity, this@LoginDialog)
                }
            }
        })
        // The close icon does not dismiss this dialog; it only shows the ExitDialog.
        closeIcon.setOnClickListener { onCloseClicked(it) }
    }

    /**
     * 将记住密码复选框的状态保存到本地
     */
    private fun onRememberPwdChanged() {
        // "re_pwd" is the key restoreSavedAccount reads to decide whether to fill in the password.
        if (rememberPwdCheck.isChecked) {
            SpUtils.putSpValue(
                activity, "re_pwd", checkedValue
            )
        } else {
            SpUtils.putSpValue(
                activity, "re_pwd", uncheckedValue
            )
        }
    }

    private fun onAutoLoginChanged() {
        // "auto_login" is the key autoLogin reads to decide whether to log in on its own.
        if (autoLoginCheck.isChecked) {
            SpUtils.putSpValue(activity, "auto_login", checkedValue)
        } else {
            SpUtils.putSpValue(activity, "auto_login", uncheckedValue)
        }
    }

    private fun onCloseClicked(view: View) {
        dialogCloser.show()
    }

    //登录回调
    override fun showLoading() {
        // The loading view is shown here and closed in hideLoading.
        loadingView.show()
    }

    /**
     * The dialog stays open after a failure, so the user can try again; the loading view is closed
     * separately in hideLoading.
     */
    override fun onError(msg: String) {
        activity.toastShort(msg)
        loginListener.onLoginFailed(msg)
    }

    override fun onSuccess(loginType: String, userId: String) {
        LaunchMonitor.getInstance(activity).loginTrack(userId, loginType)
        AdjustTracker.getInstance(activity)
            .trackEvent(activity.getString(R.string.adjust_sdk_login_completed))
        AdjustTracker.getInstance(activity)
            .trackEvent(activity.getString(R.string.adjust_af_login))
        // The saved loginType picks the autoLogin branch next time, and writing "0" to
        // "isChangeAccount" makes auto-login allowed again.
        SpUtils.putSpValue(activity, "userId", userId)
        SpUtils.putSpValue(activity, "loginType", loginType)
        SpUtils.putSpValue(activity, "isChangeAccount", "0")
        activity.toastShort(activity.getString(R.string.login_success_text))
        // Only the Facebook path fetches profile data; the other login types skip this block.
        if (loginType == "fbLogin") {
            FacebookManager.getUserInfo(object : OnFacebookUserInfoListener {
                override fun onSuccess(user: JSONObject) {
                    LogUtil.d("fbUserInfo:$user")
                    val value =
                        SpUtils.getSpValue(activity, "isFBInfo", true) as Boolean
                    LogUtil.d("isFBInfo:$value")
                    if (value) {
                        LogUtil.d("上传FB用户信息")
                        loginPresenter.uploadFBUserInfo(activity, user)
                    } else {
                        LogUtil.d("不需要上传FB用户信息")
                    }
                }
            })
        }
        // The dialog is closed and the caller notified right away, without waiting for the
        // Facebook profile callback.
        dialog.dismiss()
        loginListener.onLoginSuccessful(userId)
    }

    /**
     * Closes the loading view opened in showLoading.
     */
    override fun hideLoading() {
        loadingView.dismiss()
    }
}
