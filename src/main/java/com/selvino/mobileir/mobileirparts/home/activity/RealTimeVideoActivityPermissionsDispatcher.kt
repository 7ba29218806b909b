/*
 * Decides how RealTimeVideoActivity gets write-storage and camera permission and handles the
 * system's answer. It shares a request code and a permission array with the permission request
 * class, so both paths use the same pair.
 */
@file:JvmName("RealTimeVideoActivityPermissionsDispatcher")

package com.selvino.mobileir.mobileirparts.home.activity

import android.Manifest
import android.support.v4.app.ActivityCompat

import permissions.dispatcher.PermissionUtils

internal val REQUEST_SHOWREALTIME = 0

internal val PERMISSION_SHOWREALTIME = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)

fun RealTimeVideoActivity.showRealTimeWithPermissionCheck() {
    // Needs every permission in the array; if even one is missing, the request path is taken.
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_SHOWREALTIME)) {
        showRealTime()
    } else {
        if (PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_SHOWREALTIME)) {
            showRationaleForRealTime(RealTimeVideoActivityShowRealTimePermissionRequest(this))
        } else {
            ActivityCompat.requestPermissions(this, PERMISSION_SHOWREALTIME, REQUEST_SHOWREALTIME)
        }
    }
}

/**
 * Any request code other than REQUEST_SHOWREALTIME falls through and is ignored.
 */
fun RealTimeVideoActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        REQUEST_SHOWREALTIME -> {
            // Succeeds only if every grant result is granted.
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                showRealTime()
            } else {
                // After a refusal, a false rationale check means the system will not ask again.
                if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_SHOWREALTIME)) {
                    showNeverAskForRealTime()
                } else {
                    showDeniedForRealTime()
                }
            }
        }
    }
}
