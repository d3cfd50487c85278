/*
 * Asks the player for an email verification code and sends it to RealNameService together with
 * real-name fields the constructor received. Building the dialog shows it at once: it is
 * non-cancelable, immersive and full-screen. The submit button is throttled and checks for an
 * empty code before it calls submitPlayerInfo. This object is that call's PlayerInfoListener, so
 * the service's loading, success and failure callbacks come back here. A success saves the
 * preference flags that ActiveInfoManager reads.
 */
package app.verify.dialog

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
import android.widget.EditText
import android.widget.ImageView
import app.verify.contract.CompleteListener
import app.verify.contract.PlayerInfoListener
import app.verify.service.RealNameService
import app.verify.service.RealNameServiceImpl
import com.eyougame.gamesdklib.R
import com.eyougame.gp.ext.toastShort
import com.eyougame.gp.utils.LogUtil
import com.eyougame.gp.utils.SpUtils
import com.eyougame.gp.utils.StringUtils
import com.eyougame.gp.utils.getLastClickTime
import com.eyougame.gp.utils.setLastClickTime
import com.eyougame.gp.widget.ViLoadingView

class EmailCodeDialog(
    private val activity: Activity,
    private var serverId: String,
    private var roleId: String,
    private var sdkUid: String,
    private val name: String,
    private val phone: String,
    private val idCard: String,
    private val birthday: String,
    private val email: String,
    private val liveCity: String,
    private val idcardHandleCity: String,
    private val idcardHandleDate: String,
    private val emailCode: String,
    onNotifyDialogShowListener: CompleteListener
) : PlayerInfoListener {

    private val dialog: Dialog = Dialog(activity, R.style.CommonDialogStyle)

    private var listener: CompleteListener = onNotifyDialogShowListener

    private val presenter: RealNameService = RealNameServiceImpl()

    private val loadingView: ViLoadingView = ViLoadingView(activity)

    private lateinit var closeIv: ImageView
    private lateinit var codeEt: EditText
    private lateinit var submitBtn: Button

    /**
     * The order matters: showDialog assigns the lateinit views and bindClickListeners uses them.
     * Swapping the two calls would throw UninitializedPropertyAccessException.
     */
    init {
        showDialog()
        bindKeyListener()
        bindClickListeners()
    }

    private fun showDialog() {

        dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        dialog.window!!.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
        )
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_email_code_confirm)
        // Since the dialog is non-cancelable, a back press does not close it by itself. The key
        // listener below dismisses it and notifies the listener instead.
        dialog.setCancelable(false)

        val window = dialog.window
        val params = window!!.attributes
        params.systemUiVisibility =
                (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE)
        dialog.window!!.attributes = params

        // Full-screen immersive mode; sticky immersion needs API 19
        val uiOptions: Int = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        } else {
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LOW_PROFILE
        }
        dialog.window!!.decorView.systemUiVisibility = uiOptions

        closeIv = dialog.findViewById(R.id.iv_close)
        codeEt = dialog.findViewById(R.id.et_code)
        submitBtn = dialog.findViewById(R.id.positiveButton)

        dialog.show()
    }

    private fun bindKeyListener() {

        dialog.setOnKeyListener(object : DialogInterface.OnKeyListener {
            override fun onKey(dialogInterface: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
                // The repeatCount check ignores auto-repeat while back is held. Returning false
                // passes the event on to the dialog's default handling, which does nothing here
                // because cancel is off.
                if (keyCode == KeyEvent.KEYCODE_BACK && event?.repeatCount == 0) {
                    dialog.dismiss()
                    listener.onDone()
                }
                return false
            }
        })
    }

    private fun bindClickListeners() {
        closeIv.setOnClickListener(this::onCloseClick)
        // Clicks arriving within 800 ms of the last accepted one are dropped.
        submitBtn.setOnClickListener(SubmitClickListener(submitBtn, 800))
    }

    private fun onCloseClick(view: View) {
        dialog.dismiss()
        listener.onDone()
    }

    inner class SubmitClickListener(
        private val target: View,
        private val delayMillis: Long
    ) : View.OnClickListener {

        override fun onClick(v: View?) {
            val currentTime = System.currentTimeMillis()
            // A click counts only when more than delayMillis have passed since the time recorded
            // on target. With 800 ms and a last click at 1000, a click at 1500 is dropped and one
            // at 1900 is accepted. Checkable targets always pass. The time is recorded before the
            // code is checked, so a click rejected for an empty code also starts a new window.
            if (currentTime - getLastClickTime(target) > delayMillis || target is Checkable) {
                setLastClickTime(target, currentTime)
                //call click handler
                val code = codeEt.text.toString().trim();
                // A code that is empty after trim only shows a toast, and nothing is sent.
                if (StringUtils.isNullOrEmpty(code)){
                    LogUtil.d("code is null")
                    activity.toastShort(activity.getString(R.string.complete_code_number))
                } else {
                    // The server checks the typed code against the one it mailed.
                    presenter.submitPlayerInfo(activity, serverId,roleId,sdkUid, name,phone,idCard,birthday,email,liveCity,idcardHandleCity,idcardHandleDate, code, this@EmailCodeDialog)
                }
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
     * The dialog closes only on success. Saving info_commit "1" and is_exit_info_commit "0" keeps
     * ActiveInfoManager from reopening the real-name dialog.
     */
    override fun onSuccess() {
        dialog.dismiss()
        activity.toastShort(activity.getString(R.string.award_real_info_registration))
        SpUtils.putSpValue(activity, "info_commit", "1")
        SpUtils.putSpValue(activity, "is_exit_info_commit", "0")
    }

    /**
     * The dialog stays open on failure, so the player can correct the code and submit again after
     * the throttle window.
     */
    override fun onFailure(error: String) {
        activity.toastShort(error)
    }
}
