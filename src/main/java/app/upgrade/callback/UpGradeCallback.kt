/*
 * Receives an upgrade check's outcome: an error text or the update details.
 */
package app.upgrade.callback

interface UpGradeCallback {
    fun onFailure(errorMsg: String)
    fun onUpdateFound(desc: String, isUpgrade: String, url: String)
}
