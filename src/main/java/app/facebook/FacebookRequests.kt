/*
 * Sends like-list, invite-list and share requests for a game role, each carrying the game id and
 * client secret read from string resources plus the user, server, role and text values. Each
 * public method first calls its callback's onStart, then passes an OnResponseListener to
 * HttpUtils.doRequest. The listener's suspend onStart fetches through the repository and stores
 * the result in a lateinit field, and its onResult reads that field and hands it to a private
 * dispatcher that picks a callback method from the response status string. The three result fields
 * are instance state shared by every call of the same kind, so each onResult relies on its own
 * onStart having assigned the field first.
 */
package app.facebook

import android.app.Activity
import com.eyougame.gamesdklib.R
import com.eyougame.gp.bean.FBInviteListResultData
import com.eyougame.gp.bean.FBLikeListResultData
import com.eyougame.gp.bean.FBShareResultData
import com.eyougame.gp.network.HttpUtils
import com.eyougame.gp.network.OnResponseListener
import com.eyougame.gp.repository.ViRepository
import com.eyougame.gp.utils.LogUtil
import com.eyougame.gp.utils.StringUtils
import facebook.callback.InviteCallback
import facebook.callback.LikeCallback
import facebook.callback.ShareCallback

internal class FacebookRequests : ShareLauncher {
    /**
     * Created on the first request that reaches a listener's onStart, then reused by every later
     * request on this instance.
     */
    private val repository by lazy { ViRepository() }

