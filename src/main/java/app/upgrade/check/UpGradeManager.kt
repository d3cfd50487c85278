/*
 * Asks the server whether an upgrade is available and passes the answer on through an
 * UpGradeCallback. checkUpgrade sends the game id, package name, version name and an isios flag of
 * 0 through HttpUtils. The listener's suspend onStart fetches the reply into result, and onResult
 * then hands it to handleUpgradeResult. That method saves the display flags to SpUtils before it
 * picks a callback method.
 */
package app.upgrade.check

import android.app.Activity
import app.upgrade.callback.UpGradeCallback
import com.eyougame.gamesdklib.R
import com.eyougame.gp.bean.UpGradeResultData
import com.eyougame.gp.network.HttpUtils
import com.eyougame.gp.network.OnResponseListener
import com.eyougame.gp.repository.ViRepository
import com.eyougame.gp.utils.LogUtil
import com.eyougame.gp.utils.SpUtils

class UpGradeManager : UpGradeChecker {

    private val repository: ViRepository by lazy {
        ViRepository()
    }

    /**
     * Assigned in onStart and read in onResult, so onResult must only run after onStart has
     * finished; reading it any earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var result: UpGradeResultData

    override fun checkUpgrade(activity: Activity, callback: UpGradeCallback) {
        val params = HashMap<String, String>()
        params["gameid"] = activity.getString(R.string.game_id)
        params["currentbuildid"] = activity.packageName
        params["version"] =
            activity.packageManager.getPackageInfo(activity.packageName, 0).versionName
        params["isios"] = "0"

        LogUtil.d("upGrade params:$params")
        //发起请求
        HttpUtils.doRequest(activity, object : OnResponseListener {

            override suspend fun onStart() {
                LogUtil.d("upGrade onStart")
                result = repository.upGrade(params)
            }

            override fun onResult() {
                LogUtil.d("upGrade onResult:$result")
                handleUpgradeResult(activity, result, callback)
            }

            override fun onError() {}

        }, false)

    }

    private fun handleUpgradeResult(
        activity: Activity,
        data: UpGradeResultData,
        callback: UpGradeCallback
    ) {
        val switch = data.switch.toString()
        val isShowFloat = data.isShowFloat.toString()

        val isShowContact = data.isShowContact.toString()
        val isLoginBtn = data.isLoginBtn.toString()
        val isShowInfo = data.isShowInfo.toString()

        // These flags are saved whatever the status is, so they update even when onFailure
        // follows; a null field is stored as the text null.
        SpUtils.putSpValue(activity, "isShowFloat", isShowFloat)
        SpUtils.putSpValue(activity, "isShowContact", isShowContact)
        SpUtils.putSpValue(activity, "isLoginBtn", isLoginBtn)
        SpUtils.putSpValue(activity, "is_show_info", isShowInfo)


        // Status 1 with switch 1 reports an update; status 1 with any other switch calls neither
        // callback method.
        if (data.status == "1") {
            if (switch == "1") {
                // isUpgrade receives the isUpdate field as text.
                callback.onUpdateFound(
                    data.uprDesc.toString(),
                    data.isUpdate.toString(),
                    data.urlBuildid.toString()
                )
            }
        } else {
            callback.onFailure(data.code.toString())
        }

    }

}
