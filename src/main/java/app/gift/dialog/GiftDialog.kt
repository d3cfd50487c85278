/*
 * Shows a full-screen, non-cancelable dialog with three gift pages (like, share, invite) in a
 * ViewPager, chosen through three tab layouts. The constructor configures the window and looks up
 * the views, binds the click handlers, and then reads the stored "like", "share" and "invite"
 * values to show or hide each tab's message dot. The pages are added later, in a post on the title
 * layout. Each tab click moves the pager to its index (0, 1 or 2) and swaps the three backgrounds
 * so that one tab shows its selected drawable; every click is throttled to one per 800 ms per
 * view.
 */
package app.gift.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Checkable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.viewpager.widget.ViewPager
import com.eyougame.gamesdklib.R
import com.eyougame.gp.ext.gone
import com.eyougame.gp.ext.visible
import com.eyougame.gp.utils.SpUtils
import com.eyougame.gp.utils.getLastClickTime
import com.eyougame.gp.utils.setLastClickTime
import com.eyougame.gp.widget.GiftPagerAdapter
import com.beltaren.gp.fbactivity.ui.GiftInviteView
import com.beltaren.gp.fbactivity.ui.GiftLikeView
import com.beltaren.gp.fbactivity.ui.GiftShareView

/**
 *@Description:GiftDialog 对话框
 */
