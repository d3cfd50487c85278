/*
 * Fetches an active-info config for one server, role and SDK uid, hands it to the caller's
 * listener, and may then open a real-name dialog. requestActiveInfo stores the ids and listener
 * and then passes this object to requestService as its callback. onSuccess reuses those stored
 * values, so the request must come before any callback, or the lateinit fields throw. Whether the
 * dialog opens depends on two shared-preference flags that EmailCodeDialog later rewrites.
 */
package app.activeinfo

import android.app.Activity
import app.service.api.ServiceApi
import app.service.api.ServiceApiImpl
import app.service.listener.OnRequestServiceListener
import app.verify.dialog.RealNameDialog
import com.eyougame.gp.config.ActiveInfoConfig
import com.eyougame.gp.listener.OnActiveInfoListener
import com.eyougame.gp.utils.LogUtil
import com.eyougame.gp.utils.SpUtils

class ActiveInfoManager private constructor(private val activity: Activity) : OnRequestServiceListener {

    private val requester: ServiceApi = ServiceApiImpl()

    private lateinit var listener: OnActiveInfoListener

    private lateinit var serverId: String
    private lateinit var roleId: String
    private lateinit var sdkUid: String

    fun requestActiveInfo(serverId: String, roleId: String, sdkUid: String, onActiveListener: OnActiveInfoListener) {
        this.serverId = serverId
        this.roleId = roleId
        this.sdkUid = sdkUid
        this.listener = onActiveListener
        requester.requestService(activity, serverId, roleId, sdkUid, this)
    }

    override fun onSuccess(activeInfoConfig: ActiveInfoConfig) {
        listener.onSuccess(activeInfoConfig)
        val is_exit_info_commit = SpUtils.getSpValue(activity, "is_exit_info_commit", "0")
        val info_commit = SpUtils.getSpValue(activity, "info_commit", "0")
        LogUtil.d("is_exit_info_commit:${is_exit_info_commit}")
        LogUtil.d("info_commit:${info_commit}")
        // Both flags default to "0", so missing keys never open the dialog.
        // EmailCodeDialog.onSuccess sets info_commit to "1" and is_exit_info_commit to "0", which
        // makes this test false on later requests.
        if (is_exit_info_commit == "1" && info_commit == "0") {
            RealNameDialog(activity, serverId, roleId, sdkUid)
        }
    }

    /**
     * Failures are only logged, and the caller's listener gets no callback.
     */
    override fun onFailure(error: String) {
        LogUtil.d("getActiveInfo error:${error}")
    }

    /** A new manager each call, so the real-name dialog opens on the caller's live Activity. */
    companion object InstanceHolder {
        fun getInstance(activity: Activity) = ActiveInfoManager(activity)
    }
}
