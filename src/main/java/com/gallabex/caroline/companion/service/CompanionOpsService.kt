/*
 * Hosts companion mode as a foreground service. start and stop send explicit intents. onCreate
 * registers a low-importance channel, promotes the service with its notification and sets running.
 * onDestroy clears running before it reads the saved switch. running is a static flag, so it only
 * reflects this process.
 */
package com.gallabex.caroline.companion.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder

import com.gallabex.caroline.companion.R
import com.gallabex.caroline.companion.data.companion.CompanionPrefs

/**
 * Shared by the channel and the notification builder; the two must match for the notification to
 * post.
 */
private const val CHANNEL_ID = "companion"

// Foreground service that runs while companion mode is on. Sticky, and when it is destroyed while
// companion mode is still enabled it asks [ServiceRestartReceiver] to start it again.
class CompanionOpsService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        // Creating a channel that already exists changes nothing but its name, so repeating this
        // on every onCreate does no harm.
        getSystemService(NotificationManager::class.java)!!.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, "Companion mode", NotificationManager.IMPORTANCE_LOW),
        )
        val notification = Notification.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_launcher_foreground)
            .setContentTitle(getString(R.string.app_name))
            .setContentText("Companion mode is on")
            .build()
        // This has to follow startForegroundService within the system's time limit, or the app is
        // stopped with an error. The notification id must not be zero.
        startForeground(1, notification)
        // Set only after the notification is up, so running implies the service is in the
        // foreground.
        running = true
    }

    /**
     * START_STICKY asks the system to recreate the service after its process is killed. The intent
     * may then be null, which is why it is nullable.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int = START_STICKY

    override fun onDestroy() {
        running = false
        // The service may be running in a fresh process where nothing else has initialised
        // CompanionPrefs. Without this call, reading enabled would throw.
        CompanionPrefs.init(this)
        if (CompanionPrefs.enabled) {
            sendBroadcast(Intent(this, ServiceRestartReceiver::class.java))
        }
        super.onDestroy()
    }

    companion object {
        /**
         * Only the service writes this. It is true from onCreate until onDestroy begins.
         */
        var running = false
            private set

        /**
         * On API 26 and later, this obliges the service to call startForeground, which onCreate
         * always does.
         */
        fun start(context: Context) {
            context.startForegroundService(Intent(context, CompanionOpsService::class.java))
        }

        fun stop(context: Context) {
            context.stopService(Intent(context, CompanionOpsService::class.java))
        }
    }
}
