/*
 * Robolectric tests for the restart paths: which broadcasts lead to CompanionOpsService starting,
 * and whether the service's own onDestroy asks for a restart. Each test begins with companion mode
 * enabled and notification permission granted, then changes one condition at a time. startsService
 * sends a broadcast, drains the main looper so receivers run, then reads the next recorded service
 * start.
 */
package com.gallabex.caroline.companion

import android.Manifest
import android.app.Application
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

import com.gallabex.caroline.companion.data.companion.CompanionPrefs
import com.gallabex.caroline.companion.service.CompanionOpsService
import com.gallabex.caroline.companion.service.ServiceRestartReceiver

@RunWith(AndroidJUnit4::class)
class CompanionRestartTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun enable() {
        // init must run before enabled is written.
        CompanionPrefs.init(app)
        CompanionPrefs.enabled = true
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    }

    /** Delivers the intent as the system would, then tells whether the service was started. */
    private fun startsService(intent: Intent): Boolean {
        app.sendBroadcast(intent)
        // Receivers run on the main looper, so it is drained before the check.
        ShadowLooper.idleMainLooper()
        // Each read consumes one recorded start, so a check sees only what its own broadcast
        // caused.
        return shadowOf(app).nextStartedService?.component?.className == CompanionOpsService::class.java.name
    }

    @Test
    fun receiversStartTheServiceOnlyWhenEnabledAndPermitted() {
        val restart = Intent(app, ServiceRestartReceiver::class.java)
        // Boot, package replacement and the explicit restart intent each start the service while
        // enabled and permitted.
        assertEquals(true, startsService(Intent(Intent.ACTION_BOOT_COMPLETED)))
        assertEquals(true, startsService(Intent(Intent.ACTION_MY_PACKAGE_REPLACED)))
        assertEquals(true, startsService(restart))
        // An unrelated action starts nothing.
        assertEquals(false, startsService(Intent(Intent.ACTION_SCREEN_ON)))
        // Without the permission, no path starts the service.
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS)
        assertEquals(false, startsService(Intent(Intent.ACTION_BOOT_COMPLETED)))
        assertEquals(false, startsService(restart))
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // With permission but companion mode off, no path starts the service either.
        CompanionPrefs.enabled = false
        assertEquals(false, startsService(Intent(Intent.ACTION_BOOT_COMPLETED)))
        assertEquals(false, startsService(restart))
    }

    @Test
    fun destroyedServiceIsRestartedOnlyWhileEnabled() {
        Robolectric.buildService(CompanionOpsService::class.java).create().destroy()
        // "none" matches no receiver. It only gives startsService something to send while draining
        // the looper, so any start it finds comes from onDestroy's broadcast.
        assertEquals(true, startsService(Intent("none")))
        CompanionPrefs.enabled = false
        Robolectric.buildService(CompanionOpsService::class.java).create().destroy()
        assertEquals(false, startsService(Intent("none")))
    }
}
