/*
 * Builds and immediately shows a full-screen, non-cancelable dialog where the user enters a
 * username and email to request a password reset email. The constructor sets up the window and
 * layout first, then the back-key handler, then the click handlers; the click handlers use views
 * found during window setup, so that order must stay. Tapping the submit text reads both fields
 * and hands them to the presenter with this object as its OnRequestForgetPwdListener, so loading,
 * error toasts and the success toast all come back through the overridden methods. Closing via the
 * close icon or the back key dismisses the dialog and notifies the close listener.
 */
package app.forgetpwd.dialog

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.os.Build
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Checkable
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.forgetpwd.callback.OnForgetPwdCloseListener
import app.forgetpwd.callback.OnRequestForgetPwdListener
import app.forgetpwd.presenter.ForgetPwdPresenter
import app.forgetpwd.presenter.ForgetPwdPresenterImpl
import com.eyougame.gamesdklib.R
import com.eyougame.gp.ext.toastShort
import com.eyougame.gp.utils.ScreenUtils
import com.eyougame.gp.utils.getLastClickTime
import com.eyougame.gp.utils.setLastClickTime
import com.eyougame.gp.widget.ViLoadingView

class ForgetPwdDialog(activity: Activity, listener: OnForgetPwdCloseListener) :
    OnRequestForgetPwdListener {

    private val activity: Activity
    private val dialog: Dialog
    private val listener: OnForgetPwdCloseListener
    private val presenter: ForgetPwdPresenter
    private val loadingView: ViLoadingView
    private lateinit var usernameEt: EditText
    private lateinit var emailEt: EditText
    private lateinit var forgetPwdTv: TextView
    private lateinit var closeIv: ImageView
    /**
     * Compared against the game_id string resource to pick the alternate layout in initDialog.
     */
    private val specialGameId = "5021"

    init {
        this.activity = activity
        dialog = Dialog(activity, R.style.CommonDialogStyle)
        this.listener = listener
        presenter = ForgetPwdPresenterImpl()
        loadingView = ViLoadingView(activity)
        initDialog()
        initKeyListener()
        initClickListeners()
    }

    private fun initDialog() {
        dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        // Must come before setContentView, because Android throws if a window feature is requested
        // after content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val gameId = activity.getString(R.string.game_id)
        if (gameId == specialGameId) {
            dialog.setContentView(R.layout.dialog_forget_pwd_rz)
        } else {
            dialog.setContentView(
                if (ScreenUtils.isScreenChange(
                        activity
                    )
                ) {
                    R.layout.dialog_forget_pwd_common_lands
                } else {
                    R.layout.dialog_forget_pwd_common_port
                }
            )
        }
        // With cancel disabled, back does not close the dialog by itself; the key listener below
        // does the dismiss and notifies the listener.
        dialog.setCancelable(false)
        val windowParams = dialog.window!!.attributes
        val flags = (View.SYSTEM_UI_FLAG_IMMERSIVE
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
        windowParams.systemUiVisibility = flags
        dialog.window!!.attributes = windowParams
        // KitKat and later get sticky immersive mode, so the bars hide again after a swipe; older
        // versions fall back to low-profile.
        val uiFlags =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            else View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LOW_PROFILE

        dialog.window!!.decorView.systemUiVisibility = uiFlags

        closeIv = dialog.findViewById(R.id.iv_close)
        usernameEt = dialog.findViewById(R.id.et_username)
        emailEt = dialog.findViewById(R.id.et_email)
        forgetPwdTv = dialog.findViewById(R.id.tv_forget_pwd)
        // Because the dialog is shown here, constructing a ForgetPwdDialog is enough to display
        // it.
        dialog.show()
    }

    private fun initKeyListener() {
        dialog.setOnKeyListener(object : DialogInterface.OnKeyListener {
            override fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent?): Boolean {
                if (keyCode == KeyEvent.KEYCODE_BACK && event != null && event.repeatCount == 0) {
                    dialog.dismiss()
                    listener.onClose()
                }
                // Returning false leaves the event to default handling, which does not cancel
                // because cancelable is false.
                return false
            }

        })
    }

    private fun initClickListeners() {
        closeIv.setOnClickListener {
            dialog.dismiss()
            listener.onClose()
        }
        val view = forgetPwdTv
        view.setOnClickListener {
            // ignore repeated clicks within 800 ms
            val now = System.currentTimeMillis()
            // The time is stored before the request goes out. Taps at 1000 ms and 1500 ms differ
            // by 500, so the second is dropped, while a tap at 1900 ms passes; a Checkable view
            // skips the check.
            if (now - view.getLastClickTime() > 800 || view is Checkable) {
                view.setLastClickTime(now)
                val username = usernameEt.text.toString()
                val email = emailEt.text.toString()
                presenter.requestForgetPwd(
                    activity,
                    username,
                    email,
                    this
                )
            }
        }
    }

    override fun showLoading() {
        loadingView.show()
    }

    override fun hideLoading() {
        loadingView.dismiss()
    }

    /**
     * The dialog stays open after success; only the close icon or the back key dismisses it.
     */
    override fun onSuccess() {
        val success = activity.getString(R.string.email_sent_success_text)
        activity.toastShort(success)
    }

    override fun showError(error: String) {
        activity.toastShort(error)
    }

}
