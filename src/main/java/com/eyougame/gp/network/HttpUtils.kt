package com.eyougame.gp.network

import android.app.Activity
import com.eyougame.gp.utils.LogUtil
import com.eyougame.gp.widget.ViLoadingView
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The platform server's address, set by BaseApplication from the "server_url" meta-data. */
var serverUrl = ""

/** The Graph address, set by BaseApplication from the "graph_url" meta-data. */
var graphUrl = ""

/**
 * One request: onStart runs off the main thread and does the call, then onResult runs on the main
 * thread; if onStart throws, onError runs on the main thread instead.
 */
interface OnResponseListener {
    suspend fun onStart()
    fun onResult()
    fun onError()
}

private var scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

/** Cancels every request in flight; later requests get a new scope. */
fun cancelScope() {
    scope.cancel()
}

object HttpUtils {
    /**
     * Runs the listener's request. With show = true a loading view covers the activity until the
     * request ends.
     */
    fun doRequest(activity: Activity, listener: OnResponseListener, show: Boolean) {
        if (!scope.isActive) scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
        val loadingView = if (show) ViLoadingView(activity).apply { show() } else null
        scope.launch {
            val ok = try {
                withContext(Dispatchers.IO) { listener.onStart() }
                true
            } catch (e: CancellationException) {
                loadingView?.dismiss()
                throw e
            } catch (e: Exception) {
                LogUtil.d("request failed: $e")
                false
            }
            loadingView?.dismiss()
            if (ok) listener.onResult() else listener.onError()
        }
    }
}
