/*
 * Chooses between sign-in and the main tabs from one remembered flag, with both padded clear of
 * system bars, cutouts and the keyboard.
 */
package com.gallabex.caroline.companion.ui.navigation

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier

import com.gallabex.caroline.companion.data.remote.SessionHolder
import com.gallabex.caroline.companion.ui.login.LoginScreen
import com.gallabex.caroline.companion.ui.tabs.TabsScreen

// The sign-in screen until a session is held, then the tabs.
@Composable
fun NavGraph() {
    // Read from SessionHolder only once, so a held session skips sign-in. Later changes to
    // SessionHolder do not flip the flag back.
    var signedIn by remember { mutableStateOf(SessionHolder.session != null) }
    Box(Modifier.safeDrawingPadding()) {
        if (signedIn) TabsScreen() else LoginScreen(onSignedIn = { signedIn = true })
    }
}
