/*
 * Shows the account registration dialog, sends its form to a Registrar, and reports the outcome
 * through its own RegisterRequestListener callbacks and the SimpleResultListener passed in.
 * Construction builds, binds and shows the dialog, then wires the back key and click handlers.
 * Those later steps read the lateinit views, so the init order must stay. The quick-register
 * button fills the username and password with random values and offers to save a picture of the
 * form. The register button reads the three fields and calls the presenter with this dialog as its
 * listener. Close, back and a successful registration all dismiss the dialog and notify
 * resultListener.
 */
package ui.register.dialog

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Checkable
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.analytics.AdjustTracker
import app.auth.callback.RegisterRequestListener
import app.auth.callback.SimpleResultListener
import app.auth.register.Registrar
import app.auth.register.RegisterHandler
import com.eyougame.gamesdklib.R
import com.eyougame.gp.af.LaunchMonitor
import com.eyougame.gp.ext.toastShort
import com.eyougame.gp.utils.ImageSaveUtil
import com.eyougame.gp.utils.ScreenUtils
import com.eyougame.gp.utils.StringUtils
import com.eyougame.gp.utils.getLastClickTime
import com.eyougame.gp.utils.setLastClickTime
import com.eyougame.gp.widget.CommonDialog
import com.eyougame.gp.widget.ViLoadingView
import java.security.SecureRandom

