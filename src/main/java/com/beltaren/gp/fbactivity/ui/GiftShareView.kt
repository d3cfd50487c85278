/*
 * Shows a share-gift card with an image, an explanation and a share button whose look depends on a
 * send status from the server. Construction inflates the layout, finds the views and sends a first
 * request with this view as the ShareCallback. onResult stores the explanation, link, status and
 * image and restyles the button. A successful Facebook share runs shareSuccessCallback. That
 * callback may lower a stored "quantity", marks the share as done and sends a second request.
 * onCancel then uses hasShareSuccess to choose between a toast and the sent style.
 */
package com.beltaren.gp.fbactivity.ui

import android.app.Activity
import android.view.ViewGroup
import android.widget.Button
import android.widget.Checkable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.eyougame.gamesdklib.R
import com.eyougame.gp.ext.gone
import com.eyougame.gp.ext.toastShort
import com.eyougame.gp.ext.visible
import com.eyougame.gp.facebook.FacebookManager
import com.eyougame.gp.facebook.OnFacebookShareListener
import com.eyougame.gp.utils.ImageLoaderUtils
import com.eyougame.gp.utils.SpUtils
import com.eyougame.gp.utils.StringUtils
import com.eyougame.gp.utils.lastClickTime
import facebook.callback.ShareCallback
import app.facebook.FacebookRequests
import app.facebook.ShareLauncher
import app.gift.dialog.ExplainDialog

class GiftShareView(private val activity: Activity,private var serverId: String,private var roleId: String,
    private var sdkUid: String,private var cText: String) : LinearLayout(activity),ShareCallback {
    private var mShareImgView: ImageView
    private var mExplainTextView: TextView
    private var mShareButton: Button
    /**
     * Set only when onResult reports status "1". While true, shareSuccessCallback leaves the
     * stored quantity alone.
     */
    private var hadSend = false
    /**
     * Becomes true after a successful share. It is passed to the requests and decides which branch
     * onCancel takes.
     */
    private var hasShareSuccess = false
    private var presenter: ShareLauncher = FacebookRequests()
    private var fbLink: String = ""
    private var explain: String = ""
    /**
     * Raw send status from the last onResult. It is empty until the first result arrives.
     */
    private var status: String = ""
    private var shareImg: String = ""

    private var loadingLayout : RelativeLayout
    private var showDataLayout : LinearLayout


    init {
        val view = activity.layoutInflater.inflate(R.layout.share_gift_view, null)
        // The inflated view must be added before the findViewById calls below, because those calls
        // search this layout's children.
        addView(view, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        loadingLayout = view.findViewById(R.id.loading_ll)
        showDataLayout = view.findViewById(R.id.show_data_ll)
        mExplainTextView = findViewById(R.id.tv_explain)
        mShareButton = findViewById(R.id.btn_share_gift)
        mShareImgView = findViewById(R.id.iv_share_gift)
        // The request is sent before the click listeners exist, so a click can come before fbLink
        // and explain are filled.
        loadData()
        initListener()
    }

    private fun loadData() {
        // The first load passes "" and the current hasShareSuccess, which is false at
        // construction.
        presenter.shareWithCallback(activity, serverId, roleId, sdkUid,"", hasShareSuccess, cText, this)
    }

    //分享成功回调
    private val shareSuccessCallback = {
        if (!hadSend) {
            // Reads the stored "quantity" (-1 when absent) and writes it back one lower, so 3
            // becomes 2. Afterwards the request is repeated with "1" and true instead of "" and
            // false.
            val quantity = SpUtils.getSpValue(activity, "quantity", -1) as Int - 1
            SpUtils.putSpValue(activity, "quantity", quantity)
        }
        hasShareSuccess = true
        presenter.shareWithCallback(activity, serverId, roleId, sdkUid,"1", true, cText, this)
    }

    private fun initListener() {
        // Clicks within 800 ms of the previous one are ignored
        mExplainTextView.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - mExplainTextView.lastClickTime > 800 || mExplainTextView is Checkable) {
                mExplainTextView.lastClickTime = currentTimeMillis
                ExplainDialog(activity, explain)
            }
        }

        mShareButton.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // The same 800 ms guard as the explain text: a click counts only if more than 800 ms
            // have passed since the last accepted one.
            if (currentTimeMillis - mShareButton.lastClickTime > 800 || mShareButton is Checkable) {
                mShareButton.lastClickTime = currentTimeMillis
                // Shares the fbLink from the last onResult.
                FacebookManager.shareFacebook(activity, fbLink, object : OnFacebookShareListener {
                    override fun onSuccess() {
                        // shareSuccessCallback is assigned after the init block runs. That is fine
                        // here, since this listener only fires on a click after construction.
                        shareSuccessCallback.invoke()
                    }

                    override fun onError(error: String) {
                        // Error and cancel only show a toast and change no state, so a later click
                        // can try again.
                        toastShort(activity, activity.getString(R.string.facebook_activity_error))
                    }

                    override fun onCancel() {
                        toastShort(activity, activity.getString(R.string.facebook_activity_cancel))
                    }
                })
            }
        }
    }

    override fun onStart() {
        // Shows the loading layout and hides the data layout.
        loadingLayout.visible()
        showDataLayout.gone()
    }

    override fun onFailure() {
        loadingLayout.gone()
        // Reverses what onStart did.
        showDataLayout.visible()
    }

    override fun onResult(explain: String, fbLink: String, isSend: String, sharepic: String) {
        this.explain = explain
        this.fbLink = fbLink
        this.status = isSend
        shareImg = sharepic
        // The share image is reloaded on every result, including the one after a successful share.
        ImageLoaderUtils.loadImage(activity, shareImg, mShareImgView)
        // Empty or null status hides the button. "0" shows the send style and "1" shows the sent
        // style and sets hadSend. Any other value only makes the button visible and keeps its
        // previous style.
        when {
            StringUtils.isNullOrEmpty(status) -> mShareButton.gone()
            status == "0" -> {
                mShareButton.visible()
                mShareButton.setBackgroundResource(R.drawable.pic_gift_send_btn)
                mShareButton.text = activity.getText(R.string.share_gift_send)
            }
            status == "1" -> {
                mShareButton.visible()
                hadSend = true
                mShareButton.setBackgroundResource(R.drawable.pic_gift_sended_btn)
                mShareButton.text = activity.getText(R.string.share_gift_hadsend)
            }
            else -> mShareButton.visible()
        }
    }

    override fun onCancel() {
        // Without a successful share this only shows a toast. After one, the button switches to
        // the sent style without setting hadSend.
        if (!hasShareSuccess) {
            toastShort(activity, R.string.has_no_share_event)
        } else {
            mShareButton.setBackgroundResource(R.drawable.pic_gift_sended_btn)
            mShareButton.text = activity.getText(R.string.share_gift_hadsend)
        }
    }

    override fun onSuccess(code: String, msg: String) {
        // Only the message is shown, unlike the like view, which puts the code in front of it.
        toastShort(activity, msg)
    }
}
