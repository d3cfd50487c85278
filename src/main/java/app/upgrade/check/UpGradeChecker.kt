/*
 * Starts an upgrade check for an Activity and reports the outcome through an UpGradeCallback.
 */
package app.upgrade.check

import android.app.Activity
import app.upgrade.callback.UpGradeCallback

interface UpGradeChecker {
    fun checkUpgrade(activity: Activity, callback: UpGradeCallback)
}
