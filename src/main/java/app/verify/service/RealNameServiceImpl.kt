/*
 * Sends each real-name request through HttpUtils. A public method builds a string map of
 * parameters, and its suspend onStart fetches a reply from ViRepository into a field kept for that
 * request kind. onResult then hands that reply to a private handler. Each handler treats status
 * "1" with code "100" as success; otherwise it forwards the server's message, except the commit
 * check, which stays silent. Loading callbacks bracket the text check and the submission.
 */
package app.verify.service

import android.app.Activity
import app.verify.contract.EmailCodeListener
import app.verify.contract.IllegalCharacterListener
import app.verify.contract.PlayerCommitListener
import app.verify.contract.PlayerInfoListener
import com.eyougame.gamesdklib.R
import com.eyougame.gp.bean.CheckViPlayerCommitResultData
import com.eyougame.gp.bean.RegPlayerInfoResultData
import com.eyougame.gp.bean.checkIllegalCharacterResultData
import com.eyougame.gp.bean.receiveEmailCodeResultData
import com.eyougame.gp.network.HttpUtils
import com.eyougame.gp.network.OnResponseListener
import com.eyougame.gp.repository.ViRepository
import com.eyougame.gp.utils.LogUtil

class RealNameServiceImpl : RealNameService {

    /**
     * Built on first use, so creating the service makes no repository until a request runs.
     */
    private val repository: ViRepository by lazy { ViRepository() }

    /**
     * Each field holds the latest reply of one request kind: onStart writes it and onResult of the
     * same request reads it. Reading it before onStart has assigned it throws, because the fields
     * are lateinit.
     */
    private lateinit var checkViPlayerCommitResultData: CheckViPlayerCommitResultData
    private lateinit var checkIllegalCharacterResultData: checkIllegalCharacterResultData
    private lateinit var receiveEmailCodeResultData: receiveEmailCodeResultData
    private lateinit var regPlayerInfoResultData: RegPlayerInfoResultData

    override fun requestEmailCode(
        activity: Activity,
        email: String,
        listener: EmailCodeListener
    ) {
        // The only parameter is the address; no loading calls wrap this request, since
        // EmailCodeListener has none.
        val params = HashMap<String, String>()
        params["email"] = email
        LogUtil.d("receiveEmailCode map:$params")
        HttpUtils.doRequest(activity, object :
            OnResponseListener {
            override suspend fun onStart() {
                LogUtil.d("receiveEmailCode onStart")
                receiveEmailCodeResultData = repository.receiveEmailCode(params)
            }

            override fun onResult() {
                LogUtil.d("receiveEmailCode onResult:${receiveEmailCodeResultData}")
                handleEmailResult(receiveEmailCodeResultData, listener)
            }

            override fun onError() {
                // A failed request reports the app's network-error string rather than any server
                // text.
                listener.onFailure(activity.getString(R.string.network_error_text))
            }
        }, true)
    }

    override fun checkIllegalCharacter(
        activity: Activity,
        info: String,
        listener: IllegalCharacterListener
    ) {
        val params = HashMap<String, String>()
        params["str"] = info
        LogUtil.d("checkIllegalCharacter params:$params")
        // Shown before the request starts; both onResult and onError hide it again.
        listener.showLoading()
        HttpUtils.doRequest(activity, object :
            OnResponseListener {
            override suspend fun onStart() {
                LogUtil.d("checkIllegalCharacter onStart")
                // Sends the text under the key "str".
                checkIllegalCharacterResultData = repository.checkIllegalCharacter(params)

            }

            override fun onResult() {
                LogUtil.d("checkIllegalCharacter onResult:${checkIllegalCharacterResultData}")
                listener.hideLoading()
                // Loading is hidden before the handler runs, so any message it shows appears
                // without the spinner.
                handleIllegalResult(activity, checkIllegalCharacterResultData, listener)
            }

            override fun onError() {
                //注意 这里发生异常时关闭loading
                listener.hideLoading()
            }


        }, true)

    }

