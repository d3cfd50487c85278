/*
 * Shows a list of like-gift items fetched for the given server, role and SDK user, and lets the
 * player open a Facebook link or read an explanation dialog. Construction inflates the layout,
 * wires the RecyclerView and fires one request through the ShareLauncher with this view as the
 * LikeCallback. The callbacks then toggle the loading and data layouts, store the explanation and
 * link, and fill the adapter. Both click handlers read the stored fbLink and explain, so they use
 * whatever the last onLikeListLoaded delivered.
 */
package com.beltaren.gp.fbactivity.ui

import android.app.Activity
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.eyougame.gamesdklib.R
import com.eyougame.gp.bean.FBLikeItem
import com.eyougame.gp.ext.gone
import com.eyougame.gp.ext.toastShort
import com.eyougame.gp.ext.visible
import com.eyougame.gp.facebook.FacebookManager
import com.eyougame.gp.utils.lastClickTime
import facebook.adapter.LikeAdapter
import facebook.callback.LikeCallback
import app.facebook.FacebookRequests
import app.facebook.ShareLauncher
import app.gift.dialog.ExplainDialog

class GiftLikeView(private val activity: Activity, private var serverId: String, private var roleId: String,
    private var sdkUid: String, private var cText: String) : LinearLayout(activity), LikeCallback {
    private lateinit var likeList: RecyclerView
    /**
     * presenter and mAdapter are declared above the init block, so they are already assigned when
     * initRvContent uses them.
     */
    private var presenter: ShareLauncher = FacebookRequests()
    private var mAdapter: LikeAdapter = LikeAdapter()
    private lateinit var likeText: TextView
    private lateinit var explainText: TextView
    /**
     * fbLink and explain keep their initial values until onLikeListLoaded replaces them.
     */
    private var fbLink = ""
    private var explain = ""
    private lateinit var loadingLayout: RelativeLayout
    private lateinit var showDataLayout: LinearLayout

    init {
        // initViews has to run first because the two later steps read the lateinit views it
        // assigns.
        initViews()
        initRvContent()
        initListener()
    }

    private fun initViews() {
        val view = activity.layoutInflater.inflate(R.layout.like_gift_view, null)
        addView(view, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        likeList = view.findViewById(R.id.rv_like)
        loadingLayout = view.findViewById(R.id.loading_ll)
        showDataLayout = view.findViewById(R.id.show_data_ll)
        likeText = view.findViewById(R.id.tv_like)
        explainText = view.findViewById(R.id.tv_explain)
    }

    private fun initRvContent() {
        likeList.layoutManager = LinearLayoutManager(activity)
        // The adapter is attached before the request is sent, so onLikeListLoaded always has an
        // adapter to fill.
        likeList.adapter = mAdapter
        //请求数据
        presenter.shareLike(activity, serverId, roleId, sdkUid, cText,this)
    }

    private fun initListener() {
        // Clicks within 800 ms of the previous one are ignored
        likeText.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // Worked example: after a click at 1000 ms, a click at 1500 ms (gap 500) is dropped,
            // while one at 1900 ms (gap 900) passes and becomes the new timestamp.
            if (currentTimeMillis - likeText.lastClickTime > 800 || likeText is Checkable) {
                likeText.lastClickTime = currentTimeMillis
                FacebookManager.openFacebookApp(activity, fbLink)
            }
        }

        explainText.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - explainText.lastClickTime > 800 || explainText is Checkable) {
                explainText.lastClickTime = currentTimeMillis
                ExplainDialog(activity, explain)
            }
        }
    }

    override fun onStart() {
        loadingLayout.visible()
        showDataLayout.gone()
    }


    override fun onLikeListLoaded(
        explain: String,
        fbLink: String,
        data: List<FBLikeItem>
    ) {
        this.explain = explain
        this.fbLink = fbLink
        // The incoming list is copied into a mutable list before the adapter takes it.
        mAdapter.setNewInstance(data.toMutableList())
    }

    override fun onSuccess(code: String, msg: String) {
        // Code and message are joined with no separator, so "200" and "ok" show as "200ok".
        toastShort(activity, code + msg)
    }

    override fun onFailure() {
        // Reverses what onStart did.
        loadingLayout.gone()
        showDataLayout.visible()
    }
}
