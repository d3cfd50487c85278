// Replacement for XXPermissions (com.hjq.permissions), which no registry here serves; written from its
// callers (app.permission.PermissionHelper, com.beltaren.gp.permission.GamePermission). It asks Android
// through a headless android.app.Fragment (tag "XXPermissions") added to the activity, which receives
// onRequestPermissionsResult and answers the callback: onGranted(granted, all) when any was granted,
// then onDenied(denied, never) when any was denied (never: some denied for good), so a partial grant
// gets both.
package com.hjq.permissions

import android.app.Activity
import android.app.Fragment
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings

class XXPermissions private constructor(private val activity: Activity) {

    companion object {
        const val TAG = "XXPermissions"

        @JvmStatic
        fun with(activity: Activity) = XXPermissions(activity)

        @JvmStatic
        fun isGranted(context: Context, permissions: Array<String>) =
            permissions.all { context.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }

        /** Opens this app's settings page, where the user grants what was denied for good. */
        @JvmStatic
        fun startPermissionActivity(activity: Activity, permissions: Array<Array<String>>) {
            activity.startActivity(
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
            )
        }
    }

    private val permissions = ArrayList<String>()

    fun permission(groups: Array<Array<String>>): XXPermissions {
        groups.forEach { permissions.addAll(it) }
        return this
    }

    fun request(callback: OnPermissionCallback) {
        if (isGranted(activity, permissions.toTypedArray())) {
            callback.onGranted(ArrayList(permissions), true)
            return
        }
        val fragment = PermissionFragment()
        fragment.arguments = Bundle().apply { putStringArray(PermissionFragment.PERMISSIONS, permissions.toTypedArray()) }
        fragment.callback = callback
        activity.fragmentManager.beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss()
    }
}

/** Headless fragment that asks for the permissions when added and removes itself on the answer. */
class PermissionFragment : Fragment() {

    companion object {
        const val PERMISSIONS = "permissions"
    }

    var callback: OnPermissionCallback? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            requestPermissions(arguments.getStringArray(PERMISSIONS)!!, 1)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        val asked = arguments.getStringArray(PERMISSIONS)!!
        val granted = ArrayList<String>()
        val denied = ArrayList<String>()
        for (permission in asked) {
            val i = permissions.indexOf(permission)
            if (i >= 0 && grantResults[i] == PackageManager.PERMISSION_GRANTED) granted.add(permission) else denied.add(permission)
        }
        val never = denied.any { !activity.shouldShowRequestPermissionRationale(it) }
        val callback = callback
        fragmentManager.beginTransaction().remove(this).commitNowAllowingStateLoss()
        if (callback == null) return
        if (granted.isNotEmpty()) callback.onGranted(granted, denied.isEmpty())
        if (denied.isNotEmpty()) callback.onDenied(denied, never)
    }
}
