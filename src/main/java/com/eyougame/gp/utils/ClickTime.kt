package com.eyougame.gp.utils

import android.view.View
import java.util.WeakHashMap

/** The last accepted click time of each view, kept only while the view lives. */
private val clickTimes = WeakHashMap<View, Long>()

/** The time of this view's last accepted click, 0 before the first. */
var View.lastClickTime: Long
    get() = clickTimes[this] ?: 0L
    set(value) {
        clickTimes[this] = value
    }

@JvmName("getLastClickTimeOf")
fun View.getLastClickTime(): Long = lastClickTime

@JvmName("setLastClickTimeOf")
fun View.setLastClickTime(time: Long) {
    lastClickTime = time
}

@JvmName("lastClickTimeOf")
fun getLastClickTime(view: View): Long = view.lastClickTime

@JvmName("putLastClickTime")
fun setLastClickTime(view: View, time: Long) {
    view.lastClickTime = time
}
