/*
 * Receives the outcome of a service request: a built ActiveInfoConfig on success, or an error
 * message.
 */
package app.service.listener

import com.eyougame.gp.config.ActiveInfoConfig

/**
 * 类名：OnRequestServiceListener
 * 说    明: 服务接口回调
 */
interface OnRequestServiceListener {

    fun onSuccess(activeInfoConfig: ActiveInfoConfig)

    fun onFailure(error: String)

}
