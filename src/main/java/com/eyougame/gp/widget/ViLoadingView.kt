/*
 * Wraps a Dialog that shows only a ProgressBar on a transparent window. It ignores back presses
 * and outside touches.
 */
package com.eyougame.gp.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import android.widget.ProgressBar

/**
 * A modal loading indicator: a spinner the user cannot dismiss while a request runs.
 */
class ViLoadingView(context: Context) {
    private val dialog = Dialog(context).apply {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(ProgressBar(context))
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }

    fun show() {
        // The isShowing checks turn repeated show or dismiss calls into no-ops.
        if (!dialog.isShowing) dialog.show()
    }

    fun dismiss() {
        if (dialog.isShowing) dialog.dismiss()
    }
}