class GiftDialog(private val activity: Activity,
                 private val serverId:String,
                 private val roleId: String,
                 private val sdkUid: String,
                 private val cText: String) {
    /**
     * Created with the activity as its context, so the dialog belongs to that activity's window.
     */
    private var dialog: Dialog = Dialog(activity,R.style.CommonDialogStyle)

    private lateinit var likeLayout: RelativeLayout
    private lateinit var likeMsgIcon: ImageView
    private lateinit var shareLayout: RelativeLayout
    private lateinit var shareMsgIcon: ImageView
    private lateinit var inviteLayout: RelativeLayout
    private lateinit var inviteMsgIcon:ImageView
    private lateinit var cancelIcon: ImageView
    private lateinit var giftPager: ViewPager
    /**
     * Created empty here; it gets its three pages only in addData, after the post in initDialog
     * runs.
     */
    private var pagerAdapter: GiftPagerAdapter = GiftPagerAdapter(activity)
    private lateinit var titleLayout: LinearLayout

    /**
     * initDialog must come first because it assigns every lateinit view that bindClickListeners
     * and refreshMessageIcons read. The message dots are set after show, on a dialog that is
     * already visible.
     */
    init {
        initDialog()
        bindClickListeners()
        refreshMessageIcons()
    }

    private fun initDialog() {
        dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        // Must run before setContentView, because Android throws if a window feature is requested
        // after content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_fb_gift)
        // Back presses and outside taps do not dismiss the dialog, so the cancel icon is the only
        // way to close it.
        dialog.setCancelable(false)
        //隐藏导航栏
        //隐藏虚拟按键,并且全屏
        dialog.window!!.attributes.also {
            it.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
            dialog.window!!.attributes = it
        }
        // From KitKat on, sticky immersive keeps the bars hidden after a swipe; older versions get
        // low-profile instead, with the same hide and layout flags.
        val uiOptions =if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_FULLSCREEN  // hide status bar
                    or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        } else {
            (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_FULLSCREEN  // 隐藏目前所有的虚拟按键
                    or View.SYSTEM_UI_FLAG_LOW_PROFILE)
        }
        dialog.window!!.decorView.systemUiVisibility =uiOptions

        likeLayout = dialog.findViewById(R.id.like_rl)
        likeMsgIcon = dialog.findViewById(R.id.iv_like_msg)
        shareLayout = dialog.findViewById(R.id.share_rl)
        shareMsgIcon = dialog.findViewById(R.id.iv_share_msg)
        inviteLayout = dialog.findViewById(R.id.invite_rl)
        inviteMsgIcon = dialog.findViewById(R.id.iv_invite_msg)
        giftPager = dialog.findViewById(R.id.vp_gift)
        cancelIcon = dialog.findViewById(R.id.iv_gift_cancel)
        titleLayout = dialog.findViewById(R.id.gift_title_ll)
        // Page creation waits until the title layout has been attached and posts its work, so the
        // pager has no adapter while the constructor runs.
        titleLayout.post {
            addData()
        }
        dialog.show()
    }

    /**
     * 添加点赞、分享、邀请三个礼包页面
     */
    private fun addData(){
        // The insertion order fixes the page indices (like 0, share 1, invite 2), which the tab
        // handlers rely on when they set currentItem. Each page gets the same server, role, uid
        // and cText values.
        pagerAdapter.add(GiftLikeView(activity,serverId,roleId,sdkUid,cText))
        pagerAdapter.add(GiftShareView(activity,serverId,roleId,sdkUid,cText))
        pagerAdapter.add(GiftInviteView(activity,serverId,roleId,sdkUid,cText))
        // The adapter is attached only after all three adds, so the pager sees the full page count
        // the first time it binds.
        giftPager.adapter = pagerAdapter
    }

    /**
     * 点击事件, 800ms 内重复点击忽略（Checkable 控件除外）
     */
    private fun bindClickListeners() {
        likeLayout.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // If the last recorded click on this tab was at 1000 ms, a tap at 1500 ms is ignored
            // and one at 1900 ms is handled and recorded.
            if (currentTimeMillis - getLastClickTime(it) > 800L || it is Checkable) {
                setLastClickTime(it, currentTimeMillis)
                giftPager.currentItem = 0
                // Only the clicked tab gets its _sel drawable and the other two are reset to _nor,
                // so one tab looks selected at a time.
                likeLayout.setBackgroundResource(R.drawable.pic_like_gift_sel)
                shareLayout.setBackgroundResource(R.drawable.pic_share_gift_nor)
                inviteLayout.setBackgroundResource(R.drawable.pic_invite_gift_nor)

            }
        }
        shareLayout.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - getLastClickTime(it) > 800L || it is Checkable) {
                setLastClickTime(it, currentTimeMillis)
                giftPager.currentItem = 1
                likeLayout.setBackgroundResource(R.drawable.pic_like_gift_nor)
                shareLayout.setBackgroundResource(R.drawable.pic_share_gift_sel)
                inviteLayout.setBackgroundResource(R.drawable.pic_invite_gift_nor)

            }
        }
        inviteLayout.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - getLastClickTime(it) > 800L || it is Checkable) {
                setLastClickTime(it, currentTimeMillis)
                giftPager.currentItem = 2
                likeLayout.setBackgroundResource(R.drawable.pic_like_gift_nor)
                shareLayout.setBackgroundResource(R.drawable.pic_share_gift_nor)
                inviteLayout.setBackgroundResource(R.drawable.pic_invite_gift_sel)

            }

        }
        cancelIcon.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - getLastClickTime(it) > 800L || it is Checkable) {
                setLastClickTime(it, currentTimeMillis)
                // This only dismisses the dialog; the click throttling works the same way as on
                // the tabs.
                dialog.dismiss()
            }
        }
    }

    /**
     * 刷新消息红点显示状态
     */
    private fun refreshMessageIcons() {
        // A missing key defaults to "0", which hides the dot. Any other stored value shows it; for
        // example, "like" stored as "1" makes likeMsgIcon visible.
        val likeState = SpUtils.getSpValue(activity, "like", "0")
        val shareState = SpUtils.getSpValue(activity, "share", "0")
        val inviteState = SpUtils.getSpValue(activity, "invite","0")
        if("0" == likeState){
            gone(likeMsgIcon)
        }else{
            visible(likeMsgIcon)
        }
        if("0" == shareState){
            gone(shareMsgIcon)
        }else{
            visible(shareMsgIcon)
        }
        // These values are read once, at construction, so changes made while the dialog is open
        // are not reflected in the dots.
        if("0" == inviteState){
            gone(inviteMsgIcon)
        }else{
            visible(inviteMsgIcon)
        }
    }
}
