/*
 * Runs a runtime permission request through XXPermissions and turns the result into calls on an
 * OnPermissionListener and into dialogs. requestPermissions passes the array to the library with a
 * PermissionCallback that keeps the same activity, array and listener. A full grant calls
 * onSuccess. A denial calls onFail and then shows one of two CommonDialogs. After an ordinary
 * denial, the dialog's single button asks again through requestPermissions. After a permanent
 * denial, the user chooses between killing the process and opening the permission settings page.
 * No state is kept between calls, because each round carries its state in the callback and the
 * dialog lambdas.
 */
package app.permission

import android.app.Activity
import android.content.DialogInterface
import android.graphics.Color
import android.os.Process

import com.eyougame.gp.listener.OnPermissionListener
import com.eyougame.gp.widget.CommonDialog
import com.eyougame.gamesdklib.R
import com.eyougame.gp.utils.LogUtil
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions

object PermissionHelper {

    /**
     * 请求权限及回调处理
     * @param activity 当前Activity
     * @param permissionArray 需要请求的权限数组
     * @param onPermissionListener 权限请求结果回调
     */
    fun requestPermissions(
        activity: Activity,
        permissionArray: Array<String>,
        onPermissionListener: OnPermissionListener
    ) {
        // The whole array is wrapped in an outer array and passed as one group. The callback keeps
        // the activity and the array so that the dialogs it opens can ask again, or open settings,
        // for the same permissions.
        XXPermissions.with(activity).permission(arrayOf(permissionArray))
            .request(
                PermissionCallback(
                    listener = onPermissionListener,
                    activity = activity,
                    permissionArray = permissionArray
                )
            )
    }

    /**
     * 权限回调类
     */
    class PermissionCallback(
        private val listener: OnPermissionListener,
        private val activity: Activity,
        private val permissionArray: Array<String>
    ) : OnPermissionCallback {

        // 权限授权成功回调
        override fun onGranted(permissions: MutableList<String>, all: Boolean) {
            // all is true only when every requested permission was granted. On a partial grant the
            // library calls onDenied next with the rest, which reports onFail and offers the retry
            // or the settings page, so nothing more is done here.
            if (all) {
                // 权限授权成功
                LogUtil.d("获取权限成功")
                // This runs only when every permission was granted, and it is the only place in
                // this helper that calls onSuccess.
                listener.onSuccess()
            } else {
                LogUtil.d("获取部分权限成功，但部分权限未正常授予")
            }
        }

        // 权限授权失败回调
        override fun onDenied(permissions: MutableList<String>, never: Boolean) {
            // never marks a permanent denial. Asking again would not bring up the system prompt,
            // so the only choices offered are the settings page or leaving the app.
            if (never) {
                // 被永久拒绝授权，请手动授予权限
                listener.onFail()
                LogUtil.d("被永久拒绝授权，请手动授予权限")
                val message =
                    activity.getString(R.string.permission_message_permission_failed_text)
                val negativeText = activity.getString(R.string.permission_cancel_text)
                val positiveText = activity.getString(R.string.permission_setting_text)
                // The negative button ends the process and the positive button opens settings. The
                // listener has already been told onFail, and neither choice leads to a further
                // callback.
                showPermissionFailedDialog(
                    activity = activity,
                    message = message,
                    negativeText = negativeText,
                    positiveText = positiveText,
                    permissionArray = permissionArray
                )
            } else {
                // An ordinary denial, partial grants included, can still be asked again. The
                // rationale dialog's one button requests again with the same listener, so this
                // repeats, with onFail each round, until everything is granted or a denial turns
                // permanent.
                listener.onFail()
                LogUtil.d("获取权限失败")
                val message =
                    activity.getString(R.string.permission_message_permission_rationale_text)
                val negativeText = activity.getString(R.string.permission_resume_text)
                showRationaleDialog(
                    activity = activity,
                    permissionArray = permissionArray,
                    message = message,
                    negativeText = negativeText,
                    listener = listener
                )
            }
        }
    }


    /**
     * 权限不通过点击操作
     */
    private fun showRationaleDialog(
        activity: Activity,
        permissionArray: Array<String>,
        message: String,
        negativeText: String,
        listener: OnPermissionListener,
    ) {
        CommonDialog.Builder(activity)
            .setMessage(message)
            .setMessageColor(Color.BLACK)
            .setNegativeButtonColor(Color.GREEN)
            .setPositiveButtonColor(Color.GREEN)
            .setNegativeButton(negativeText) { dialog, which ->
                dialog.dismiss()
                // Starts a new round with the same array and listener, so the next result comes
                // back through a fresh PermissionCallback.
                requestPermissions(activity, permissionArray, listener)
            }
            .create().show()
    }

    /**
     * 显示权限 永久拒绝授权提示框
     */
    private fun showPermissionFailedDialog(
        activity: Activity,
        message: String,
        negativeText: String,
        positiveText: String,
        permissionArray: Array<String>,
    ) {
        CommonDialog.Builder(activity)
            .setMessage(message)
            .setMessageColor(Color.BLACK)
            .setNegativeButtonColor(Color.GREEN)
            .setPositiveButtonColor(Color.GREEN)
            .setNegativeButton(negativeText) { dialog, which -> exitAppOnClick(activity,dialog, which) }
            .setPositiveButton(positiveText) { dialog, which ->
                openPermissionSettings(activity, permissionArray, dialog, which)
            }
            .create().show()
    }

    /**
     * 退出应用
     */
    private fun exitAppOnClick(activity: Activity, dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        activity.finish()
        // runOnUiThread runs the block at once when it is called on the UI thread, as this click
        // handler is. So the process is killed right after finish is requested, not after the
        // activity has closed.
        activity.runOnUiThread { Process.killProcess(Process.myPid()) }
    }

    /**
     * 打开权限设置界面
     */
    private fun openPermissionSettings(
        activity: Activity,
        permissionArray: Array<String>,
        dialog: DialogInterface,
        which: Int,
    ) {
        dialog.dismiss()
        // Opens the settings page for this array. Nothing here waits for the user to come back, so
        // a changed permission is seen only when a later request is made.
        XXPermissions.startPermissionActivity(activity, arrayOf(permissionArray))
    }
}
