/*
 * Runs an upgrade check through UpGradeManager, with this presenter as the callback. When an
 * update is reported, it stores the isUpgrade flag and the description in preferences and shows a
 * dialog whose confirm button opens the store listing through MarketTools. A value of "1" gives a
 * dialog without a cancel button that ignores outside taps; any other value adds a cancel button
 * and allows dismissal by tapping outside. Failures are only logged.
 */
package app.upgrade

import android.app.Activity
import app.upgrade.callback.UpGradeCallback
import app.upgrade.check.UpGradeChecker
import app.upgrade.check.UpGradeManager
import com.eyougame.gamesdklib.R
import com.eyougame.gp.utils.LogUtil
import com.eyougame.gp.utils.MarketTools
import com.eyougame.gp.utils.SpUtils
import com.eyougame.gp.widget.MaterialDialog

/**
 *
 * 类名：UpgradePresenter
 * 说    明: 更新主逻辑
 */
class UpgradePresenter private constructor(private val activity: Activity) : UpGradeCallback {
    private var upgradeChecker: UpGradeChecker = UpGradeManager()

    /**
     * Built once in init on this presenter's activity and reused by both dialog branches.
     */
    private var dialog: MaterialDialog

    init {
        dialog = MaterialDialog(activity)
    }

    /**
     * The constructor is private. A new presenter each call, so its dialog opens on the caller's
     * live Activity.
     */
    companion object {
        fun getInstance(activity: Activity) = UpgradePresenter(activity)
    }

    fun startUpgrade() {
        upgradeChecker.checkUpgrade(activity, this)
    }

    override fun onUpdateFound(uprDesc: String, isUpgrade: String, urlBuildid: String) {
        LogUtil.d("upGrade Result Success")
        SpUtils.putSpValue(activity, "isUpgrade", isUpgrade)
        SpUtils.putSpValue(activity, "uprDesc", uprDesc)
        if (isUpgrade == "1") {
            // The dialog is skipped if the activity is finishing, so no window is opened on an
            // activity being torn down.
            if (!activity.isFinishing) {
                dialog.setTitle(activity.getString(R.string.upgrade_tip))
                    .setMessage(uprDesc)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton(activity.getString(R.string.upgrade_ok)) {
                        LogUtil.d("Google Apk Update")
                        // The last argument is the Play Store package name; urlBuildid is passed
                        // through unchanged.
                        MarketTools.startMarket(activity, urlBuildid, "com.android.vending")
                    }
                dialog.show()
            }
        } else {
            if (!activity.isFinishing) {
                dialog.setTitle(activity.getString(R.string.upgrade_tip))
                    .setMessage(uprDesc)
                    .setCanceledOnTouchOutside(true)
                    .setPositiveButton(activity.getString(R.string.upgrade_ok)) {
                        LogUtil.d("Google Apk Update")
                        MarketTools.startMarket(activity, urlBuildid, "com.android.vending")
                    }
                    .setNegativeButton(activity.getString(R.string.upgrade_cancel)) {
                        dialog.dismiss()
                    }
                dialog.show()
            }
        }
    }

    override fun onFailure(error: String) {
        LogUtil.d("upGrade error:$error")
    }

}
