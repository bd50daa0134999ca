/*
 * Mirrors the companion feature's state into Compose state for the tabs UI: the enabled flag from
 * CompanionPrefs, the permission check and CompanionOpsService's running flag. A loop started in
 * init re-reads all three every few seconds. The toggle writes the pref, starts or stops the
 * service, then re-reads at once.
 */
package com.gallabex.caroline.companion.ui.tabs

import android.app.Application
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import com.gallabex.caroline.companion.data.companion.CompanionPrefs
import com.gallabex.caroline.companion.data.companion.companionPermissionsGranted
import com.gallabex.caroline.companion.service.CompanionOpsService

private const val AUTO_REFRESH_INTERVAL_MS = 3_000L

class TabsViewModel(application: Application) : AndroidViewModel(application) {
    // A private setter would clash with setCompanionEnabled.
    private var enabledState by mutableStateOf(false)
    val companionEnabled: Boolean
        get() = enabledState
    var permissionsGranted by mutableStateOf(false)
        private set
    var serviceRunning by mutableStateOf(false)
        private set

    init {
        // CompanionPrefs is initialised before the loop's first refresh reads it.
        CompanionPrefs.init(application)
        viewModelScope.launch {
            while (true) {
                refresh()
                delay(AUTO_REFRESH_INTERVAL_MS)
            }
        }
    }

    private fun refresh() {
        enabledState = CompanionPrefs.enabled
        permissionsGranted = companionPermissionsGranted(getApplication())
        serviceRunning = CompanionOpsService.running
    }

    /**
     * Enabling starts the service only when permissions are granted; otherwise the pref stays on
     * while the service remains stopped, and polling never starts it later.
     */
    fun setCompanionEnabled(on: Boolean) {
        CompanionPrefs.enabled = on
        if (!on) {
            CompanionOpsService.stop(getApplication())
        } else if (companionPermissionsGranted(getApplication())) {
            CompanionOpsService.start(getApplication())
        }
        refresh()
    }
}
