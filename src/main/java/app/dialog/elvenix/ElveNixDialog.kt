/*
 * Shows a non-cancelable full-screen dialog with a banner image loaded from a URL, a close button
 * and a pay button. The constructor runs setupWindow, then loadBanner, then setClickListeners.
 * setupWindow must run first because it inflates the layout and assigns the lateinit views the
 * other two use. A pay click, debounced at 800 ms, reads the stored "purchaseStatus": "0" starts
 * Google Pay and registers GooglePayCallback, and "1" shows a purchased notice. On pay success the
 * callback dismisses the dialog and, when the stored "isGoogleBilling" flag is "1", hands payParam
 * to ElveNixController.checkElveNix.
 */
package app.dialog.elvenix

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.os.Build
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Checkable
import android.widget.ImageView
import android.widget.TextView
import app.elvenix.ElveNixController
import pay.google.GooglePay
import com.bumptech.glide.Glide
import com.eyougame.gamesdklib.R
import com.eyougame.gp.af.LaunchMonitor
import com.eyougame.gp.ext.toastShort
import com.eyougame.gp.listener.OnGooglePayListener
import com.eyougame.gp.listener.OnPayDialogListener
import com.eyougame.gp.model.PayParam
import com.eyougame.gp.utils.LogUtil
import com.eyougame.gp.utils.ScreenUtils
import com.eyougame.gp.utils.SpUtils
import com.eyougame.gp.utils.getLastClickTime
import com.eyougame.gp.utils.setLastClickTime
import com.eyougame.gp.widget.CommonDialog

