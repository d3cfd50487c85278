// Stand-in for the game platform's server and Facebook's Graph (not rebuilt): a small HTTP server on
// 127.0.0.1 that keeps users, orders and role state in memory and computes each answer from the request,
// with the codes the SDK handles; the real-name code it mails is printed, as the mail the player reads.
// Its flags are public vars that a test or run may set. The standalone main needs android-all on the
// class path (org.json, android.util.Base64 of the shared AES).
package stub.platform

import com.eyougame.gp.utils.AESEncode
import com.eyougame.gp.utils.MD5Utils
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import java.net.InetSocketAddress
import java.net.URLDecoder

object PlatformServer {
    class User(val name: String, val password: String, val email: String, val uid: String)
    class Order(val id: String, val uid: String, val roleId: String, val sku: String, val amount: String) {
        var verified = false
    }
    class ElveNix(
        var isPurchasable: String = "1", var purchaseStatus: String = "0", var refundStatus: String = "0",
        var giftPackStatus: String = "0", var googleOrderId: String = "",
    )

    // ---- flags a test or run may set ----
    /** Upgrade answer: "none", "optional" or "forced". */
    var upgrade = "none"
    var upgradeDesc = "A new version is available."
    /** The active-info flags of every role; INFO_COMMIT is worked out per role from the real-name state. */
    val activeFlags = mutableMapOf(
        "share" to "1", "invite" to "1", "like" to "1", "rate_flag" to "1", "payment_flag" to "1",
        "fb_flag" to "1", "show_bbs" to "0", "fb_group_flag" to "0", "IS_FORMAL" to "1", "INFO_FLAG" to "1",
    )
    var shareActive = true
    var inviteActive = true
    var inviteMax = 10
    /** Invite tiers: friends needed for each pack. */
    val inviteTargets = mutableListOf(1, 5, 10)
    val likeTitles = mutableListOf("Like our page")
    /** The Facebook app the Graph stand-in reports ids for. */
    var fbAppId = "100000000000001"
    /** User ids whose purchases are refused with 466. */
    val blacklist = mutableSetOf<String>()
    /** isPurchasable of a role's ElveNix offer when first asked. */
    var elveNixPurchasable = "1"
    /** A code every login answers with instead of its own (a fault on the server's side), or null. */
    var loginFault: String? = null

    // ---- state ----
    val users = mutableMapOf<String, User>()
    val orders = mutableMapOf<String, Order>()
    val fbUsers = mutableMapOf<String, Map<String, String>>()
    val likedRoles = mutableSetOf<String>()
    val sharePackRoles = mutableSetOf<String>()
    val invitedFriends = mutableMapOf<String, MutableSet<String>>()
    val emailCodes = mutableMapOf<String, String>()
    val realNameRoles = mutableMapOf<String, Map<String, String>>()
    val elveNix = mutableMapOf<String, ElveNix>()
    private var nextUid = 100001
    private var nextOrder = 1

    private var server: HttpServer? = null
    var port = 18931
        private set

    @Synchronized
    fun start(port: Int = 18931) {
        if (server != null) return
        this.port = port
        val httpServer = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        httpServer.createContext("/") { exchange -> handle(exchange) }
        httpServer.start()
        server = httpServer
    }

    @Synchronized
    fun stop() {
        server?.stop(0)
        server = null
    }

    @JvmStatic
    fun main(args: Array<String>) {
        start(args.firstOrNull()?.toInt() ?: 18931)
        println("PlatformServer on http://127.0.0.1:$port/")
    }

