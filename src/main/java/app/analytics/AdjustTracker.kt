/*
 * Sends analytics events to the Adjust SDK and reads the Adjust device ID on behalf of one
 * Activity. Events arrive either as raw event tokens or as names of string resources, which are
 * resolved to tokens in the Activity's own package. Each SDK call is wrapped so that an exception
 * is printed and swallowed rather than thrown to the caller.
 */
package app.analytics

import android.app.Activity

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.eyougame.gp.utils.LogUtil
import com.eyougame.gp.utils.SingletonHolder
import com.eyougame.gp.utils.StringUtils

/**
 * Adjust 事件追踪器
 * 专门处理 Adjust 的事件追踪功能
 */
class AdjustTracker private constructor(activity: Activity){
    private val activity: Activity = activity

    /**
     * 跟踪自定义事件
     * @param event 事件名称
     */
    fun trackEvent(event: String) {
        LogUtil.d("adjust track 打点")
        LogUtil.d("event:$event")
        try {
            Adjust.trackEvent(AdjustEvent(event))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 跟踪预定义事件（从资源文件中获取事件代码）
     * @param event 字符串资源的名称，通过
     *                  getIdentifier(event, "string", activity.packageName) 查找并取出对应的 Adjust 事件代码
     */
    fun trackEventByResource(event: String) {
        LogUtil.d("adjust track 打点")
        LogUtil.d("event:$event")
        
        try {
            // An unknown resource name yields id 0, so getString throws and the catch below logs
            // the same empty-code message that a blank string would.
            val id = activity.resources.getIdentifier(event, "string", activity.packageName)
            val adjustCode = activity.getString(id)
            
            if (!StringUtils.isNullOrEmpty(adjustCode)) {
                LogUtil.d("adjustCode:$adjustCode")
                Adjust.trackEvent(AdjustEvent(adjustCode))
            } else {
                LogUtil.d("adjustCode获取为空")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            LogUtil.d("adjustCode获取为空")
        }
    }

    /**
     * 获取 Adjust ID
     * @return Adjust ID，如果获取失败返回空字符串
     */
    fun getAdid(): String {
        return try {
            Adjust.getAdid().toString()
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * The constructor is private, so instances come only through this SingletonHolder companion,
     * which is handed the constructor reference that takes the Activity.
     */
    companion object : SingletonHolder<AdjustTracker, Activity>(::AdjustTracker)
}
