/*
 * Hosts the chat tab and the companion settings tab. The switch goes through TabsViewModel.
 * Switching on without permissions first requests companionPermissions, and the result callback
 * enables companion mode. Two status lines show the model's permission and service flags.
 */
package com.gallabex.caroline.companion.ui.tabs

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Switch
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.gallabex.caroline.companion.data.companion.companionPermissions
import com.gallabex.caroline.companion.ui.chat.ChatScreen

@Composable
fun TabsScreen(viewModel: TabsViewModel = viewModel()) {
    // rememberSaveable keeps the chosen tab across configuration changes. 0 is Chat and 1 is
    // Companion, matching the titles' positions.
    var tab by rememberSaveable { mutableIntStateOf(0) }
    // Whatever the answer, companion mode is switched on; the service starts only when it was granted.
    val permissionRequest = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
        viewModel.setCompanionEnabled(true)
    }
    Column(Modifier.fillMaxSize()) {
        TabRow(tab) {
            // The tab index is the title's position in this list.
            listOf("Chat", "Companion").forEachIndexed { index, title ->
                Tab(tab == index, { tab = index }, text = { Text(title) })
            }
        }
        // Only the selected tab's content is composed.
        if (tab == 0) {
            ChatScreen()
        } else {
            Column(Modifier.padding(16.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("Companion mode", Modifier.weight(1f))
                    // Turning off, or turning on with permissions already granted, goes straight
                    // to the model. Turning on without them goes to the request instead.
                    Switch(viewModel.companionEnabled, { on ->
                        if (on && !viewModel.permissionsGranted) {
                            // Every listed permission is requested at once, and the answer arrives
                            // in the callback above.
                            permissionRequest.launch(companionPermissions)
                        } else {
                            viewModel.setCompanionEnabled(on)
                        }
                    })
                }
                Text("Permissions: " + if (viewModel.permissionsGranted) "granted" else "missing")
                Text("Service: " + if (viewModel.serviceRunning) "running" else "stopped")
            }
        }
    }
}
