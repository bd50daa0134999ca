package com.gallabex.caroline.companion.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.gallabex.caroline.companion.data.companion.CompanionPrefs
import com.gallabex.caroline.companion.data.companion.companionPermissionsGranted
import com.gallabex.caroline.companion.util.Logger

// Restarts [CompanionOpsService] after a reboot or after the app package was
// replaced. Only does that when the user hasn't switched companion mode off and
// every required permission is still granted.
class BootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Any other action returns early, so only a reboot or a replaced app package can start the
        // service through this receiver.
        if (intent.action != Intent.ACTION_BOOT_COMPLETED &&
            intent.action != Intent.ACTION_MY_PACKAGE_REPLACED
        ) return
        // CompanionPrefs is initialised here before enabled is read, so the check does not rely on
        // other code having done it.
        CompanionPrefs.init(context)
        if (CompanionPrefs.enabled && companionPermissionsGranted(context)) {
            Logger.i("BootReceiver: starting CompanionOpsService (action=${intent.action})")
            CompanionOpsService.start(context)
        } else {
            Logger.i("BootReceiver: not starting (companion disabled or a permission was revoked)")
        }
    }
}
