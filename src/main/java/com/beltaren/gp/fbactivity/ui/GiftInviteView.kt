/*
 * Shows a Facebook friend-invite panel. It asks a ShareLauncher for the invite list, passing
 * itself as the InviteCallback, and fills a RecyclerView, a progress bar and the count text from
 * the reply. Tapping a row starts a Facebook invite. On success the recipient ids go back through
 * loadInvites with inviteStarted set, and the next onInviteListLoaded treats the reply as a
 * report, may lower the saved quantity and reloads the list. The two flags, plus the activeId and
 * invitelang kept from the last list load, are the state these steps share.
 */
package com.beltaren.gp.fbactivity.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import facebook.adapter.InviteAdapter
import facebook.callback.InviteCallback
import app.facebook.FacebookRequests
import app.facebook.ShareLauncher
import com.eyougame.gamesdklib.R
import com.eyougame.gp.bean.FBInviteItem
import com.eyougame.gp.ext.gone
import com.eyougame.gp.ext.toastShort
import com.eyougame.gp.ext.visible
import com.eyougame.gp.facebook.FacebookManager
import com.eyougame.gp.facebook.OnFacebookInviteListener
import com.eyougame.gp.utils.LogUtil
import com.eyougame.gp.utils.SpUtils

class GiftInviteView(
    activity: Activity,
    serverId: String,
    roleId: String,
    sdkUid: String,
    cText: String
) : LinearLayout(activity), InviteCallback {

    private val presenter: ShareLauncher = FacebookRequests()
    private val adapter = InviteAdapter()
    private var activeId: String = ""
    private var invitelang: String = ""
    /**
     * Public, like activity, so DebouncedClickListener can pass it to ExplainDialog; it stays
     * empty until the first list load.
     */
    var explain: String = ""

    val activity: Activity
    private var roleId: String
    private var sdkUid: String
    private var serverId: String
    private var contentText: String

    /**
     * Both flags only ever go from false to true, so only the first successful invite in this
     * view's life takes the report branch.
     */
    private var inviteStarted = false
    private var inviteFinished = false


    private lateinit var inviteRv: RecyclerView
    private lateinit var loadingLayout: RelativeLayout
    private lateinit var showDataLayout: LinearLayout
    private lateinit var explainTx: TextView
    private lateinit var progressBar: ProgressBar
    private lateinit var tvInviteFriends: TextView

    init {
        this.activity = activity
        this.roleId = roleId
        this.sdkUid = sdkUid
        this.serverId = serverId
        this.contentText = cText
        // initViews must run first, because initRvContent and initListener use the views it binds.
        initViews()
        initRvContent()
        initListener()
    }


    private fun initViews() {
        // ============= 初始化 View =============
        val view = activity.layoutInflater.inflate(R.layout.invite_gift_view, null)
        addView(view, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))

        inviteRv = view.findViewById(R.id.rv_invite)
        loadingLayout = view.findViewById(R.id.loading_ll)
        showDataLayout = view.findViewById(R.id.show_data_ll)
        explainTx = view.findViewById(R.id.tv_explain)
        progressBar = view.findViewById(R.id.pgb_loading)
        tvInviteFriends = view.findViewById(R.id.tv_invite_friends)
    }

    private fun initRvContent() {
        inviteRv.layoutManager = LinearLayoutManager(activity)
        inviteRv.adapter = adapter

        // The first request passes empty recipients and an empty activeId, because no list has
        // been loaded yet.
        loadInvites("", activeId)
    }

    private fun initListener() {
        explainTx.setOnClickListener(DebouncedClickListener(explainTx, 800L, this))
        adapter.setOnItemClickListener { _, _, position ->
            FacebookManager.inviteFacebook(activity, invitelang, object : OnFacebookInviteListener {
                override fun onSuccess(requestId: String?, requestRecipients: List<String>?) {
                    LogUtil.d("FacebookInviteActivity onSuccess")
                    LogUtil.d("FacebookInviteActivity requestRecipients:$requestRecipients")
                    // Without a request id or any recipient nothing is reported.
                    if (requestId == null || requestRecipients.isNullOrEmpty()) return
                    val buffer = StringBuffer()
                    for (recipient in requestRecipients) {
                        buffer.append(recipient)
                        buffer.append("|")
                    }
                    // Drops the trailing separator, so [a, b] builds a|b| and becomes a|b; the
                    // guard above ensures at least one recipient.
                    buffer.deleteCharAt(buffer.length - 1)
                    LogUtil.d("FacebookInviteActivity buffer:$buffer")
                    // Set before loadInvites because that call forwards the flag to shareInvite,
                    // so the reply is handled as an invite report.
                    inviteStarted = true
                    loadInvites(buffer.toString(), activeId)
                }

                override fun onError(error: String) {
                    activity.toastShort(error)
                    LogUtil.d("FacebookInviteActivity onError:$error")
                }

                override fun onCancel() {
                    LogUtil.d("FacebookInviteActivity onCancel")
                }
            })

        }
    }

    private fun loadInvites(to: String, activeId: String) {
        presenter.shareInvite(
            activity,
            serverId,
            roleId,
            sdkUid,
            inviteStarted,
            to,
            activeId,
            contentText,
            this
        )
    }

    override fun onStart() {
        loadingLayout.visible()
        showDataLayout.gone()
    }

    override fun onFailure() {
        loadingLayout.gone()
        showDataLayout.visible()
    }

    @SuppressLint("SetTextI18n")
    override fun onInviteListLoaded(
        activeId: String,
        invitelang: String,
        maxinvitenum: String,
        invitenum: String,
        explain: String,
        data: MutableList<FBInviteItem>,
    ) {
        if (inviteStarted && !inviteFinished) {
            inviteFinished = true
            val maxInviteNum = maxinvitenum.toInt()
            val inviteNum = invitenum.toInt()
            // 邀请人数达到上限时，保存的 quantity 减一
            if (inviteNum >= maxInviteNum) {
                // With quantity stored as 3 and invitenum 5 of maxinvitenum 5, this saves 2; when
                // no quantity is stored, the default -1 makes it -2.
                var num = (SpUtils.getSpValue(activity, "quantity", -1) as Int) - 1
                SpUtils.putSpValue(activity, "quantity", num)
            }
            LogUtil.d("保存成功")
            // Reloads with the activeId field from the last list load; inviteFinished is now true,
            // so that reply takes the else branch and refreshes the view.
            loadInvites("", this.activeId);

        } else {
            // activeId goes into later reloads, and invitelang goes into the Facebook invite that
            // a row tap starts.
            this.activeId = activeId
            this.invitelang = invitelang
            // For invitenum 2 and maxinvitenum 5, the bar shows 2 of 5 and (2/5) sits between the
            // two string resources.
            progressBar.max = maxinvitenum.toInt()
            progressBar.progress = invitenum.toInt()
            val text =
                activity.getString(R.string.invite_text) + "($invitenum/$maxinvitenum)" + activity.getString(
                    R.string.invite_friend_text
                )
            tvInviteFriends.text = text
            this.explain = explain
            adapter.setNewInstance(data)
        }
    }

    override fun onComplete() {
        // The invited message appears only while a report is pending, started but not yet
        // finished; every other completion shows the no-event message.
        if (inviteStarted && !inviteFinished) {
            activity.toastShort(R.string.friend_has_been_invited)
        } else {
            activity.toastShort(R.string.has_no_invite_friend_event)
        }
    }

    override fun onError(code: String, error: String) {
        activity.toastShort(code + error)
    }

}