class ElveNixDialog(
    private val activity: Activity,
    private val bannerUrl: String,
    private val payParam: PayParam,
) {
    /**
     * The nested listener and callback classes reach this dialog through their owner reference to
     * dismiss it.
     */
    private val dialog: Dialog = Dialog(activity, R.style.CommonDialogStyle)
    /**
     * These three views are assigned only in setupWindow, so reading any of them before that call
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var closeButton: ImageView
    private lateinit var payText: TextView
    private lateinit var activityInfoImage: ImageView

    init {
        setupWindow()
        loadBanner()
        setClickListeners()
    }

    fun setupWindow() {
        dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        // Android requires a window feature to be requested before content is set, so this call
        // has to stay ahead of the setContentView calls below.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val params = dialog.window!!.attributes
        params.systemUiVisibility =
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE
        dialog.window!!.attributes = params
        // IMMERSIVE_STICKY exists only from KitKat on, so older versions use LOW_PROFILE with the
        // same layout and hide flags.
        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        } else {
            View.SYSTEM_UI_FLAG_LOW_PROFILE or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN
        }
        dialog.window!!.decorView.systemUiVisibility = flags
        // When ScreenUtils.isScreenChange returns true the landscape layout is inflated, and
        // otherwise the portrait one; both must contain iv_close, iv_activity_info and tv_pay.
        if (ScreenUtils.isScreenChange(activity)) {
            dialog.setContentView(R.layout.dialog_free_purchase_info_lands)
        } else {
            dialog.setContentView(R.layout.dialog_free_purchase_info_port)
        }
        closeButton = dialog.findViewById<ImageView>(R.id.iv_close)
        activityInfoImage = dialog.findViewById(R.id.iv_activity_info)
        payText = dialog.findViewById(R.id.tv_pay)
        // With cancel disabled, neither an outside touch nor the back key closes the dialog by
        // default, which is why loadBanner installs its own back-key handler.
        dialog.setCancelable(false)
        // The dialog is already visible here, before the banner request starts and before the
        // click listeners are attached.
        dialog.show()
    }

    fun loadBanner(){
        Glide.with(activity).load(bannerUrl).into(activityInfoImage)
        // Checking repeatCount == 0 skips the auto-repeat events of a held back key. Returning
        // false leaves every key event unconsumed.
        dialog.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event != null && event.repeatCount == 0) {
                dialog.dismiss()
            }
            false
        }
    }

    fun setClickListeners() {
        // Both buttons use an 800 ms window, and each button keeps its own last-click time.
        closeButton.setOnClickListener(
            DebouncedCloseClickListener(
                closeButton,
                800,
                this
            )
        )
        payText.setOnClickListener(
            DebouncedPayClickListener(
                payText,
                800,
                this
            )
        )

    }

    /**
     * If checkParam fails, only a toast is shown. Otherwise the currency code resource and amount
     * are sent to the pre-pay tracker before Google Pay starts.
     */
    fun startPay(activity: Activity, payParam: PayParam) {
        if (!payParam.checkParam()) {
            activity.toastShort("payParam is null")
        } else {
            val currency = activity.getString(R.string.currency_code)
            LaunchMonitor.getInstance(activity).payPreTrack(currency, payParam.amount)
            GooglePay.getInstance(activity).startPay(payParam, DialogCloseListener())
        }
    }

    /**
     * Used as the confirm action of the purchased notice, so it closes only that notice and not
     * the banner dialog.
     */
    private object DismissClickListener : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, position: Int) {
            di.dismiss()
        }
    }

    class GooglePayCallback(private val owner: ElveNixDialog) : OnGooglePayListener {
        override fun onSuccess() {
            LogUtil.d("Zero google pay success")
            owner.dialog.dismiss()
            // The stored value is compared as a string, so any value other than "1" skips the
            // check.
            val isGoogleBilling =
                SpUtils.getSpValue(owner.activity, "isGoogleBilling", "0").toString()
            LogUtil.d("IS_GOOGLE_BILLING:$isGoogleBilling")
            if (isGoogleBilling == "1") {
                ElveNixController.getInstance(owner.activity)
                    .checkElveNix(owner.payParam)
            }
        }

        override fun onFaile() {
            LogUtil.d("Zero google pay fail")
        }
    }

    class DialogCloseListener : OnPayDialogListener {
        /**
         * Empty, so closing the payment dialog leaves this dialog and its state unchanged.
         */
        override fun onclose() {
        }
    }

    /** Ignores clicks that come within [interval] ms of the previous one. */
    class DebouncedPayClickListener(
        private val view: View,
        private val interval: Long,
        private val owner: ElveNixDialog
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            val currentTime = System.currentTimeMillis()
            // Example with interval 800: a click at 1000 ms passes, and a click at 1500 ms is
            // ignored because 500 is not greater than 800. A click at 1900 ms passes because 900
            // is. A Checkable view passes on every click.
            if (currentTime - view.getLastClickTime() > interval || view is Checkable) {
                view.setLastClickTime(currentTime)
                val status =
                    SpUtils.getSpValue(owner.activity, "purchaseStatus", "0")
                        .toString()
                LogUtil.d("purchaseStatus:$status")
                // This flag is written on every accepted pay click, before the status check.
                // GooglePayCallback.onSuccess reads it to decide whether to run checkElveNix.
                SpUtils.putSpValue(owner.activity, "isGoogleBilling", "1");
                // Any status other than "0" or "1" does nothing beyond setting the flag above.
                if (status == "0") {
                    owner.startPay(owner.activity, owner.payParam)
                    // The success callback is registered only after startPay returns, and it is
                    // registered again on every accepted pay click with status "0".
                    GooglePay.getInstance(owner.activity).setGooglePayListener(
                        GooglePayCallback(owner)
                    )
                }
                if (status == "1") {
                    CommonDialog.Builder(owner.activity)
                        .setMessage(owner.activity.getString(R.string.purchased_tip_text))
                        .setMessageColor(Color.BLACK)
                        .setNegativeButtonColor(Color.GREEN)
                        .setPositiveButtonColor(Color.GREEN)
                        .setPositiveButton(
                            R.string.confirm_text,
                            DismissClickListener
                        )
                        .create().show()
                }
            }
        }
    }

    /** Ignores clicks that come within [interval] ms of the previous one. */
    class DebouncedCloseClickListener(
        private val view: View,
        private val interval: Long,
        private val owner: ElveNixDialog
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            val currentTime = System.currentTimeMillis()
            // Uses the same timing rule as the pay listener, applied to the close button's own
            // last-click time.
            if (currentTime - view.getLastClickTime() > interval || view is Checkable) {
                view.setLastClickTime(currentTime)
                owner.dialog.dismiss()
            }
        }
    }
}
