package com.eyougame.gp.application

import android.app.Application
import com.eyougame.gp.network.graphUrl
import com.eyougame.gp.network.serverUrl
import com.eyougame.gp.utils.SystemUtils

/**
 * The SDK's Application: reads the server addresses the network layer uses from the manifest
 * meta-data ("server_url", "graph_url").
 */
open class BaseApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        serverUrl = SystemUtils.getDataInfo(this, "server_url")
        graphUrl = SystemUtils.getDataInfo(this, "graph_url")
    }
}
