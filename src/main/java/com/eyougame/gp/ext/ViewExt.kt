/*
 * Hide a view (GONE, so it takes no layout space) or show it; Java calls these as goneView and
 * visibleView.
 */
package com.eyougame.gp.ext

import android.view.View

fun View.gone() {
    visibility = View.GONE
}

fun View.visible() {
    visibility = View.VISIBLE
}

@JvmName("goneView")
fun gone(view: View) = view.gone()

@JvmName("visibleView")
fun visible(view: View) = view.visible()
