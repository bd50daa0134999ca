/*
 * Shows the sign-in form and sends the login command straight to NavlinkApi, with no view model.
 * The fields and the last reason live in remember, so they survive recomposition but not a
 * configuration change. On success the session is stored and onSignedIn lets NavGraph swap in the
 * tabs.
 */
package com.gallabex.caroline.companion.ui.login

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

import com.gallabex.caroline.companion.R
import com.gallabex.caroline.companion.data.remote.NavlinkModule
import com.gallabex.caroline.companion.data.remote.SessionHolder
import com.gallabex.caroline.companion.data.remote.VarCommandRequest

/**
 * Signs in to Navlink; on success the session is kept in [SessionHolder], else the server's reason is shown.
 */
@Composable
fun LoginScreen(onSignedIn: () -> Unit) {
    var user by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var reason by remember { mutableStateOf<String?>(null) }
    // Tied to this composable, so leaving the screen cancels a login still in progress.
    val scope = rememberCoroutineScope()
    // spacedBy with CenterVertically puts 12 dp between children and centres the group vertically.
    Column(Modifier.fillMaxSize().padding(24.dp), verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically)) {
        Text(stringResource(R.string.app_name), style = MaterialTheme.typography.headlineMedium)
        OutlinedTextField(user, { user = it }, Modifier.fillMaxWidth(), label = { Text("User") }, singleLine = true)
        OutlinedTextField(
            password,
            { password = it },
            Modifier.fillMaxWidth(),
            label = { Text("Password") },
            singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
        )
        // Shown only while a failure reason is held; a successful attempt sets it back to null.
        reason?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        Button(
            onClick = {
                scope.launch {
                    // reason takes the whole try expression's value: null on success, otherwise
                    // the server's reason or the exception text.
                    reason = try {
                        // User and password are the values at the moment of the tap, and the
                        // request carries no session.
                        val response = NavlinkModule.api.command(VarCommandRequest(command = "login", user = user, password = password))
                        // An ok reply without a session counts as a failure. Its reason may be
                        // null, in which case nothing is shown.
                        if (response.ok && response.session != null) {
                            // Stored before onSignedIn, so the first command the tabs make already
                            // carries the session.
                            SessionHolder.set(response.session)
                            onSignedIn()
                            null
                        } else {
                            response.reason
                        }
                    } catch (e: Exception) {
                        // Network errors, and non-2xx statuses that Retrofit throws for, end up
                        // here.
                        e.message ?: e.toString()
                    }
                }
            },
            enabled = user.isNotBlank(),
        ) { Text("Sign in") }
    }
}
