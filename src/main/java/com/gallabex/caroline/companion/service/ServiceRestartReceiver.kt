package com.gallabex.caroline.companion.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.gallabex.caroline.companion.data.companion.CompanionPrefs
import com.gallabex.caroline.companion.data.companion.companionPermissionsGranted
import com.gallabex.caroline.companion.util.Logger

// Restarts [CompanionOpsService] on any broadcast it receives, with the same guard
// as [BootReceiver]: companion mode must be enabled and every required permission
// still granted.
class ServiceRestartReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Unlike BootReceiver there is no action check: any intent delivered here runs the guard
        // and may restart the service.
        CompanionPrefs.init(context)
        // A disabled companion mode or a revoked permission keeps the service stopped, however
        // often this fires.
        if (CompanionPrefs.enabled && companionPermissionsGranted(context)) {
            Logger.i("ServiceRestartReceiver: restarting CompanionOpsService")
            CompanionOpsService.start(context)
        } else {
            Logger.i("ServiceRestartReceiver: not restarting (companion disabled or a permission was revoked)")
        }
    }
}
