package com.eyougame.gp.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri

object MarketTools {

    /**
     * Opens [target] (a package name or a store link) in the store app [marketPackage]; without
     * that app, the web page of the target is opened instead.
     */
    fun startMarket(activity: Activity, target: String, marketPackage: String) {
        val isLink = target.contains("://")
        val link = if (isLink) target else "market://details?id=$target"
        if (start(activity, Intent(Intent.ACTION_VIEW, Uri.parse(link)).setPackage(marketPackage))) {
            return
        }
        val webLink = if (isLink) target else "https://play.google.com/store/apps/details?id=$target"
        start(activity, Intent(Intent.ACTION_VIEW, Uri.parse(webLink)))
    }

    private fun start(activity: Activity, intent: Intent): Boolean {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return try {
            activity.startActivity(intent)
            true
        } catch (e: ActivityNotFoundException) {
            LogUtil.d("startMarket: no activity for ${intent.data}")
            false
        }
    }
}
