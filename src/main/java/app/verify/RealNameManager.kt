/*
 * Starts a real-name check for one role. startVerification stores the server, role and SDK user
 * ids, then asks the service whether this role still has to submit its details. When the service
 * calls back, the entry dialog opens on the same Activity.
 */
package app.verify

import android.app.Activity
import app.verify.contract.PlayerCommitListener
import app.verify.dialog.RealNameDialog
import app.verify.service.RealNameService
import app.verify.service.RealNameServiceImpl

class RealNameManager private constructor(private val activity: Activity) :
    PlayerCommitListener {
    companion object {
        /** A new manager each call, so its dialog opens on the caller's live Activity. */
        fun getInstance(activity: Activity) = RealNameManager(activity)
    }

    private lateinit var mServerId: String
    private lateinit var mRoleId: String
    private lateinit var mSdkUid: String
    private val service: RealNameService = RealNameServiceImpl()

    /**
     * Must run before onCommitRequired, since that callback reads the three lateinit ids and would
     * throw if they were unset.
     */
    fun startVerification(serverId: String, roleId: String, sdkUid: String) {
        mServerId = serverId
        mRoleId = roleId
        mSdkUid = sdkUid
        
        // Passes only the role id; the server and SDK ids wait in the fields until the dialog
        // needs them.
        service.checkPlayerCommit(activity, roleId, this)
    }

    override fun onCommitRequired() {
        RealNameDialog(activity, mServerId, mRoleId, mSdkUid)
    }
}