    private fun handle(exchange: HttpExchange) {
        val query = exchange.requestURI.rawQuery.orEmpty()
        val p = form(if (exchange.requestMethod == "POST") exchange.requestBody.readBytes().decodeToString() else query)
        val answer = synchronized(this) {
            when (exchange.requestURI.path) {
                "/user/login" -> login(p)
                "/user/register" -> register(p)
                "/user/forget_pwd" -> forgetPwd(p)
                "/user/google_login" -> googleLogin(p)
                "/user/fb_login" -> fbLogin(p)
                "/user/fb_info" -> fbInfo(p)
                "/graph/me/ids_for_business" -> idsForBusiness(p)
                "/game/active_info" -> activeInfo(p)
                "/game/upgrade" -> upgrade(p)
                "/pay/google/order" -> order(p)
                "/pay/google/callback" -> verify(p)
                "/fb/like" -> like(p)
                "/fb/share" -> share(p)
                "/fb/invite" -> invite(p)
                "/realname/email_code" -> emailCode(p)
                "/realname/check_character" -> checkCharacter(p)
                "/realname/commit_status" -> commitStatus(p)
                "/realname/submit" -> submit(p)
                "/elvenix/info" -> elveNixInfo(p)
                "/elvenix/action" -> elveNixAction(p)
                else -> null
            }
        }
        val bytes = (answer ?: JSONObject(mapOf("error" to "not found"))).toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(if (answer == null) 404 else 200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun form(s: String): Map<String, String> = s.split("&").filter { it.isNotEmpty() }.associate {
        val (k, v) = (it.split("=", limit = 2) + "").take(2)
        URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
    }

    private fun json(vararg pairs: Pair<String, Any?>) = JSONObject(mapOf(*pairs))
    private fun fail(code: String, message: String) = json("status" to "0", "code" to code, "msg" to message, "message" to message)
    private fun ok(vararg pairs: Pair<String, Any?>) = json("status" to "1", "code" to "100", *pairs)
    private fun isEmail(s: String) = Regex("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+").matches(s)
    private fun Map<String, String>.v(key: String) = this[key].orEmpty()

    // ---- accounts ----
    private fun register(p: Map<String, String>): JSONObject {
        val name = p.v("Username"); val password = p.v("Password"); val email = p.v("Email")
        return when {
            !Regex("[A-Za-z0-9_]{4,20}").matches(name) -> fail("101", "bad username")
            password.length !in 6..20 -> fail("103", "bad password")
            email.isNotEmpty() && !isEmail(email) -> fail("105", "bad email")
            name in users -> fail("401", "username exists")
            email.isNotEmpty() && users.values.any { it.email == email } -> fail("402", "email used")
            else -> {
                val user = User(name, password, email, (nextUid++).toString())
                users[name] = user
                ok("uid" to user.uid)
            }
        }
    }

    private fun login(p: Map<String, String>): JSONObject {
        loginFault?.let { return fail(it, "login fault") }
        val user = users[p.v("Username")] ?: return fail("201", "unknown user")
        val password = runCatching { AESEncode().decrypt(p.v("Password")) }.getOrNull()
            ?: return fail("103", "bad password")
        return if (password == user.password) ok("sdkuid" to user.uid) else fail("202", "wrong password")
    }

    private fun forgetPwd(p: Map<String, String>): JSONObject {
        val user = users[p.v("username")] ?: return fail("303", "unknown user")
        return when {
            user.email.isEmpty() -> fail("304", "no email bound")
            user.email != p.v("email") -> fail("307", "email does not match")
            else -> ok()
        }
    }

    private fun googleLogin(p: Map<String, String>): JSONObject {
        val accId = p.v("userid")
        val sign = MD5Utils.md5Sign(AESEncode().encrypt(accId + p.v("gameid") + p.v("time")).trim())
        return when {
            accId.isEmpty() -> json("status" to "0", "msg" to "no account id")
            sign != p.v("sign") -> json("status" to "0", "msg" to "sign error")
            else -> json("status" to "1", "uid" to "g_$accId")
        }
    }

    /** The Graph stand-in: one id per token, in the app [fbAppId]. */
    private fun idsForBusiness(p: Map<String, String>): JSONObject? {
        val token = p.v("access_token")
        // An empty or missing token gets this server's 404 body {"error":"not found"}, whereas the
        // real Graph API answers a missing access token with an OAuth error object.
        if (token.isEmpty()) return null
        // Any non-empty token gets an id here, valid or not: "10" followed by the token's hash
        // code read as unsigned, so one token text always maps to the same id. The real Graph API
        // checks the token first and returns the user's app-scoped ids.
        val id = "10" + Integer.toUnsignedString(token.hashCode())
        return json("data" to listOf(mapOf("id" to id, "app" to mapOf("id" to fbAppId))))
    }

    private fun fbLogin(p: Map<String, String>): JSONObject {
        val fbId = p.v("fb_id_0")
        return if (fbId.isEmpty()) json("status" to "0", "msg" to "no facebook id")
        else json("status" to "2", "uid" to "fb_$fbId")
    }

    private fun fbInfo(p: Map<String, String>): JSONObject {
        fbUsers[p.v("id")] = p - "Client_secret"
        return ok()
    }

    // ---- game ----
    private fun activeInfo(p: Map<String, String>): JSONObject {
        if (p.v("uid").isEmpty() || p.v("roleid").isEmpty()) return fail("101", "uid or roleid missing")
        val commit = if (p.v("roleid") in realNameRoles) "1" else "0"
        return json("status" to "1", "INFO_COMMIT" to commit, *activeFlags.toList().toTypedArray())
    }

    private fun upgrade(p: Map<String, String>) = json(
        "status" to "1", "code" to "100", "switch" to if (upgrade == "none") "0" else "1",
        "isUpdate" to if (upgrade == "forced") "1" else "0", "uprDesc" to upgradeDesc,
        "urlBuildid" to p.v("currentbuildid"), "isShowFloat" to "1", "isShowContact" to "1",
        "isLoginBtn" to "1", "isShowInfo" to "1",
    )

    /** order_info: AES of "k=v&..." with URL-encoded pairs. */
    private fun orderInfo(p: Map<String, String>) =
        runCatching { form(AESEncode().decrypt(p.v("order_info"))) }.getOrDefault(emptyMap())

    private fun order(p: Map<String, String>): JSONObject {
        val o = orderInfo(p)
        if (listOf("user_id", "server_id", "role_id", "cp_order_id", "sku", "amount").any { o.v(it).isEmpty() })
            return fail("101", "order parameters missing")
        val order = Order("EY%08d".format(nextOrder++), o.v("user_id"), o.v("role_id"), o.v("sku"), o.v("amount"))
        orders[order.id] = order
        return ok("data" to mapOf("eyOrderId" to order.id, "sku" to order.sku, "amount" to order.amount))
    }

    private fun verify(p: Map<String, String>): JSONObject {
        val order = orders[orderInfo(p).v("ey_order_id")] ?: return fail("404", "unknown order")
        return when {
            order.uid in blacklist -> fail("466", "blacklisted")
            order.verified -> fail("409", "order already credited")
            else -> {
                order.verified = true
                elveNix[order.roleId]?.takeIf { it.purchaseStatus == "0" }?.apply {
                    purchaseStatus = "1"; refundStatus = "1"; giftPackStatus = "1"; googleOrderId = order.id
                }
                ok()
            }
        }
    }

    // ---- Facebook gifts ----
    private fun like(p: Map<String, String>): JSONObject {
        if (p.v("roleid").isEmpty()) return fail("101", "roleid missing")
        val complete = if (p.v("roleid") in likedRoles) "1" else "0"
        val items = likeTitles.map { mapOf("logo" to "", "title" to it, "content" to "Like the page for a pack", "complete" to complete) }
        return json("status" to "2", "code" to "100", "explain" to "Like our page to earn packs.",
            "likelink" to "http://127.0.0.1:$port/fb/page", "data" to items)
    }

    private fun share(p: Map<String, String>): JSONObject {
        val role = p.v("roleid")
        if (role.isEmpty()) return fail("101", "roleid missing")
        if (!shareActive) return json("status" to "1", "code" to "100")
        if (p.v("sendpack").isNotEmpty()) sharePackRoles += role
        return json("status" to "2", "code" to "100", "shareExplain" to "Share to earn a pack.",
            "sharelink" to "http://127.0.0.1:$port/fb/page", "isend" to if (role in sharePackRoles) "1" else "0", "sharepic" to "")
    }

    private fun invite(p: Map<String, String>): JSONObject {
        val role = p.v("roleid")
        if (role.isEmpty()) return fail("101", "roleid missing")
        if (!inviteActive) return json("status" to "1", "code" to "100")
        val friends = invitedFriends.getOrPut(role) { mutableSetOf() }
        if (p.v("saveinvite") == "1") {
            if (p.v("activeid") != "1") return fail("104", "unknown invite event")
            friends += p.v("invitefbid").split("|").filter { it.isNotEmpty() }
        }
        val count = minOf(friends.size, inviteMax)
        val items = inviteTargets.map {
            mapOf("targetlogo" to "", "targetnum" to "$it", "packcomtent" to "Pack for $it friends",
                "complete" to if (count >= it) "1" else "0")
        }
        return json("status" to "2", "code" to "100", "id" to "1", "invitelang" to "Come and play!",
            "maxinvitenum" to "$inviteMax", "invitenum" to "$count", "explain" to "Invite friends to earn packs.", "data" to items)
    }

    // ---- real name ----
    private fun emailCode(p: Map<String, String>): JSONObject {
        val email = p.v("email")
        if (!isEmail(email)) return fail("105", "bad email")
        val code = (100000 + (email.hashCode() and 0x7fffffff) % 900000).toString()
        emailCodes[email] = code
        println("mail to $email: code $code")
        return ok("data" to emptyMap<String, String>())
    }

    private fun checkCharacter(p: Map<String, String>): JSONObject {
        val s = p.v("str")
        if (s.isEmpty()) return fail("101", "empty text")
        val illegal = s.any { it in "<>\"'%;&\\/{}" }
        return ok("data" to mapOf("isContainIllegalCharacter" to if (illegal) "1" else "0"))
    }

    private fun commitStatus(p: Map<String, String>): JSONObject {
        val role = p.v("role_id")
        if (role.isEmpty()) return fail("101", "role_id missing")
        return ok("data" to mapOf("commitStatus" to if (role in realNameRoles) "1" else "0"))
    }

    private fun submit(p: Map<String, String>): JSONObject {
        val role = p.v("role_id")
        return when {
            listOf("role_id", "real_name", "phone_number", "identity_card", "email", "birth_date").any { p.v(it).isEmpty() } ->
                fail("101", "information missing")
            p.v("email") !in emailCodes -> fail("106", "email not verified")
            p.v("email_code") != emailCodes[p.v("email")] -> fail("107", "The verification code is wrong.")
            role in realNameRoles -> fail("409", "information already submitted")
            else -> {
                realNameRoles[role] = p
                ok()
            }
        }
    }

    // ---- ElveNix (free purchase) ----
    private fun payload(p: Map<String, String>) =
        runCatching { JSONObject(AESEncode().decrypt(p.v("payload"))) }.getOrNull()

    private fun elveNixInfo(p: Map<String, String>): JSONObject {
        val q = payload(p)
        val role = q?.optString("role_id").orEmpty()
        if (role.isEmpty()) return fail("102", "role_id missing")
        if (q?.optString("sku").isNullOrEmpty()) return fail("102", "sku missing")
        val e = elveNix.getOrPut(role) { ElveNix(isPurchasable = elveNixPurchasable) }
        return ok("data" to mapOf("bannerUrl" to "http://127.0.0.1:$port/elvenix/banner.png",
            "isPurchasable" to e.isPurchasable, "purchaseStatus" to e.purchaseStatus, "refundStatus" to e.refundStatus,
            "giftPackStatus" to e.giftPackStatus, "googleOrderId" to e.googleOrderId))
    }

    /** action "1": refund, "2": gift back; each only once, and each closes the other. */
    private fun elveNixAction(p: Map<String, String>): JSONObject {
        val q = payload(p) ?: return fail("102", "bad payload")
        val e = elveNix[q.optString("role_id")] ?: return fail("103", "no purchase")
        if (e.purchaseStatus != "1" || q.optString("google_order_id") != e.googleOrderId) return fail("103", "no purchase")
        return when {
            q.optString("action") == "1" && e.refundStatus == "1" -> ok().also { e.refundStatus = "2"; e.giftPackStatus = "0" }
            q.optString("action") == "2" && e.giftPackStatus == "1" -> ok().also { e.giftPackStatus = "2"; e.refundStatus = "0" }
            else -> fail("104", "action not available")
        }
    }
}
