package com.eyougame.gp.listener

interface OnPayDialogListener {
    /** The payment ended (either way) and its dialog may close. */
    fun onclose()
}