class RegisterDialog(
    private val activity: Activity,
    onGetRegisterResultListener: SimpleResultListener
) : RegisterRequestListener {

    private lateinit var closeIcon: ImageView
    private lateinit var usernameInput: EditText
    private lateinit var passwordInput: EditText
    private lateinit var emailInput: EditText
    private lateinit var pwdDisplayIcon: ImageView
    private lateinit var quickRegisterText: TextView
    private lateinit var registerText: TextView
    private lateinit var registerLayout: LinearLayout
    /**
     * Flips on every tap of the eye icon. It starts false, so the first tap masks the password and
     * the second shows it as plain text.
     */
    private var pwdVisible = false
    private val dialog: Dialog = Dialog(activity, R.style.CommonDialogStyle)
    private val loadingView = ViLoadingView(activity)
    private val presenter: Registrar = RegisterHandler()

    /**
     * Compared with the game_id string resource to choose the dedicated layout over the landscape
     * and portrait ones.
     */
    private val targetGameId = "5021"
    private val resultListener: SimpleResultListener = onGetRegisterResultListener

    /**
     * initDialogView must run first because it sets the content view and assigns every lateinit
     * view. The two setup calls would throw UninitializedPropertyAccessException without it.
     */
    init {
        initDialogView()
        setupKeyListener()
        setupClickListeners()
    }

    private fun initDialogView() {
        dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        // Android requires window features to be requested before setContentView, so this call has
        // to stay ahead of the layout choice below.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        // 根据游戏ID和屏幕方向选择不同的布局
        when {
            activity.getString(R.string.game_id) == targetGameId ->
                dialog.setContentView(R.layout.dialog_register_rzvi)
            ScreenUtils.isScreenChange(activity) ->
                dialog.setContentView(R.layout.dialog_register_common_lands)
            else ->
                dialog.setContentView(R.layout.dialog_register_common_port)
        }
        // Back presses and outside taps no longer cancel the dialog on their own. The back key is
        // handled explicitly in setupKeyListener instead.
        dialog.setCancelable(false)

        // 设置全屏沉浸式效果
        val params = dialog.window!!.attributes
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_IMMERSIVE
        dialog.window!!.attributes = params

        val uiOptions = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_FULLSCREEN).let {
            // On KitKat and newer the bars auto-hide again after a swipe (sticky immersive). Older
            // releases only dim them with low profile.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                it or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            else it or View.SYSTEM_UI_FLAG_LOW_PROFILE
        }
        dialog.window!!.decorView.systemUiVisibility = uiOptions

        // 绑定视图元素
        closeIcon = dialog.findViewById(R.id.iv_close)
        usernameInput = dialog.findViewById(R.id.et_username)
        passwordInput = dialog.findViewById(R.id.et_pwd)
        pwdDisplayIcon = dialog.findViewById(R.id.iv_pwd_display)
        quickRegisterText = dialog.findViewById(R.id.tv_quick_register)
        registerText = dialog.findViewById(R.id.tv_register)
        registerLayout = dialog.findViewById(R.id.layout_register)
        emailInput = dialog.findViewById(R.id.et_email)

        // The dialog becomes visible here, before the init block attaches the key and click
        // listeners.
        dialog.show()
    }

    private fun setupKeyListener() {
        // A back press acts only when its repeat count is 0, so holding the key does not fire
        // again. The lambda returns false, reporting the key event as not handled.
        dialog.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event?.repeatCount == 0) {
                dialog.dismiss()
                resultListener.onComplete()
            }
            false
        }
    }

    private fun setupClickListeners() {
        closeIcon.setOnClickListener {
            dialog.dismiss()
            resultListener.onComplete()
        }

        quickRegisterText.setOnClickListener(FastClickListener(quickRegisterText, 800L, this@RegisterDialog))

        pwdDisplayIcon.setOnClickListener {
            togglePasswordVisibility(
                passwordInput, pwdDisplayIcon,
                R.drawable.ic_look_pwd, R.drawable.ic_hide_pwd
            )
        }

        registerText.setOnClickListener(RegisterClickListener(registerText, 800L, this@RegisterDialog))
    }

    /**
     * The dialog passes itself to presenter.register as the listener, so onStart and onFinish show
     * and hide the loading view around each request.
     */
    override fun onStart() {
        loadingView.show()
    }

    override fun onFinish() {
        loadingView.dismiss()
    }

    /**
     * Tracks the registration with the new userId, then tells resultListener, shows the success
     * toast and finally closes the dialog.
     */
    override fun onSuccess(userId: String) {
        LaunchMonitor.getInstance(activity).registrationTrack(userId, "ExampleStudio")
        AdjustTracker.getInstance(activity).trackEvent(activity.getString(R.string.adjust_registration))
        resultListener.onSuccess(userId)
        activity.toastShort(activity.getString(R.string.register_success_text))
        dialog.dismiss()
    }

    /**
     * Only the error text is shown, and the dialog stays open so the user can edit the fields and
     * retry.
     */
    override fun onFailure(error: String) {
        activity.toastShort(error)
    }

    private fun togglePasswordVisibility(
        editText: EditText, imageView: ImageView,
        showResId: Int, hideResId: Int
    ) {
        // Trace: with pwdVisible false, the field gets the password mask and the hide icon, then
        // the flag becomes true. The next tap restores plain text with the show icon.
        if (pwdVisible) {
            editText.transformationMethod = HideReturnsTransformationMethod.getInstance()
            imageView.setImageResource(showResId)
        } else {
            editText.transformationMethod = PasswordTransformationMethod.getInstance()
            imageView.setImageResource(hideResId)
        }
        // Moves the cursor to an index equal to the trimmed length. For text without surrounding
        // spaces, that is the end of the field.
        getTrimmedText(editText)?.let { editText.setSelection(it.length) }
        pwdVisible = !pwdVisible
    }

    /**
     * Strips characters at or below ' ' from both ends by moving start forward and then end
     * backward. For "  ab " the loop stops at start 2 and end 3, returning "ab". An empty field
     * skips the loop and returns "". Null is returned only for a null EditText or text.
     */
    private fun getTrimmedText(editText: EditText?): String? {
        editText?.text?.toString()?.let {
            val length = it.length
            var start = 0
            var end = length - 1
            var paddingDone = false

            while (start <= end) {
                val char = if (paddingDone) it[end] else it[start]
                val isWhitespace = char <= ' '

                if (!paddingDone) {
                    if (!isWhitespace) paddingDone = true
                    else start++
                } else {
                    if (!isWhitespace) break
                    else end--
                }
            }
            return it.subSequence(start, end + 1).toString()
        }
        return null
    }

    /**
     * 快速注册点击监听器（防重复点击）
     */
    private class FastClickListener(
        private val targetView: View,
        private val interval: Long,
        private val dialog: RegisterDialog
    ) : View.OnClickListener {

        override fun onClick(v: View?) {
            val currTime = System.currentTimeMillis()
            // Accepts the click when more than interval ms have passed since the time stored on
            // this view, or always for Checkable views. With the last click at 1000 and interval
            // 800, a tap at 1700 is ignored and a tap at 1801 runs.
            if (currTime - targetView.getLastClickTime() > interval || targetView is Checkable) {
                targetView.setLastClickTime(currTime)

                LaunchMonitor.getInstance(dialog.activity).track("fastClick")
                AdjustTracker.getInstance(dialog.activity)
                    .trackEvent(dialog.activity.getString(R.string.adjust_fastclick))

                // 生成随机用户名和密码
                val randomUsername = buildString {
                    // Each half is 10000 to 99999. For example, a random value of 0.5 gives (4.5 +
                    // 1) * 10000 = 55000, so the username is always ten digits.
                    append(((Math.random() * 9 + 1) * 10000).toInt())
                    append(((Math.random() * 9 + 1) * 10000).toInt())
                }
                // nextInt(900000) returns 0 to 899999, and adding 100000 gives a six-digit
                // password from 100000 to 999999.
                val randomPassword = (SecureRandom().nextInt(900000) + 100000).toString()

                dialog.usernameInput.setText(randomUsername)
                dialog.passwordInput.setText(randomPassword)

                // 显示快速注册确认对话框
                CommonDialog.Builder(dialog.activity)
                    .setTitle(dialog.activity.getString(R.string.quick_registration_title_text))
                    .setMessage(dialog.activity.getString(R.string.quick_registration_comment_text))
                    .setMessageColor(Color.BLACK)
                    .setNegativeButton(
                        dialog.activity.getString(R.string.permission_cancel_text),
                        DismissClickListener
                    )
                    .setPositiveButton(
                        dialog.activity.getString(R.string.quick_registration_screenshot_text),
                        SaveScreenshotListener(dialog)
                    )
                    .create()
                    .show()
            }
        }
    }

    /**
     * 保存截图按钮点击监听器
     */
    private class SaveScreenshotListener(private val dialog: RegisterDialog) :
        DialogInterface.OnClickListener {

        override fun onClick(dialogInterface: DialogInterface, which: Int) {
            dialogInterface.dismiss()
            // The confirmation is closed before capture. The register layout, now holding the
            // generated credentials, is drawn to a bitmap and saved as a PNG with quality 70.
            // Nothing is saved when no bitmap is produced.
            val bitmap = ImageSaveUtil.getViewBitmap(dialog.registerLayout)
            if (bitmap != null) {
                ImageSaveUtil.saveAlbum(dialog.activity, bitmap, Bitmap.CompressFormat.PNG, 70, true)
            }
        }
    }

    /**
     * 关闭对话框监听器
     */
    private object DismissClickListener : DialogInterface.OnClickListener {
        /**
         * Holds no state, so one shared object serves every quick-registration prompt.
         */
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    /**
     * 注册按钮点击监听器（防重复点击）
     */
    private class RegisterClickListener(
        private val targetView: View,
        private val interval: Long,
        private val dialog: RegisterDialog
    ) : View.OnClickListener {

        override fun onClick(v: View?) {
            val currTime = System.currentTimeMillis()
            if (currTime - targetView.getLastClickTime() > interval || targetView is Checkable) {
                targetView.setLastClickTime(currTime)

                val username = dialog.usernameInput.text.toString()
                val password = dialog.passwordInput.text.toString()
                val email = dialog.emailInput.text.toString()

                // 邮箱为空时以空字符串注册
                if (StringUtils.isNullOrEmpty(email)) {
                    // A blank email is sent as an empty string, and otherwise the typed email is
                    // passed as is. Username and password are sent untrimmed.
                    dialog.presenter.register(dialog.activity, username, password, "", dialog)
                } else {
                    dialog.presenter.register(dialog.activity, username, password, email, dialog)
                }
            }
        }
    }
}
