/*
 * Every call goes through call, which moves to Dispatchers.IO, runs the request blocking on one
 * shared OkHttpClient and decodes the body with the shared Moshi by the bean's class. post builds
 * the form request against serverUrl, so serverUrl has to be set before any call;
 * getFBIdForBusiness sends a GET to graphUrl instead. Nothing is caught here: HTTP, network and
 * JSON failures reach the caller as exceptions, which HttpUtils.doRequest turns into onError.
 */
package com.eyougame.gp.repository

import com.eyougame.gp.bean.CheckViPlayerCommitResultData
import com.eyougame.gp.bean.ElveNixActionResultData
import com.eyougame.gp.bean.ElveNixInfoResultData
import com.eyougame.gp.bean.EyouForgetPwdResultData
import com.eyougame.gp.bean.EyouLoginResultData
import com.eyougame.gp.bean.EyouRegResultData
import com.eyougame.gp.bean.FBIdForBusinessResultData
import com.eyougame.gp.bean.FBInviteListResultData
import com.eyougame.gp.bean.FBLikeListResultData
import com.eyougame.gp.bean.FBLoginResultData
import com.eyougame.gp.bean.FBShareResultData
import com.eyougame.gp.bean.GetServiceResultData
import com.eyougame.gp.bean.GoogleCallbackResultData
import com.eyougame.gp.bean.GoogleLoginResultData
import com.eyougame.gp.bean.GoogleOrderResultData
import com.eyougame.gp.bean.RegPlayerInfoResultData
import com.eyougame.gp.bean.UpGradeResultData
import com.eyougame.gp.bean.checkIllegalCharacterResultData
import com.eyougame.gp.bean.receiveEmailCodeResultData
import com.eyougame.gp.network.MoshiHelper
import com.eyougame.gp.network.graphUrl
import com.eyougame.gp.network.serverUrl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException

/**
 * A single client is shared by all calls, so its connection pool and threads are reused.
 */
private val client = OkHttpClient()

/**
 * The server calls of the SDK. Each posts its params form-encoded to the platform server and reads
 * the JSON answer into its bean; a non-2xx answer or unreadable JSON throws.
 */
class ViRepository {

    suspend fun eyouLogin(params: Map<String, String>): EyouLoginResultData = post("user/login", params)

    suspend fun googleLogin(params: Map<String, String>): GoogleLoginResultData = post("user/google_login", params)

    /** Asks the Graph which ids the token's user has in the business's apps. */
    suspend fun getFBIdForBusiness(token: String): FBIdForBusinessResultData {
        // The path is appended directly, so graphUrl must end with a slash; while graphUrl is
        // still empty, "me/ids_for_business" is no valid URL and toHttpUrl throws
        // IllegalArgumentException.
        val url = (graphUrl + "me/ids_for_business").toHttpUrl().newBuilder()
            .addQueryParameter("access_token", token).build()
        // A plain GET; the token travels in the query string.
        return call(Request.Builder().url(url).build())
    }

    suspend fun fbLogin(params: Map<String, String>): FBLoginResultData = post("user/fb_login", params)

    suspend fun uploadFBUserInfo(params: Map<String, String>) {
        // The answer is decoded as Any (a plain map or list) and thrown away; only a failure
        // reaches the caller.
        call<Any>(postRequest("user/fb_info", params))
    }

    suspend fun registerForEyou(params: Map<String, String>): EyouRegResultData = post("user/register", params)

    suspend fun forgetPwd(params: Map<String, String>): EyouForgetPwdResultData = post("user/forget_pwd", params)

    suspend fun getActiveInfo(params: Map<String, String>): GetServiceResultData = post("game/active_info", params)

    suspend fun upGrade(params: Map<String, String>): UpGradeResultData = post("game/upgrade", params)

    suspend fun getGoogleOrder(params: Map<String, String>): GoogleOrderResultData = post("pay/google/order", params)

    suspend fun getGoogleCallBack(params: Map<String, String>): GoogleCallbackResultData =
        post("pay/google/callback", params)

    suspend fun getFBLikeList(params: Map<String, String>): FBLikeListResultData = post("fb/like", params)

    suspend fun getFBInviteList(params: Map<String, String>): FBInviteListResultData = post("fb/invite", params)

    suspend fun getFBShare(params: Map<String, String>): FBShareResultData = post("fb/share", params)

    suspend fun receiveEmailCode(params: Map<String, String>): receiveEmailCodeResultData =
        post("realname/email_code", params)

    suspend fun checkIllegalCharacter(params: Map<String, String>): checkIllegalCharacterResultData =
        post("realname/check_character", params)

    suspend fun checkPlayerCommit(params: Map<String, String>): CheckViPlayerCommitResultData =
        post("realname/commit_status", params)

    suspend fun regPlayerInfo(params: Map<String, String>): RegPlayerInfoResultData = post("realname/submit", params)

    suspend fun getElveNixInfo(params: Map<String, String>): ElveNixInfoResultData = post("elvenix/info", params)

    suspend fun getElveNixAction(params: Map<String, String>): ElveNixActionResultData = post("elvenix/action", params)

    // reified lets call see T::class.java, which is why call has to be inline as well.
    private suspend inline fun <reified T : Any> post(path: String, params: Map<String, String>): T =
        call(postRequest(path, params))

    private fun postRequest(path: String, params: Map<String, String>): Request {
        // Pairs are added in the map's iteration order; an empty map still posts an empty form.
        val body = FormBody.Builder().apply { params.forEach { (key, value) -> add(key, value) } }.build()
        // Plain concatenation: serverUrl must end with a slash, and an empty serverUrl makes url()
        // throw IllegalArgumentException.
        return Request.Builder().url(serverUrl + path).post(body).build()
    }

    // execute blocks until the answer arrives, so it runs on the IO dispatcher and not on the
    // caller's thread.
    private suspend inline fun <reified T : Any> call(request: Request): T = withContext(Dispatchers.IO) {
        // use closes the response and its body on every path, including the throws below.
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code} for ${request.url}")
            // A JSON null decodes to null and becomes the IOException below; JSON that does not
            // fit T makes Moshi throw.
            MoshiHelper.moshi.adapter(T::class.java).fromJson(response.body!!.string())
                ?: throw IOException("empty answer from ${request.url}")
        }
    }
}
