/*
 * Callbacks for one action request: onActionStart fires before sending, and onActionFinish fires
 * before either success or failure.
 */
package app.elvenix.callback

interface ElveNixActionListener {
    fun onActionStart()
    fun onActionSuccess(action: String)
    fun onActionFailure(action: String, msg: String)
    fun onActionFinish()
}
