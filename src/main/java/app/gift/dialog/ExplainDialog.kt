/*
 * Builds and immediately shows a non-cancelable, title-less, full-screen dialog that displays one
 * explanatory text and closes only through its close icon. The constructor does all the work:
 * initDialog configures the window, inflates the layout, looks up the views, fills in the text and
 * shows the dialog, and then bindClickListeners attaches the close handler. The close click is
 * throttled per view, so repeated taps within 800 ms dismiss only once.
 */
package app.gift.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Build
import android.widget.Checkable
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.eyougame.gamesdklib.R
import com.eyougame.gp.utils.StringUtils
import com.eyougame.gp.utils.getLastClickTime
import com.eyougame.gp.utils.setLastClickTime

/**
 *@Description:ExplainDialog 对话框
 */
class ExplainDialog(private val activity: Activity,
                    private val explain:String) {
    /**
     * Created with the activity as its context, so the dialog belongs to that activity's window.
     */
    private var dialog: Dialog = Dialog(activity,R.style.CommonDialogStyle)
    private lateinit var cancelIcon: ImageView
    private lateinit var explainText: TextView

    /**
     * The order matters because initDialog assigns the lateinit views that bindClickListeners
     * reads; binding first would throw UninitializedPropertyAccessException.
     */
    init {
        initDialog()
        doNothing()
        bindClickListeners()
    }

    private fun initDialog() {
        dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        // Must run before setContentView, because Android throws if a window feature is requested
        // after content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_fb_gift_explain)
        // Back presses and outside taps do not dismiss the dialog, so the close icon is the only
        // way out.
        dialog.setCancelable(false)
        //隐藏导航栏
        //隐藏虚拟按键,并且全屏
        dialog.window!!.attributes.also {
            it.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
            dialog.window!!.attributes = it
        }
        // Both branches hide the status and navigation bars and lay out behind them; from KitKat
        // on, sticky immersive keeps the bars hidden after a swipe, while older versions get
        // low-profile instead.
        val uiOptions =if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_FULLSCREEN  // hide status bar
                    or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        } else {
            (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_FULLSCREEN  // 隐藏目前所有的虚拟按键
                    or View.SYSTEM_UI_FLAG_LOW_PROFILE)
        }
        dialog.window!!.decorView.systemUiVisibility =uiOptions

        cancelIcon = dialog.findViewById(R.id.iv_gift_cancel)
        explainText = dialog.findViewById(R.id.tv_explain)
        if (StringUtils.isNullOrEmpty(explain)) {
            explainText.text =  ""
        } else {
            explainText.text =  explain
        }
        // The dialog is shown here, inside the constructor, so creating an ExplainDialog is enough
        // to display it.
        dialog.show()
    }

    private fun doNothing() {

    }

    /**
     * 关闭按钮, 800ms 内重复点击忽略（Checkable 控件除外）
     */
    private fun bindClickListeners() {
        cancelIcon.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // If the last recorded click was at 1000 ms, a tap at 1500 ms (gap 500) is ignored and
            // a tap at 1900 ms (gap 900) records the new time and dismisses.
            if (currentTimeMillis - getLastClickTime(it) > 800L || it is Checkable) {
                setLastClickTime(it, currentTimeMillis)
                dialog.dismiss()
            }
        }
    }

}
