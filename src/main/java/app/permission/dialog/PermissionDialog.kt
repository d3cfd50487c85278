/*
 * Shows a full-screen dialog that asks the user to go on to a permission request; it cannot be
 * cancelled and appears as soon as the object is constructed. A debounced tap on the next view
 * calls PermissionHelper.requestPermissions with the given array and a wrapping listener. That
 * listener forwards both results to the caller's listener and closes this dialog only on success.
 * A back key press opens an ExitDialog, built along with this one, which offers to end the
 * process.
 */
package app.permission.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Build
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Checkable
import android.widget.RelativeLayout

import com.eyougame.gamesdklib.R
import com.eyougame.gp.listener.OnPermissionListener
import com.eyougame.gp.utils.LogUtil
import com.eyougame.gp.utils.getLastClickTime
import com.eyougame.gp.utils.setLastClickTime
import app.permission.PermissionHelper

/**
 * 申请权限弹窗
 */
class PermissionDialog(
    private val activity: Activity,
    private val listener: OnPermissionListener,
    private val permissions: Array<String>
) {

    private val dialog = Dialog(activity, R.style.CommonDialogStyle)
    private val exitDialog = ExitDialog(activity)
    private lateinit var nextRl: RelativeLayout

    /**
     * Order matters here. initWindow assigns nextRl and shows the dialog, and
     * setupNextClickListener reads nextRl, so swapping them would throw on an uninitialized
     * lateinit.
     */
    init {
        initWindow()
        setupKeyListener()
        setupNextClickListener()
    }

    // 初始化窗口
    private fun initWindow() {
        val window = dialog.window
        window!!.attributes.windowAnimations = R.style.DialogAnimation
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_permission_start)
        dialog.setCancelable(false)
        // These lines remove the window padding and background and hide the status and navigation
        // bars. Sticky immersive mode brings the bars back only briefly after a swipe.
        dialog.window!!.decorView.setPadding(0, 0, 0, 0)
        dialog.window!!.setGravity(Gravity.CENTER)
        dialog.window!!.setBackgroundDrawable(null)
        dialog.window!!.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        dialog.window!!.decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val lp = dialog.window!!.attributes
            // From Android P on, the content may also extend into the display cutout along the
            // short edges.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            dialog.window!!.attributes = lp
        }
        nextRl = dialog.findViewById(R.id.next_rl)
        dialog.show()
    }

    // 返回键弹出退出弹窗
    private fun setupKeyListener() {
        dialog.setOnKeyListener { dialog, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event?.repeatCount == 0) {
                exitDialog.show()
            }
            // Returning false leaves the key unconsumed, but the dialog is not cancelable, so the
            // back key does not close it.
            false
        }
    }

    // 点击下一步
    private fun setupNextClickListener() {
        nextRl.setOnClickListener(
            DebouncedNextListener(
                nextRl
            ) { requestPermissions() })
    }

    // 权限请求
    private fun requestPermissions() {
        PermissionHelper.requestPermissions(activity, permissions, object : OnPermissionListener {
            override fun onSuccess() {
                listener.onSuccess()
                dialog.dismiss()
                LogUtil.d("PermissionDialog Dismiss")
            }

            // On failure this dialog stays open, so the next view can be tapped again while
            // PermissionHelper's rationale or settings dialog is shown.
            override fun onFail() {
                listener.onFail()
            }
        })
    }

    // 防抖点击监听器
    private class DebouncedNextListener(
        private val view: View,
        private val debounceTime: Long = 800,
        private val action: () -> Unit
    ) : View.OnClickListener {

        override fun onClick(view: View) {
            val currentTime = System.currentTimeMillis()
            if (
                currentTime - getLastClickTime(this.view) > debounceTime || this.view is Checkable) {
                setLastClickTime(this.view, currentTime)
                action()
            }
        }
    }
}
