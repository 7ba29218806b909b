/*
 * Lets the rationale dialog resume or abandon the permission request for RealTimeVideoActivity.
 */
package com.selvino.mobileir.mobileirparts.home.activity

import android.support.v4.app.ActivityCompat

import java.lang.ref.WeakReference

import permissions.dispatcher.PermissionRequest

/**
 * Holds the activity weakly so a pending dialog doesn't keep it alive; both methods do nothing
 * once it has been collected.
 */
internal class RealTimeVideoActivityShowRealTimePermissionRequest(target: RealTimeVideoActivity) : PermissionRequest {
    private val weakTarget: WeakReference<RealTimeVideoActivity> = WeakReference(target)

    override fun proceed() {
        val target = weakTarget.get() ?: return
        ActivityCompat.requestPermissions(target, PERMISSION_SHOWREALTIME, REQUEST_SHOWREALTIME)
    }

    override fun cancel() {
        val target = weakTarget.get() ?: return
        target.showDeniedForRealTime()
    }
}