    /**
     * These are written only inside the listeners' onStart; reading one before that assignment
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var fbShareResultData: FBShareResultData
    private lateinit var fbLikeResultData: FBLikeListResultData
    private lateinit var fbInviteListResultData: FBInviteListResultData

    override fun shareLike(
        activity: Activity,
        serverId: String,
        roleId: String,
        sdkUid: String,
        cText: String,
        likeCallback: LikeCallback
    ) {
        // A fresh map per call, so the listener below captures exactly these values even if
        // another request starts meanwhile.
        val params = hashMapOf<String, String>()
        params["Client_id"] = activity.getString(R.string.game_id)
        params["Client_secret"] = activity.getString(R.string.game_client_secret)
        params["uid"] = sdkUid
        params["serverid"] = serverId
        params["roleid"] = roleId
        params["Ctext"] = cText

        // 日志中不输出密钥
        LogUtil.d("getFBLikeList params:${params.filterKeys { it != "Client_secret" }}")

        likeCallback.onStart()
        HttpUtils.doRequest(
            activity,
            object : OnResponseListener {
                override suspend fun onStart() {
                    LogUtil.d("getFBLikeList onStart")
                    // Runs as a suspend call inside HttpUtils; the stored result is what onResult
                    // logs and dispatches.
                    fbLikeResultData = repository.getFBLikeList(params)
                }

                override fun onResult() {
                    LogUtil.d("getFBLikeList onResult:$fbLikeResultData")

                    likeCallback.onFailure()
                    dispatchLikeListResult(fbLikeResultData, likeCallback)
                }

                override fun onError() {
                    likeCallback.onFailure()
                }
            },
            false
        )
    }

    override fun shareInvite(
        activity: Activity,
        serverId: String,
        roleId: String,
        sdkUid: String,
        saveInvite: Boolean,
        fbId: String,
        activeId: String,
        cText: String,
        inviteCallback: InviteCallback
    ) {
        // Same base keys as the like request; the invite-saving keys below are added on top.
        val params = hashMapOf<String, String>()
        params["Client_id"] = activity.getString(R.string.game_id)
        params["Client_secret"] = activity.getString(R.string.game_client_secret)
        params["uid"] = sdkUid
        params["serverid"] = serverId
        params["roleid"] = roleId
        params["Ctext"] = cText

        // All three extra keys go in together or not at all: saveInvite true with an empty fbId
        // sends a plain list request without saveinvite, activeid or invitefbid.
        if (saveInvite && !StringUtils.isNullOrEmpty(fbId)) {
            params["saveinvite"] = "1"
            params["activeid"] = activeId
            params["invitefbid"] = fbId
        }

        // 日志中不输出密钥
        LogUtil.d("getFBInviteList params:${params.filterKeys { it != "Client_secret" }}")

        inviteCallback.onStart()
        HttpUtils.doRequest(
            activity,
            object : OnResponseListener {
                override suspend fun onStart() {
                    LogUtil.d("getFBInviteList onStart")
                    // Overwrites any result left by an earlier invite request on this instance.
                    fbInviteListResultData = repository.getFBInviteList(params)
                }

                override fun onResult() {
                    LogUtil.d("getFBInviteList onResult:$fbInviteListResultData")

                    inviteCallback.onFailure()
                    dispatchInviteListResult(fbInviteListResultData, inviteCallback)
                }

                override fun onError() {
                    inviteCallback.onFailure()
                }
            },
            true
        )
    }

    override fun shareWithCallback(
        activity: Activity,
        serverId: String,
        roleId: String,
        sdkUid: String,
        sharedTag: String,
        sendPack: Boolean,
        cText: String,
        shareCallback: ShareCallback
    ) {
        // Only the id and secret are set before the optional share keys; the user, server, role
        // and text keys follow and are sent either way.
        val params = hashMapOf<String, String>()
        params["Client_id"] = activity.getString(R.string.game_id)
        params["Client_secret"] = activity.getString(R.string.game_client_secret)

        // Both conditions must hold: a non-empty sharedTag with sendPack false adds no sendpack
        // key.
        if (!StringUtils.isNullOrEmpty(sharedTag) && sendPack) {
            params["sendpack"] = sharedTag
            params["shareid"] = params["id"].toString()
        }

        params["uid"] = sdkUid
        params["serverid"] = serverId
        params["roleid"] = roleId
        params["Ctext"] = cText

        // 日志中不输出密钥
        LogUtil.d("getFBShare params:${params.filterKeys { it != "Client_secret" }}")

        shareCallback.onStart()

        HttpUtils.doRequest(
            activity,
            object : OnResponseListener {
                override suspend fun onStart() {
                    LogUtil.d("getFBShare onStart")
                    // Stored for onResult, like the other two requests.
                    fbShareResultData = repository.getFBShare(params)
                }

                override fun onResult() {
                    LogUtil.d("getFBShare onResult:$fbShareResultData")

                    shareCallback.onFailure()
                    dispatchShareResult(fbShareResultData, shareCallback)
                }

                override fun onError() {
                    shareCallback.onFailure()
                }
            },
            true
        )
    }

    /**
     * Every field is passed through toString, so a null field reaches the callback as the text
     * "null" rather than as null.
     */
    private fun dispatchInviteListResult(result: FBInviteListResultData, callback: InviteCallback) {
        val status = result.status.toString()

        // "2" delivers the invite list and "1" completes. Any other status, including null,
        // reports the server's code and msg through onError.
        when {
            // 邀请列表
            status == "2" -> callback.onInviteListLoaded(
                id = result.id.toString(),
                invitelang = result.invitelang.toString(),
                maxinvitenum = result.maxinvitenum.toString(),
                invitenum = result.invitenum.toString(),
                explain = result.explain.toString(),
                data = result.data
            )

            status == "1" -> callback.onComplete()

            // 失败
            else -> {
                callback.onError(result.code.toString(), result.msg.toString())
            }
        }
    }

    /**
     * Only statuses "2" and "0" reach the callback here; any other value, for example "1" or a
     * null status that becomes "null", leaves the when without calling anything.
     */
    private fun dispatchLikeListResult(result: FBLikeListResultData, callback: LikeCallback) {
        val status = result.status.toString()

        when {
            // 喜欢列表
            status == "2" -> callback.onLikeListLoaded(
                explain = result.explain.toString(),
                likeLink = result.likelink.toString(),
                data = result.data
            )

            // 失败
            status == "0" -> {
                callback.onSuccess(result.code.toString(), result.msg.toString())
            }
        }
    }

    private fun dispatchShareResult(result: FBShareResultData, callback: ShareCallback) {
        // A null status becomes "null", which matches neither branch below and falls to else.
        val status = result.status.toString()

        when {
            // 分享
            status == "2" -> callback.onResult(
                shareExplain = result.shareExplain.toString(),
                shareLink = result.sharelink.toString(),
                shareIsEnd = result.isend.toString(),
                sharePic = result.sharepic.toString()
            )

            // For example a status of 1 from the server turns into "1" here and calls onCancel
            // with no arguments, so code and msg are not passed on.
            status == "1" -> callback.onCancel()

            // 失败
            else -> {
                // Every status other than "2" or "1" ends here, with the server's code and msg
                // converted to text.
                callback.onSuccess(result.code.toString(), result.msg.toString())
            }
        }
    }
}
