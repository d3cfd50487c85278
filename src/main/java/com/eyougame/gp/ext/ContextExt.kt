/*
 * Short toasts for a text or a string resource, callable from Java as plain static functions.
 */
package com.eyougame.gp.ext

import android.content.Context
import android.widget.Toast

fun Context.toastShort(msg: String) {
    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
}

fun Context.toastShort(resId: Int) {
    Toast.makeText(this, resId, Toast.LENGTH_SHORT).show()
}

/**
 * JvmName gives Java the name toastShortIn, because the extensions above already compile to
 * toastShort(Context, ...) with the same JVM signatures.
 */
@JvmName("toastShortIn")
fun toastShort(context: Context, msg: String) = context.toastShort(msg)

@JvmName("toastShortIn")
fun toastShort(context: Context, resId: Int) = context.toastShort(resId)
