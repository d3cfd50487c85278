/*
 * Shows a full-screen, non-cancelable dialog with a banner image and three buttons that let the
 * player check and claim either a refund or a gift pack for a purchase. Both the refund and gift
 * buttons read two status strings from shared preferences, "refundStatus" and "giftPackStatus", to
 * choose which message dialog to show. Only status "1" offers a confirm button, which sends the
 * stored order id and the payment parameters to the service. The class passes itself to the
 * service as the action listener, so the callbacks toggle the loading view and, on success, write
 * a new status pair back to preferences. Construction runs all setup in a fixed order: window and
 * layout, then banner, then click handlers.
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
import com.bumptech.glide.Glide
import com.eyougame.gamesdklib.R
import com.eyougame.gp.ext.toastShort
import com.eyougame.gp.model.PayParam
import com.eyougame.gp.utils.LogUtil
import com.eyougame.gp.utils.ScreenUtils
import com.eyougame.gp.utils.SpUtils
import com.eyougame.gp.utils.StringUtils
import com.eyougame.gp.utils.getLastClickTime
import com.eyougame.gp.utils.setLastClickTime
import com.eyougame.gp.widget.CommonDialog
import com.eyougame.gp.widget.ViLoadingView
import app.elvenix.callback.ElveNixActionListener
import app.elvenix.service.ElveNixService
import app.elvenix.service.ElveNixServiceImpl

class RefundDialog(
    private val activity: Activity, private var bannerUrl: String, private val payParam: PayParam
) : ElveNixActionListener {
    /**
     * Created eagerly with the common dialog style; setupDialog configures it and shows it, so
     * building a RefundDialog displays it immediately.
     */
    private var dialog: Dialog = Dialog(activity, R.style.CommonDialogStyle)
    /**
     * These four views are assigned only in setupDialog, so loadBanner and setupClickListeners
     * must run after it or the lateinit access throws.
     */
    private lateinit var closeButton: ImageView
    private lateinit var activityInfoImage: ImageView
    private lateinit var refundButton: TextView
    private lateinit var giftReceivedButton: TextView
    /**
     * Shown in onActionStart and dismissed in onActionFinish, so it covers the screen while a
     * service request is in flight.
     */
    private val loadingView: ViLoadingView = ViLoadingView(activity)
    /**
     * The action codes are passed to the service and compared again in the success and failure
     * callbacks to decide which message and preference values apply.
     */
    private val refundAction = "1"
    private val giftBackAction = "2"

    /**
     * One service instance per dialog; the confirm listeners reach it through their outer
     * RefundDialog reference.
     */
    private var service: ElveNixService = ElveNixServiceImpl()

    /**
     * Order matters: setupDialog finds the views that loadBanner and setupClickListeners then use.
     */
    init {
        setupDialog()
        loadBanner()
        setupClickListeners()
    }

    private fun setupDialog() {
        // The window is not null here because the Dialog was built with an Activity context;
        // animation and keyboard mode are set before any content.
        dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        // Android requires window features to be requested before setContentView, which runs
        // further down; calling it afterwards throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        val params = dialog.window!!.attributes
        // Hides the navigation and status bars through the window attributes; reassigning the
        // attributes on the next line applies the change.
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE
        dialog.window!!.attributes = params

        // On KitKat and newer, IMMERSIVE_STICKY lets the bars reappear briefly after a swipe and
        // hide again by themselves; older versions fall back to LOW_PROFILE without sticky
        // immersion.
        val flag = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        } else {
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LOW_PROFILE
        }
        dialog.window!!.decorView.systemUiVisibility = flag

        // When ScreenUtils.isScreenChange returns true the "lands" layout is used, otherwise the
        // "port" layout.
        if (ScreenUtils.isScreenChange(activity)) {
            dialog.setContentView(R.layout.dialog_free_purchase_refund_lands)
        } else {
            dialog.setContentView(R.layout.dialog_free_purchase_refund_port)
        }

        // Both layouts must define these four ids, since the lookups run after whichever layout
        // was set.
        closeButton = dialog.findViewById(R.id.iv_close)
        activityInfoImage = dialog.findViewById(R.id.iv_activity_info)
        refundButton = dialog.findViewById(R.id.tv_refund)
        giftReceivedButton = dialog.findViewById(R.id.tv_gift_received)

        // With cancelable off, back and outside taps do nothing by default; loadBanner adds a key
        // listener for back.
        dialog.setCancelable(false)
        dialog.show()
    }

    private fun loadBanner() {
        // Glide loads the image asynchronously and ties the request to the activity's lifecycle.
        Glide.with(activity).load(bannerUrl).into(activityInfoImage)
        // The dialog is not cancelable, so the back key is handled here
        dialog.setOnKeyListener { _, keyCode, event ->
            if ((keyCode == KeyEvent.KEYCODE_BACK && event != null && event.repeatCount == 0)) {
                // The repeatCount check means holding the key dismisses only on the first down
                // event, not again on each repeat.
                dialog.dismiss()
            }
            // Returning false leaves the key event unconsumed for any other handling.
            false
        }
    }

    private fun setupClickListeners() {
        // Every button gets an 800 ms window in which repeated taps are ignored.
        closeButton.setOnClickListener(CloseClickListener(closeButton, 800, this))
        giftReceivedButton.setOnClickListener(GiftReceivedClickListener(giftReceivedButton, 800, this))
        refundButton.setOnClickListener(RefundClickListener(refundButton, 800, this))
    }

    override fun onActionStart() {
        // Called by the service when a request begins, as this instance was passed in as its
        // listener.
        loadingView.show()
    }

    override fun onActionFinish() {
        loadingView.dismiss()
    }

    /**
     * Records the outcome so later button taps show a result message instead of offering the
     * action again.
     */
    override fun onActionSuccess(action: String) {
        if (action == refundAction) {
            LogUtil.d("refund Success")
            // After a refund the pair becomes refundStatus "2", giftPackStatus "0"; the refund
            // button then shows refund_success_text and the gift button sees the pair checked in
            // GiftReceivedClickListener.
            SpUtils.putSpValue(activity, "refundStatus", "2")
            SpUtils.putSpValue(activity, "giftPackStatus", "0")
            CommonDialog.Builder(activity)
                .setMessage(activity.getString(R.string.refund_success_text))
                .setMessageColor(Color.BLACK)
                .setNegativeButtonColor(Color.GREEN)
                .setPositiveButtonColor(Color.GREEN)
                .setPositiveButton(R.string.confirm_text) { d, _ -> d.dismiss() }
                .create()
                .show()
        } else if (action == giftBackAction) {
            LogUtil.d("giftBack Receive Success")
            // The mirror case: gift "2", refund "0", which RefundClickListener checks before its
            // own status switch.
            SpUtils.putSpValue(activity, "giftPackStatus", "2")
            SpUtils.putSpValue(activity, "refundStatus", "0")
            CommonDialog.Builder(activity)
                .setMessage(activity.getString(R.string.giftback_has_received_text))
                .setMessageColor(Color.BLACK)
                .setNegativeButtonColor(Color.GREEN)
                .setPositiveButtonColor(Color.GREEN)
                .setPositiveButton(R.string.confirm_text) { d, _ -> d.dismiss() }
                .create()
                .show()
        }
    }

    /**
     * Failure writes nothing to preferences, so the status stays "1" and the confirm prompt is
     * offered again on the next tap.
     */
    override fun onActionFailure(action: String, error: String) {
        if (action == refundAction) {
            CommonDialog.Builder(activity)
                .setMessage(activity.getString(R.string.refund_fail_text))
                .setMessageColor(Color.BLACK)
                .setNegativeButtonColor(Color.GREEN)
                .setPositiveButtonColor(Color.GREEN)
                .setPositiveButton(R.string.confirm_text) { d, _ -> d.dismiss() }
                .create()
                .show()
        } else if (action == giftBackAction) {
            CommonDialog.Builder(activity)
                .setMessage(activity.getString(R.string.giftback_fail_text))
                .setMessageColor(Color.BLACK)
                .setNegativeButtonColor(Color.GREEN)
                .setPositiveButtonColor(Color.GREEN)
                .setPositiveButton(R.string.confirm_text) { d, _ -> d.dismiss() }
                .create()
                .show()
        }
    }

    /**
     * A tap is accepted only if more than delay ms passed since the last recorded tap on the view;
     * for example with delay 800 and a last tap at 1000, a tap at 1700 (700 ms) is ignored and one
     * at 1900 (900 ms) runs.
     */
    private class CloseClickListener(
        private val onView: View, private val delay: Long, private val refundDialog: RefundDialog
    ) : View.OnClickListener {
        override fun onClick(view: View) {
            val currentTimeMillis = System.currentTimeMillis()
            // A Checkable view skips the time check and acts on every tap.
            if (currentTimeMillis - onView.getLastClickTime() > delay || onView is Checkable) {
                onView.setLastClickTime(currentTimeMillis)
                // Reaches the private dialog through the outer instance, since this nested class
                // is not inner.
                refundDialog.dialog.dismiss()
            }
        }
    }

    /**
     * Decides which gift-pack message to show from the two cached statuses, using the same tap
     * filter as the close button.
     */
    private class GiftReceivedClickListener(
        private val onView: View, private val delay: Long, private val refundDialog: RefundDialog
    ) : View.OnClickListener {
        override fun onClick(view: View) {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - onView.getLastClickTime() > delay || onView is Checkable) {
                onView.setLastClickTime(currentTimeMillis)
                // A missing key reads as "0"; toString turns the stored value into a string for
                // the comparisons below.
                val refundCache = SpUtils.getSpValue(refundDialog.activity, "refundStatus", "0").toString()
                val giftCache = SpUtils.getSpValue(refundDialog.activity, "giftPackStatus", "0").toString()
                LogUtil.d("refundStatus:$refundCache")
                LogUtil.d("giftPackStatus:$giftCache")
                // The pair gift "0", refund "2" is the one onActionSuccess writes after a refund,
                // so this branch reports the refund result.
                if (giftCache == "0" && refundCache == "2") {
                    CommonDialog.Builder(refundDialog.activity)
                        .setMessage(refundDialog.activity.getString(R.string.refund_success_text))
                        .setMessageColor(Color.BLACK)
                        .setNegativeButtonColor(Color.GREEN)
                        .setPositiveButtonColor(Color.GREEN)
                        .setPositiveButton(R.string.confirm_text, DismissRefundSuccessListener)
                        .create()
                        .show()
                }
                // "0" shows the not-received message, "2" the already-received one, and "1" asks
                // for confirmation and claims the pack; any other value shows nothing.
                when (giftCache) {
                    "0" -> {
                        CommonDialog.Builder(refundDialog.activity)
                            .setMessage(refundDialog.activity.getString(R.string.giftback_not_receive_text))
                            .setMessageColor(Color.BLACK)
                            .setNegativeButtonColor(Color.GREEN)
                            .setPositiveButtonColor(Color.GREEN)
                            .setPositiveButton(R.string.confirm_text, DismissNotReceivedListener)
                            .create()
                            .show()
                    }
                    "2" -> {
                        CommonDialog.Builder(refundDialog.activity)
                            .setMessage(refundDialog.activity.getString(R.string.giftback_has_received_text))
                            .setMessageColor(Color.BLACK)
                            .setNegativeButtonColor(Color.GREEN)
                            .setPositiveButtonColor(Color.GREEN)
                            .setPositiveButton(R.string.confirm_text, DismissHasReceivedListener)
                            .create()
                            .show()
                    }
                    "1" -> {
                        CommonDialog.Builder(refundDialog.activity)
                            .setMessage(refundDialog.activity.getString(R.string.get_giftback))
                            .setMessageColor(Color.BLACK)
                            .setNegativeButtonColor(Color.GREEN)
                            .setPositiveButtonColor(Color.GREEN)
                            .setPositiveButton(R.string.confirm_text, GetGiftBackClickListener(refundDialog))
                            .setNegativeButton(R.string.exit_game_negative_text, DismissExitListener)
                            .create()
                            .show()
                    }
                }
            }
        }
    }

    /**
     * Decides which refund message to show from the cached statuses, with the same tap filter as
     * the other buttons.
     */
    private class RefundClickListener(
        private val onView: View, private val delay: Long, private val refundDialog: RefundDialog
    ) : View.OnClickListener {
        override fun onClick(view: View) {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - onView.getLastClickTime() > delay || onView is Checkable) {
                onView.setLastClickTime(currentTimeMillis)
                val refundCache = SpUtils.getSpValue(refundDialog.activity, "refundStatus", "0").toString()
                val giftCache = SpUtils.getSpValue(refundDialog.activity, "giftPackStatus", "0").toString()
                LogUtil.d("refundStatus:$refundCache")
                LogUtil.d("giftPackStatus:$giftCache")
                // Gift "2", refund "0" is the pair written after a gift claim, so this branch
                // reports the gift result.
                if (giftCache == "2" && refundCache == "0") {
                    CommonDialog.Builder(refundDialog.activity)
                        .setMessage(refundDialog.activity.getString(R.string.giftback_has_received_text))
                        .setMessageColor(Color.BLACK)
                        .setNegativeButtonColor(Color.GREEN)
                        .setPositiveButtonColor(Color.GREEN)
                        .setPositiveButton(R.string.confirm_text, DismissGiftReceivedListener)
                        .create()
                        .show()
                }
                // "0" and "3" show two different not-refunded messages, "2" shows success, and
                // only "1" offers a confirm that requests the refund; other values show nothing.
                when (refundCache) {
                    "0" -> {
                        CommonDialog.Builder(refundDialog.activity)
                            .setMessage(refundDialog.activity.getString(R.string.not_refund_text))
                            .setMessageColor(Color.BLACK)
                            .setNegativeButtonColor(Color.GREEN)
                            .setPositiveButtonColor(Color.GREEN)
                            .setPositiveButton(R.string.confirm_text, DismissNotRefundListener)
                            .create()
                            .show()
                    }
                    "1" -> {
                        CommonDialog.Builder(refundDialog.activity)
                            .setMessage(refundDialog.activity.getString(R.string.get_refund))
                            .setMessageColor(Color.BLACK)
                            .setNegativeButtonColor(Color.GREEN)
                            .setPositiveButtonColor(Color.GREEN)
                            .setPositiveButton(R.string.confirm_text, GetRefundClickListener(refundDialog))
                            .setNegativeButton(R.string.exit_game_negative_text, DismissExitRefundListener)
                            .create()
                            .show()
                    }
                    "2" -> {
                        CommonDialog.Builder(refundDialog.activity)
                            .setMessage(refundDialog.activity.getString(R.string.refund_success_text))
                            .setMessageColor(Color.BLACK)
                            .setNegativeButtonColor(Color.GREEN)
                            .setPositiveButtonColor(Color.GREEN)
                            .setPositiveButton(R.string.confirm_text, DismissRefundCompleteListener)
                            .create()
                            .show()
                    }
                    "3" -> {
                        CommonDialog.Builder(refundDialog.activity)
                            .setMessage(refundDialog.activity.getString(R.string.not_refund_text2))
                            .setMessageColor(Color.BLACK)
                            .setNegativeButtonColor(Color.GREEN)
                            .setPositiveButtonColor(Color.GREEN)
                            .setPositiveButton(R.string.confirm_text, DismissPendingRefundListener)
                            .create()
                            .show()
                    }
                }
            }
        }
    }

    /**
     * Stateless button handler that only dismisses the message dialog; the other Dismiss objects
     * below work the same way, one per message.
     */
    private object DismissRefundSuccessListener : DialogInterface.OnClickListener {
        override fun onClick(d: DialogInterface, id: Int) = d.dismiss()
    }

    /**
     * Confirm handler for the gift prompt; it dismisses the prompt before starting the request.
     */
    private class GetGiftBackClickListener(private val refundDialog: RefundDialog) : DialogInterface.OnClickListener {
        override fun onClick(d: DialogInterface, id: Int) {
            d.dismiss()
            // An absent order id reads as an empty string, which stops the request with a toast.
            val orderId = SpUtils.getSpValue(refundDialog.activity, "googleOrderId", "").toString()
            if (StringUtils.isNullOrEmpty(orderId)) {
                refundDialog.activity.toastShort("OrderId is null")
                return
            }
            // Sends server id, role id and sdk uid from payParam plus the order id and gift action
            // code; the outer dialog is passed as listener so the callbacks route back to it.
            refundDialog.service.performElveNixAction(refundDialog.activity, refundDialog.payParam.serverId, refundDialog.payParam.roleid, refundDialog.payParam.sdkuid, orderId, refundDialog.giftBackAction, refundDialog)
        }
    }

    private object DismissExitListener : DialogInterface.OnClickListener {
        override fun onClick(d: DialogInterface, id: Int) = d.dismiss()
    }

    private object DismissNotReceivedListener : DialogInterface.OnClickListener {
        override fun onClick(d: DialogInterface, id: Int) = d.dismiss()
    }

    private object DismissHasReceivedListener : DialogInterface.OnClickListener {
        override fun onClick(d: DialogInterface, id: Int) = d.dismiss()
    }

    private object DismissGiftReceivedListener : DialogInterface.OnClickListener {
        override fun onClick(d: DialogInterface, id: Int) = d.dismiss()
    }

    /**
     * Confirm handler for the refund prompt; same steps as the gift handler but with the refund
     * action code.
     */
    private class GetRefundClickListener(private val refundDialog: RefundDialog) : DialogInterface.OnClickListener {
        override fun onClick(d: DialogInterface, id: Int) {
            d.dismiss()
            val orderId = SpUtils.getSpValue(refundDialog.activity, "googleOrderId", "").toString()
            if (StringUtils.isNullOrEmpty(orderId)) {
                refundDialog.activity.toastShort("OrderId is null")
                return
            }
            // The refund action code makes onActionSuccess write refundStatus "2" and
            // giftPackStatus "0".
            refundDialog.service.performElveNixAction(refundDialog.activity, refundDialog.payParam.serverId, refundDialog.payParam.roleid, refundDialog.payParam.sdkuid, orderId, refundDialog.refundAction, refundDialog)
        }
    }

    /**
     * Bound to the negative button of the refund prompt; it closes the prompt without a request.
     */
    private object DismissExitRefundListener : DialogInterface.OnClickListener {
        override fun onClick(d: DialogInterface, id: Int) = d.dismiss()
    }

    private object DismissNotRefundListener : DialogInterface.OnClickListener {
        override fun onClick(d: DialogInterface, id: Int) = d.dismiss()
    }

    private object DismissRefundCompleteListener : DialogInterface.OnClickListener {
        override fun onClick(d: DialogInterface, id: Int) = d.dismiss()
    }

    /**
     * Closes the not_refund_text2 message shown for refund status "3".
     */
    private object DismissPendingRefundListener : DialogInterface.OnClickListener {
        override fun onClick(d: DialogInterface, id: Int) = d.dismiss()
    }
}
