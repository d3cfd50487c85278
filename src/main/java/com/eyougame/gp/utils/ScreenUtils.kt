package com.eyougame.gp.utils

import android.content.Context
import android.content.res.Configuration

object ScreenUtils {
    /** True in landscape, where the dialogs use their _lands layouts. */
    fun isScreenChange(context: Context): Boolean =
        context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
}
