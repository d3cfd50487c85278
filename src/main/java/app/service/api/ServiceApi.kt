/*
 * Declares one service request, keyed by server, role and SDK user id, whose outcome is returned
 * through an OnRequestServiceListener.
 */
package app.service.api

import android.app.Activity
import app.service.listener.OnRequestServiceListener

/**
 *
 * @ClassName: ServiceApi
 * @Description: 服务接口
 */
interface ServiceApi {
    fun requestService(
        activity: Activity,
        serverId: String,
        roleId: String,
        sdkUid: String,
        onRequestServiceListener: OnRequestServiceListener
    )
}
