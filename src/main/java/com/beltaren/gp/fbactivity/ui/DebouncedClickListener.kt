/*
 * On a click, builds an ExplainDialog from the GiftInviteView's activity and explain text. Clicks
 * within intervalMillis of the last accepted one are skipped unless target is Checkable, and that
 * time is kept on target, not on the clicked view.
 */
package com.beltaren.gp.fbactivity.ui

import android.view.View
import android.widget.Checkable
import android.widget.TextView
import app.gift.dialog.ExplainDialog
import com.eyougame.gp.utils.lastClickTime

class DebouncedClickListener(
    private val target: TextView,
    private val intervalMillis: Long,
    private val invite: GiftInviteView
) : View.OnClickListener {
    override fun onClick(v: View) {
        val time = System.currentTimeMillis()
        //大于时间间隔   或  设置 Checkable 支持[单选框复选框]
        if (time - target.lastClickTime > intervalMillis || target is Checkable) {
            target.lastClickTime = time
            ExplainDialog(invite.activity, invite.explain)
        }
    }
}
