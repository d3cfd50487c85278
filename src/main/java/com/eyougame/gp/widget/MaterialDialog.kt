/*
 * Builds a plain Dialog in code: a vertical layout with the title, the message and a right-aligned
 * row holding the negative button, then the positive button. Setters write straight into these
 * views, so they work before or after show. Buttons stay hidden until bound.
 */
package com.eyougame.gp.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

/**
 * A reusable prompt with a title, a message and up to two buttons. Each setter returns the dialog
 * for chaining; a button's click runs only its listener (the listener dismisses if it wants to).
 */
class MaterialDialog(context: Context) {
    private val dialog = Dialog(context)
    private val titleView = TextView(context).apply {
        textSize = 18f
        // Keeps the view's current typeface family and only adds bold.
        setTypeface(typeface, Typeface.BOLD)
    }
    private val messageView = TextView(context).apply {
        textSize = 15f
        // These and the later padding values are raw pixels; setPadding does not scale them by
        // density.
        setPadding(0, 24, 0, 24)
    }
    private val negativeButton = Button(context).apply { visibility = View.GONE }
    private val positiveButton = Button(context).apply { visibility = View.GONE }

    init {
        val buttons = LinearLayout(context).apply {
            gravity = Gravity.END
            addView(negativeButton)
            addView(positiveButton)
        }
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(48, 40, 48, 24)
            addView(titleView)
            addView(messageView)
            addView(buttons)
        }
        // The no-title feature must be requested before setContentView, so it comes first here.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(root)
    }

    fun setTitle(title: CharSequence): MaterialDialog = apply { titleView.text = title }

    fun setMessage(message: CharSequence): MaterialDialog = apply { messageView.text = message }

    fun setCanceledOnTouchOutside(cancel: Boolean): MaterialDialog =
        apply { dialog.setCanceledOnTouchOutside(cancel) }

    fun setPositiveButton(text: CharSequence, listener: View.OnClickListener): MaterialDialog =
        apply { bind(positiveButton, text, listener) }

    fun setNegativeButton(text: CharSequence, listener: View.OnClickListener): MaterialDialog =
        apply { bind(negativeButton, text, listener) }

    fun show() {
        dialog.show()
    }

    fun dismiss() {
        dialog.dismiss()
    }

    /**
     * Binding again replaces the text and the single click listener; once shown, a button is never
     * hidden again.
     */
    private fun bind(button: Button, text: CharSequence, listener: View.OnClickListener) {
        button.text = text
        button.setOnClickListener(listener)
        button.visibility = View.VISIBLE
    }
}
