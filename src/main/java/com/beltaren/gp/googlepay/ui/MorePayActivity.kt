/*
 * Shows a game payment web page in a WebView inside a plain activity, with a progress bar and a
 * close button. onCreate inflates the layout, then setupWebView finds the views, configures
 * settings and clients and loads the page; initCloseListener must run after it because it uses
 * mCloseIv, which setupWebView assigns. Page starts and in-page link loads show the progress bar,
 * progress updates fill it, and page finish hides it. The Back key walks WebView history before
 * the activity closes, and onDestroy releases the WebView.
 */
package com.beltaren.gp.googlepay.ui

import android.app.Activity
import android.content.pm.ApplicationInfo
import android.graphics.Bitmap
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Checkable
import android.widget.ImageView
import android.widget.ProgressBar

import com.eyougame.gamesdklib.R
import com.eyougame.gp.ext.gone
import com.eyougame.gp.ext.toastShort
import com.eyougame.gp.ext.visible
import com.eyougame.gp.utils.LogUtil
import com.eyougame.gp.utils.getLastClickTime
import com.eyougame.gp.utils.setLastClickTime

class MorePayActivity : Activity() {

    private lateinit var mWebView: WebView
    private lateinit var mCloseIv: ImageView
    private lateinit var mWebPb: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_more_pay)
        setupWebView()
        initPlaceholder()
        initCloseListener()
    }

    fun setupWebView() {
        // getStringExtra returns null for a missing extra, and Kotlin's nullable toString() turns
        // that into the text "null" rather than throwing.
        val serverId = intent.getStringExtra("serverId").toString()
        val roleId = intent.getStringExtra("roleId").toString()
        val uid = intent.getStringExtra("sdkUid").toString()
        val cText = intent.getStringExtra("cText").toString()

        mWebView = findViewById(R.id.web)
        mCloseIv = findViewById(R.id.iv_close)
        mWebPb = findViewById(R.id.web_progress)

        // setWebContentsDebuggingEnabled is static, so this applies to every WebView in the
        // process; it is on only when the manifest marks the app debuggable.
        WebView.setWebContentsDebuggingEnabled(applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0)
        val config = mWebView.getSettings()
        config.setAllowFileAccess(true)
        config.setDomStorageEnabled(true)
        config.setDatabaseEnabled(true)
        // LOAD_NO_CACHE makes every load go to the network, so the page never comes from cache.
        config.setCacheMode(WebSettings.LOAD_NO_CACHE)
        config.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL)
        config.setUseWideViewPort(true)
        config.setLoadWithOverviewMode(true)
        config.setSupportZoom(true)
        config.setJavaScriptEnabled(true)


        mWebView.addJavascriptInterface(JsBridge(), "ncp")
        mWebView.webViewClient = object : WebViewClient() {
            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                // onReceivedError with a request also fires for failed subresources, so one page
                // load can raise several toasts.
                this@MorePayActivity.toastShort(this@MorePayActivity.getString(R.string.network_error_text))
                super.onReceivedError(view, request, error)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                mWebPb.gone()
                // Once the page is finished, automatic image loading is guaranteed to be on.
                if (!mWebView.getSettings().getLoadsImagesAutomatically()) {
                    mWebView.getSettings().setLoadsImagesAutomatically(true);
                }
                super.onPageFinished(view, url)
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                mWebPb.visible()
                super.onPageStarted(view, url, favicon)
            }

            // Returning true tells the WebView the navigation was handled here; every link loads
            // in this same view, and a null view or url throws from the !! operators.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                mWebPb.visible()
                view!!.loadUrl(url!!)
                return true
            }
        }
        mWebView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                // newProgress runs from 0 to 100 and is written straight to the bar.
                mWebPb.setProgress(newProgress)
                super.onProgressChanged(view, newProgress)
            }
        }
        // The game_id resource value becomes the last path segment of the page address.
        val gameId = resources.getString(R.string.game_id)
        val url = "https://www.pay.example/nap/${gameId}"
        LogUtil.d("morePay url:$url")
        mWebView.loadUrl(url)
    }

    fun initPlaceholder() {
    }

    fun initCloseListener() {
        // Taps closer together than 800 ms are ignored.
        mCloseIv.setOnClickListener(
            DebouncedCloseListener(
                mCloseIv,
                800,
                this
            )
        )
    }

    /**
     * 安卓点击按钮进行防抖处理
     */
    private class DebouncedCloseListener(
        private val target: View,
        private val intervalMs: Long,
        private val activity: MorePayActivity
    ) : View.OnClickListener {
        /**
         * The last accepted tap time is read per view; for example, with a last tap at 1000 ms, a
         * tap at 1500 ms (500 ms gap) is dropped and one at 1900 ms (900 ms gap) is accepted. A
         * Checkable target always passes.
         */
        override fun onClick(v: View?) {
            val nowMs = System.currentTimeMillis()
            val lastMs = getLastClickTime(target)
            // 点击间隔大于指定时间 或者 本身是 Checkable 自带防抖
            if (nowMs - lastMs > intervalMs || (target is Checkable)) {
                // The time is stored before closing, so a quick second tap sees a short gap and is
                // dropped.
                setLastClickTime(target, nowMs)
                (target as ImageView).let {
                    activity.finish()
                    activity.mWebView.reload()
                    activity.mWebView.removeAllViews()
                    activity.mWebView.destroy()
                }
            }
        }
    }


    inner class JsBridge

    /** However the activity closes, its WebView is released. */
    override fun onDestroy() {
        mWebView.destroy()
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back first pops WebView history; only with no history left does default handling close
        // the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mWebView.canGoBack()) {
                // No-cache mode is set again so the previous page is fetched fresh from the
                // network.
                mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                mWebView.goBack()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }
}
