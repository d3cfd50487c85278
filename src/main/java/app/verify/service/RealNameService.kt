/*
 * Declares the four network calls of the real-name flow. Each takes the Activity the request runs
 * on and returns nothing. Results come back only through the listener passed in.
 */
package app.verify.service

import android.app.Activity
import app.verify.contract.EmailCodeListener
import app.verify.contract.IllegalCharacterListener
import app.verify.contract.PlayerCommitListener
import app.verify.contract.PlayerInfoListener

interface RealNameService {

    fun requestEmailCode(activity: Activity, email: String, listener: EmailCodeListener)

    fun checkIllegalCharacter(activity: Activity, info: String, listener: IllegalCharacterListener)

    fun checkPlayerCommit(activity: Activity, roleId: String, listener: PlayerCommitListener)

    /**
     * Takes every form field as its own string, so callers must pass them in this exact order; the
     * implementation maps each onto a separate request key.
     */
    fun submitPlayerInfo(
        activity: Activity,
        serverId: String,
        roleId: String,
        sdkUid: String,
        name: String,
        phone: String,
        idCard: String,
        birthday: String,
        email: String,
        liveCity: String,
        idcardHandleCity: String,
        idcardHandleDate: String,
        emailCode: String,
        listener: PlayerInfoListener
    )
}