    override fun checkPlayerCommit(
        activity: Activity,
        roleId: String,
        listener: PlayerCommitListener
    ) {
        val params = HashMap<String, String>()
        // The role id alone decides whether this role must still submit details.
        params["role_id"] = roleId
        LogUtil.d("checkPlayerCommit params:$params")

        HttpUtils.doRequest(activity, object :
            OnResponseListener {
            override suspend fun onStart() {
                LogUtil.d("checkPlayerCommit onStart")
                checkViPlayerCommitResultData = repository.checkPlayerCommit(params)
            }

            override fun onResult() {
                LogUtil.d("checkPlayerCommit onResult:${checkViPlayerCommitResultData}")
                handleCommitResult(checkViPlayerCommitResultData, listener)
            }

            override fun onError() {
            }

        }, true)
    }

    override fun submitPlayerInfo(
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
    ) {
        val params = HashMap<String, String>()
        params["user_id"] = sdkUid
        // The game id comes from the app's string resources, not from the caller.
        params["game_id"] = activity.getString(com.eyougame.gamesdklib.R.string.game_id)
        params["server_id"] = serverId
        params["role_id"] = roleId
        params["real_name"] = name
        params["phone_number"] = phone
        params["identity_card"] = idCard
        params["email"] = email
        params["address"] = liveCity
        params["identity_city"] = idcardHandleCity
        params["identity_date"] = idcardHandleDate
        params["birth_date"] = birthday
        params["email_code"] = emailCode
        LogUtil.d("reg playerInfo map:$params")

        // Shown only after the whole map is built; every later path through onResult or onError
        // hides it.
        listener.showLoading()
        HttpUtils.doRequest(activity, object :
            OnResponseListener {
            override suspend fun onStart() {
                LogUtil.d("reg playerInfo onStart")
                regPlayerInfoResultData = repository.regPlayerInfo(params)
            }

            override fun onResult() {
                LogUtil.d("reg playerInfo onResult:${regPlayerInfoResultData}")
                listener.hideLoading()
                handleRegResult(regPlayerInfoResultData, listener)
            }

            override fun onError() {
                //注意 这里发生异常时关闭loading
                listener.hideLoading()
                // Unlike the text check, a failed submission also reports the network-error string
                // to the listener.
                listener.onFailure(activity.getString(R.string.network_error_text))
            }


        }, true)
    }

    private fun handleRegResult(data: RegPlayerInfoResultData, listener: PlayerInfoListener) {
        // Success needs both values: for example, status "1" with code "200" still goes to
        // onFailure with the server's message.
        if (data.status == "1" && data.code == "100") {
            listener.onSuccess()
        } else {
            listener.onFailure(data.message.toString())
        }

    }

    private fun handleCommitResult(
        data: CheckViPlayerCommitResultData,
        listener: PlayerCommitListener
    ) {
        // A non-success reply calls nothing, so no dialog opens.
        if (data.status == "1" && data.code == "100") {
            val commitStatus = data.data.commitStatus
            // Converting to text lets the check match whatever type commitStatus holds, as long as
            // its text is "0". So 0 opens the dialog, while "1" or any other value does nothing.
            val player_commit_status = commitStatus.toString()
            LogUtil.d("player_commit_status:$player_commit_status")
            if (player_commit_status == "0") listener.onCommitRequired()
        }
    }

    private fun handleEmailResult(
        data: receiveEmailCodeResultData,
        listener: EmailCodeListener
    ) {
        if (data.status == "1" && data.code == "100") {
            // The code from the reply goes to the listener as text.
            val emailCode = data.data.code.toString()
            LogUtil.d("email code:$emailCode")
            listener.onSuccess(emailCode)
        } else {
            listener.onFailure(data.message.toString())
        }
    }

    private fun handleIllegalResult(
        activity: Activity,
        data: checkIllegalCharacterResultData,
        listener: IllegalCharacterListener
    ) {
        if (data.status == "1" && data.code == "100") {
            val isContainIllegalCharacter = data.data.isContainIllegalCharacter
            // Compared as text, so either a numeric 0 or the string "0" counts as clean.
            val illegalStatus = isContainIllegalCharacter.toString()
            LogUtil.d("isContainIllegalCharacter:$illegalStatus")
            // "0" means the text has no illegal characters
            if (illegalStatus == "0") listener.onCharacterClean()
            else {
                // Any other status, for example "1", shows the app's own warning string rather
                // than a server message.
                val message = activity.resources.getString(R.string.check_illegal_character)
                listener.showMessage(message)
            }
        } else {
            // A non-success reply shows the server's message through the same showMessage path as
            // a failed check.
            listener.showMessage(data.message.toString())
        }
    }
}
