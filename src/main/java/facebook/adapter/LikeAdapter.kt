/*
 * Binds each Facebook like task to a row of the like list. A row shows the logo, title and
 * description, plus a status button whose text and text colour mark the task as done or not done.
 */
package facebook.adapter

import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.eyougame.gamesdklib.R
import com.eyougame.gp.bean.FBLikeItem
import com.eyougame.gp.utils.ImageLoaderUtils

/**
 * BaseQuickAdapter inflates like_list_item for each row and calls convert every time a row is
 * bound to an item.
 */
class LikeAdapter : BaseQuickAdapter<FBLikeItem, BaseViewHolder>(R.layout.like_list_item) {
    override fun convert(holder: BaseViewHolder, item: FBLikeItem) {
        val ivLike = holder.getView<ImageView>(R.id.iv_like)
        val tvLikeTitle = holder.getView<TextView>(R.id.tv_like_title)
        val tvLikeDirection = holder.getView<TextView>(R.id.tv_like_direction)
        // A complete value other than "0" or "1" keeps the button text and colour from the layout
        // or the previously bound row.
        val btnLikeReach = holder.getView<Button>(R.id.btn_like_reach)
        // 加载图片
        ImageLoaderUtils.loadImage(context, item.logo, ivLike)
        tvLikeTitle.text = item.title
        tvLikeDirection.text = item.content
        // "0" 未完成，"1" 已完成
        when (item.complete) {
            "0" -> {
                // Both branches set the same background, so only the label and the text colour
                // tell the two states apart.
                btnLikeReach.setBackgroundResource(R.drawable.ic_fb_like_reach)
                btnLikeReach.text = context.getText(R.string.like_incompleted)
                btnLikeReach.setTextColor(context.resources.getColor(R.color.fb_unlike_color))
            }

            "1" -> {
                btnLikeReach.setBackgroundResource(R.drawable.ic_fb_like_reach)
                btnLikeReach.text = context.getText(R.string.like_completed)
                btnLikeReach.setTextColor(context.resources.getColor(R.color.fb_like_color))
            }
        }
    }
}
