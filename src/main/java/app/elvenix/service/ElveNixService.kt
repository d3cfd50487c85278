/*
 * Two server requests, each keyed by server, role and SDK user. Neither returns a value; results
 * arrive only through the listener that is passed in.
 */
package app.elvenix.service

import android.app.Activity
import app.elvenix.callback.ElveNixActionListener
import app.elvenix.callback.ElveNixInfoListener

interface ElveNixService {
    fun getElveNixInfo(
        activity: Activity,
        serverId: String,
        roleId: String,
        sdkUid: String,
        sku: String,
        onRequestElveNixInfoListener: ElveNixInfoListener
    )

    /**
     * orderId is sent as the Google order id, and action names the operation; the same action
     * string is handed back in the result callbacks.
     */
    fun performElveNixAction(
        activity: Activity,
        serverId: String,
        roleId: String,
        sdkUid: String,
        orderId: String,
        action: String,
        onRequestElveNixActionListener: ElveNixActionListener
    )
}
