/*
 * Binds each Facebook invite reward item to a row of the invite list. A row shows the item's logo,
 * its target count followed by a localized suffix, its reward text, and a button whose look
 * depends on whether the invite was sent.
 */
package facebook.adapter

import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.eyougame.gamesdklib.R
import com.eyougame.gp.bean.FBInviteItem
import com.eyougame.gp.utils.ImageLoaderUtils

/**
 * BaseQuickAdapter inflates invite_list_item for each row and calls convert every time a row is
 * bound to an item.
 */
class InviteAdapter : BaseQuickAdapter<FBInviteItem, BaseViewHolder>(R.layout.invite_list_item) {
    override fun convert(holder: BaseViewHolder, item: FBInviteItem) {
        val ivInvite = holder.getView<ImageView>(R.id.iv_invite)
        val tvPeopleCount = holder.getView<TextView>(R.id.tv_people_count)
        val tvInviteContent = holder.getView<TextView>(R.id.tv_invite_content)
        // A complete value other than "0" or "1" leaves the button's background and text as the
        // layout or the previously bound row left them.
        val btnInvite = holder.getView<TextView>(R.id.btn_invite)
        ImageLoaderUtils.loadImage(context, item.targetlogo, ivInvite)
        // Plain concatenation: a targetnum of "5" shows as "5" directly followed by the
        // invite_people_text string.
        tvPeopleCount.text = item.targetnum + context.getString(R.string.invite_people_text)
        tvInviteContent.text = item.packcomtent
        // "0" 显示发送按钮，"1" 显示已发送
        when (item.complete) {
            "0" -> {
                btnInvite.setBackgroundResource(R.drawable.pic_invite_send_btn)
                btnInvite.text = context.getText(R.string.invite_peo_send)
            }

            "1" -> {
                btnInvite.setBackgroundResource(R.drawable.pic_invite_sended_btn)
                btnInvite.text = context.getText(R.string.invite_peo_hadsend)
            }
        }
    }
}
