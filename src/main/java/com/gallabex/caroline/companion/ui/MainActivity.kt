/*
 * Hosts the app's Compose UI in a single activity: on creation it draws edge to edge, then sets
 * content to the app theme around a full-size surface holding the navigation graph.
 */
package com.gallabex.caroline.companion.ui

import android.os.Bundle

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier

import com.gallabex.caroline.companion.ui.navigation.NavGraph
import com.gallabex.caroline.companion.ui.theme.CarolineCompanionTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lets content draw behind the status and navigation bars; it runs before setContent so
        // the first frame already uses that layout.
        enableEdgeToEdge()
        setContent {
            CarolineCompanionTheme {
                Surface(modifier = Modifier.fillMaxSize()) {
                    NavGraph()
                }
            }
        }
    }
}
