/*
 * Builds a standard AlertDialog from the values a caller sets on the nested Builder. The setters
 * only store values and return the builder for chaining. create() passes title, message and
 * buttons to AlertDialog.Builder, then applies the stored colors from an OnShowListener, once the
 * dialog's views exist.
 */
package com.eyougame.gp.widget

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.widget.TextView

/**
 * The SDK's prompt: a title, a message and up to two buttons, made through [Builder].
 */
class CommonDialog {

    /**
     * Each setter overwrites the value from any earlier call, so the last call wins; nothing is
     * checked until create().
     */
    class Builder(private val context: Context) {
        private var title: CharSequence? = null
        private var message: CharSequence? = null
        /**
         * The colors stay null unless set, and a null color leaves the platform's default in
         * place.
         */
        private var messageColor: Int? = null
        private var positiveColor: Int? = null
        private var negativeColor: Int? = null
        private var positiveText: CharSequence? = null
        private var positiveListener: DialogInterface.OnClickListener? = null
        private var negativeText: CharSequence? = null
        private var negativeListener: DialogInterface.OnClickListener? = null

        fun setTitle(title: CharSequence): Builder = apply { this.title = title }

        fun setMessage(message: CharSequence): Builder = apply { this.message = message }

        fun setMessageColor(color: Int): Builder = apply { messageColor = color }

        fun setPositiveButtonColor(color: Int): Builder = apply { positiveColor = color }

        fun setNegativeButtonColor(color: Int): Builder = apply { negativeColor = color }

        fun setPositiveButton(text: CharSequence, listener: DialogInterface.OnClickListener): Builder =
            apply {
                positiveText = text
                positiveListener = listener
            }

        /**
         * The resource text is resolved at once with the builder's context, then stored like a
         * literal.
         */
        fun setPositiveButton(textId: Int, listener: DialogInterface.OnClickListener): Builder =
            setPositiveButton(context.getString(textId), listener)

        fun setNegativeButton(text: CharSequence, listener: DialogInterface.OnClickListener): Builder =
            apply {
                negativeText = text
                negativeListener = listener
            }

        fun setNegativeButton(textId: Int, listener: DialogInterface.OnClickListener): Builder =
            setNegativeButton(context.getString(textId), listener)

        fun create(): Dialog {
            val builder = AlertDialog.Builder(context)
            title?.let { builder.setTitle(it) }
            builder.setMessage(message)
            // A button is added only when its text was set; its text and listener are always set
            // together.
            positiveText?.let { builder.setPositiveButton(it, positiveListener) }
            negativeText?.let { builder.setNegativeButton(it, negativeListener) }
            val dialog = builder.create()
            // The message and buttons exist only once the dialog shows.
            dialog.setOnShowListener {
                messageColor?.let { dialog.findViewById<TextView>(android.R.id.message)?.setTextColor(it) }
                positiveColor?.let { dialog.getButton(DialogInterface.BUTTON_POSITIVE)?.setTextColor(it) }
                negativeColor?.let { dialog.getButton(DialogInterface.BUTTON_NEGATIVE)?.setTextColor(it) }
            }
            return dialog
        }
    }
}
