/*
 * Checks whether the app holds the storage or media read permissions that suit its target SDK
 * level, and then either reports success at once or hands the request to a PermissionDialog. A
 * single shared instance is created lazily by init and then used for each showPermissionDialog
 * call.
 */
package com.beltaren.gp.permission;

import app.permission.dialog.PermissionDialog;

import android.app.Activity;
import android.os.Build;

import com.eyougame.gp.listener.OnPermissionListener;
import com.eyougame.gp.utils.LogUtil;
import com.hjq.permissions.XXPermissions;

public class GamePermission {

    public static final String READ_MEDIA_AUDIO = "android.permission.READ_MEDIA_AUDIO";
    public static final String READ_MEDIA_IMAGES = "android.permission.READ_MEDIA_IMAGES";
    public static final String READ_MEDIA_VIDEO = "android.permission.READ_MEDIA_VIDEO";
    /**
     * Volatile, so the double-checked locking in init publishes a fully built instance to other
     * threads.
     */
    public static volatile GamePermission instance;

    public static GamePermission init() {
        if (instance == null) {
            synchronized (GamePermission.class) {
                if (instance == null) {
                    instance = new GamePermission();
                }
            }
        }
        return instance;
    }

    /**
     * 根据sdk 版本显示不同的权限
     * @param mActivity activity
     */
    public void showPermissionDialog(Activity mActivity, OnPermissionListener listener) {
        // The branch uses the app's declared target SDK, not the version of the device it runs on.
        // Targets of 33 and above check the three media read permissions, and lower targets check
        // the two external storage permissions.
        int targetSdkVersion = mActivity.getApplicationInfo().targetSdkVersion;
        LogUtil.d("TargetSdkVersion:"+targetSdkVersion);
        if (targetSdkVersion >= Build.VERSION_CODES.TIRAMISU) { //SDK 33
            LogUtil.d("Request Permissions For targetSdkVersion >= 33 ");
            String[] permissions = {READ_MEDIA_IMAGES, READ_MEDIA_VIDEO, READ_MEDIA_AUDIO};
            // Success needs every listed permission to be granted. With a null listener nothing
            // happens in either case, so no dialog is shown.
            if (XXPermissions.isGranted(mActivity, permissions)) {
                if (null != listener) {
                    listener.onSuccess();
                }
            } else {
                if (null != listener) {
                    new PermissionDialog(mActivity, listener, permissions);
                }
            }
        } else {
            LogUtil.d("Request Permissions For targetSdkVersion < 33 ");
            // WRITE_EXTERNAL_STORAGE and READ_EXTERNAL_STORAGE
            String[] permissions = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
            if (XXPermissions.isGranted(mActivity, permissions)) {
                if (null != listener) {
                    listener.onSuccess();
                }
            } else {
                if (null != listener) {
                    new PermissionDialog(mActivity, listener, permissions);
                }
            }
        }
    }
}
