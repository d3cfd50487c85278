/*
 * Builds a confirm dialog for leaving the game, created once in the constructor from the
 * dialog_exit_game layout and not cancelable. The positive view only closes it. The negative view
 * records an exit flag through SpUtils, closes the dialog, finishes the activity and kills the
 * process. Both clicks pass through a per-view debounce.
 */
package app.permission.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Process
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Checkable
import android.widget.TextView

import com.eyougame.gamesdklib.R
import com.eyougame.gp.utils.SpUtils
import com.eyougame.gp.utils.getLastClickTime
import com.eyougame.gp.utils.setLastClickTime

//退出弹窗
class ExitDialog(private val activity: Activity) {

    private val dialog = Dialog(activity, R.style.CommonDialogStyle)

    /**
     * initViews must run before setClickListeners, because it assigns the lateinit views that the
     * listeners are set on. The lateinit declarations below have no initializer, so declaring them
     * after this block does not reset them.
     */
    init {
        initViews()
        setClickListeners()
    }

    // 确认与取消按钮
    private lateinit var positiveTv: TextView
    private lateinit var negativeTv: TextView

    // 初始化布局
    private fun initViews() {
        val window = dialog.window
        window!!.attributes.windowAnimations = R.style.DialogAnimation
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_exit_game)
        // Neither the back key nor a touch outside closes it, so the two buttons are the only way
        // to close it.
        dialog.setCancelable(false)
        positiveTv = dialog.findViewById(R.id.tv_pos)
        negativeTv = dialog.findViewById(R.id.tv_neg)
    }

    // 显示
    fun show() {
        dialog.show()
    }

    // 关闭
    fun dismiss() {
        dialog.dismiss()
    }

    private fun setClickListeners() {
        positiveTv.setOnClickListener(DebouncedClickListener(positiveTv) {
            dismiss()
        })

        negativeTv.setOnClickListener(DebouncedExitListener(negativeTv) {
            // 退出游戏
            // Stored before the process is killed, which happens at once on this UI thread.
            SpUtils.putSpValue(activity, "is_exit_info_commit", "1")
            dismiss()
            activity.finish()
            activity.runOnUiThread(KillProcessRunnable)
        })
    }

    private class DebouncedClickListener(
        private val view: View, private val time: Long = 800, private val action: () -> Unit
    ) : View.OnClickListener {
        override fun onClick(view: View) {
            val currentTime = System.currentTimeMillis()
            // Times come from getLastClickTime, keyed by view. With the default 800 ms, clicks at
            // 1000 and 1500 run the action once, since 500 is not above 800. A click at 1900 runs
            // it again, because the ignored click left the stored time at 1000. Checkable views
            // skip the check.
            if (
                currentTime - getLastClickTime(this.view) > time || this.view is Checkable) {
                setLastClickTime(this.view, currentTime)
                action()
            }
        }
    }

    private class DebouncedExitListener(
        private val view: View, private val time: Long = 800, private val action: () -> Unit
    ) : View.OnClickListener {
        override fun onClick(view: View) {
            val currentTime = System.currentTimeMillis()
            if (
                currentTime - getLastClickTime(this.view) > time || this.view is Checkable) {
                setLastClickTime(this.view, currentTime)
                action()
            }
        }
    }

    private object KillProcessRunnable : Runnable {
        override fun run() {
            Process.killProcess(Process.myPid())
        }
    }
}
