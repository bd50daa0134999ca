/*
 * Works out which runtime permissions companion mode needs on the running Android version, and
 * whether the app already holds all of them.
 */
package com.gallabex.caroline.companion.data.companion

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

/**
 * Runtime permissions companion mode needs: the service's notification asks for POST_NOTIFICATIONS
 * from API 33 on.
 */
val companionPermissions: Array<String> =
    if (Build.VERSION.SDK_INT >= 33) arrayOf(Manifest.permission.POST_NOTIFICATIONS) else emptyArray()

/**
 * True only when every listed permission is granted. Below API 33 the array is empty, so all()
 * returns true and nothing holds companion mode back.
 */
fun companionPermissionsGranted(context: Context): Boolean =
    companionPermissions.all { context.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }
