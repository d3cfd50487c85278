// Replacement for XXPermissions (com.hjq.permissions), which no registry here serves; written from its
// callers: the answer to one permission request.
package com.hjq.permissions

interface OnPermissionCallback {
    /** All asked permissions granted (all = true), or only some of them (all = false). */
    fun onGranted(permissions: MutableList<String>, all: Boolean)

    /** The denied ones, whenever any was denied (never = true: some for good, Android will not ask again). */
    fun onDenied(permissions: MutableList<String>, never: Boolean)
}
