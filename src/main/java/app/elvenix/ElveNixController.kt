/*
 * Asks the service whether the purchase offer is open for the role in a PayParam, and turns the
 * answer into a dialog. The controller passes itself as the listener, so each outcome comes back
 * to one of its four callbacks. An open offer shows the offer dialog, an active purchase shows the
 * refund dialog, and the not-purchasable and error cases show a message dialog. checkElveNix must
 * run before any callback, because the callbacks read mPayParam.
 */
package app.elvenix

import android.app.Activity
import android.graphics.Color
import app.elvenix.callback.ElveNixInfoListener
import app.dialog.elvenix.ElveNixDialog
import app.dialog.elvenix.RefundDialog
import app.elvenix.service.ElveNixService
import app.elvenix.service.ElveNixServiceImpl
import com.eyougame.gamesdklib.R
import com.eyougame.gp.model.PayParam
import com.eyougame.gp.widget.CommonDialog

/**
 * Built anew for each check from the caller's Activity, which every dialog opened here uses.
 */
class ElveNixController private constructor(val activity: Activity) :
    ElveNixInfoListener {

    companion object {
        fun getInstance(activity: Activity) = ElveNixController(activity)
    }

    /**
     * The PayParam of this check, which the result callbacks read.
     */
    lateinit var mPayParam: PayParam
    /**
     * Each controller gets its own service, and getInstance builds a new controller on every call,
     * so no result data is shared between checks.
     */
    private var service: ElveNixService = ElveNixServiceImpl()

    fun checkElveNix(payParam: PayParam) {
        // Stored before the request starts, because the callbacks read it; touching the lateinit
        // field before this line would throw.
        this.mPayParam = payParam
        service.getElveNixInfo(
            activity,
            mPayParam.serverId,
            mPayParam.roleid,
            mPayParam.sdkuid,
            mPayParam.googleSku,
            this
        )
    }

    /**
     * Reached when purchaseStatus is "0" and isPurchasable is anything but "0"; the banner URL and
     * the stored PayParam go to the offer dialog.
     */
    override fun onPurchaseAvailable(status: String, bannerUrl: String) {
        ElveNixDialog(activity, bannerUrl, mPayParam)
    }

    /**
     * Reached when purchaseStatus is "1"; the refund dialog gets the same banner URL and PayParam.
     */
    override fun onPurchaseActive(status: String, bannerUrl: String) {
        RefundDialog(activity, bannerUrl, mPayParam)
    }

    override fun onNotPurchasable() {
        // Uses the fixed expired-activity text, with one confirm button that only dismisses the
        // dialog.
        CommonDialog.Builder(activity)
            .setMessage(activity.getString(R.string.activity_expired))
            .setMessageColor(Color.BLACK)
            .setNegativeButtonColor(Color.GREEN)
            .setPositiveButtonColor(Color.GREEN)
            .setPositiveButton(R.string.confirm_text) { di, _ -> di.dismiss() }
            .create().show()
    }

    override fun onError(error: String) {
        // The text is either the server's message or the localized network error, depending on
        // which path in the service failed.
        CommonDialog.Builder(activity)
            .setMessage(error)
            .setMessageColor(Color.BLACK)
            .setNegativeButtonColor(Color.GREEN)
            .setPositiveButtonColor(Color.GREEN)
            .setPositiveButton(R.string.confirm_text) { di, _ -> di.dismiss() }
            .create().show()
    }
}
