/*
 * Robolectric UI tests that drive MainActivity through its screens against a local NavlinkStub.
 * Helpers sign in through the UI, post chat messages straight through the API with the held
 * session, and poll the semantics tree while moving the main looper forward. The session is
 * cleared after every test, so each one starts on the sign-in screen.
 */
package com.gallabex.caroline.companion

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.printToString
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

import com.gallabex.caroline.companion.data.companion.CompanionPrefs
import com.gallabex.caroline.companion.data.remote.NavlinkModule
import com.gallabex.caroline.companion.data.remote.SessionHolder
import com.gallabex.caroline.companion.data.remote.VarCommandRequest
import com.gallabex.caroline.companion.service.CompanionOpsService
import com.gallabex.caroline.companion.stubs.NavlinkStub
import com.gallabex.caroline.companion.ui.MainActivity

/**
 * The stub knows a single user and password pair, the one signIn types by default. It is created
 * once per test JVM.
 */
private val stub by lazy {
    // Setting the base URL here means it is set the first time the stub is touched, which each
    // test does before any request.
    NavlinkStub(mapOf("ada" to "secret")).also { System.setProperty("navlink.base_url", it.baseUrl) }
}

@RunWith(AndroidJUnit4::class)
class AppTest {
    /** Queued, not unconfined: a sign-in answer then resumes on the test's thread, as on the main thread. */
    @OptIn(ExperimentalTestApi::class)
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>(StandardTestDispatcher())

    /**
     * SessionHolder outlives a single test, and NavGraph reads it when it first composes.
     */
    @After
    fun signOut() = SessionHolder.clear()

    /**
     * Content descriptions count too, so the lamp states, exposed only as the lamp's description,
     * can be checked.
     */
    private fun shown(text: String) =
        rule.onAllNodes(hasText(text) or hasContentDescription(text)).fetchSemanticsNodes().isNotEmpty()

    /** Lets the main looper's clock run too, so the refresh loops and network answers get through. */
    private fun waitFor(condition: () -> Boolean) = rule.waitUntil(10_000) {
        // Each poll moves the paused main looper on by 100 ms, so the 3 s refresh delay passes
        // after about 30 polls. waitUntil gives up after 10 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        condition()
    }

    private fun signIn(password: String = "secret") {
        stub
        rule.onNodeWithText("User").performTextInput("ada")
        rule.onNodeWithText("Password").performTextInput(password)
        rule.onNodeWithText("Sign in").performClick()
        // Only the right password waits for Send. A wrong-password caller does its own waiting.
        if (password == "secret") waitFor { shown("Send") }
    }

    /**
     * Sends from outside the UI, as another client would, so the text appears only when the chat's
     * poll fetches it.
     */
    private fun post(text: String) = runBlocking {
        NavlinkModule.api.command(VarCommandRequest(command = "chat", session = SessionHolder.session, text = text))
    }

    /** Also the README's start: prints what the screen shows. */
    @Test
    fun startsOnSignIn() {
        stub
        println(rule.onRoot().printToString())
        assertEquals("Caroline Companion", rule.activity.getString(R.string.app_name))
        rule.onNodeWithText("Caroline Companion").assertExists()
        // Disabled because the user field starts blank.
        rule.onNodeWithText("Sign in").assertIsNotEnabled()
    }

    @Test
    fun signInKeepsSessionAndWrongPasswordStays() {
        signIn("wrong")
        waitFor { shown("wrong user or password") }
        // The refused sign-in must not leave a session behind.
        assertNull(SessionHolder.session)
        rule.onNodeWithText("Password").performTextClearance()
        rule.onNodeWithText("Password").performTextInput("secret")
        rule.onNodeWithText("Sign in").performClick()
        // "Companion" is a tab title, so finding it means the tabs replaced the sign-in form.
        waitFor { shown("Companion") }
        assertNotNull(SessionHolder.session)
    }

    @Test
    fun chatRefreshesWithItsLamp() {
        signIn()
        // GREEN shows once a poll has succeeded with nothing playing and no call pending.
        waitFor { shown("GREEN") }
        post("from elsewhere")
        waitFor { shown("You said: from elsewhere") }
        // An unknown session makes the next poll fail, so the lamp turns RED and the stub's reason
        // is shown.
        SessionHolder.set("unknown")
        waitFor { shown("RED") && shown("no session") }
    }

    @Test
    fun sendsAMessage() {
        signIn()
        // Starts disabled with an empty field and no file. It is disabled again after success
        // because input is cleared.
        rule.onNodeWithText("Send").assertIsNotEnabled()
        rule.onNodeWithText("Message").performTextInput("hello")
        rule.onNodeWithText("Send").assertIsEnabled().performClick()
        waitFor { shown("You said: hello") }
        rule.onNodeWithText("Send").assertIsNotEnabled()
    }

    @Test
    fun attachesRemovesAndSendsAudio() {
        // Five bytes are enough. The reply's count and format come from this file's length and its
        // .ogg extension.
        val file = File(rule.activity.cacheDir, "clip.ogg").apply { writeBytes(ByteArray(5)) }
        val pick = {
            rule.onNodeWithText("Attach").performClick()
            val request = shadowOf(rule.activity).nextStartedActivityForResult
            assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
            shadowOf(rule.activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
            waitFor { shown("clip.ogg") }
        }
        // The pick lambda checks that Attach launched ACTION_GET_CONTENT, then answers with this
        // file's URI as if the user had chosen it.
        signIn()
        pick()
        rule.onNodeWithText("Remove").performClick()
        // Remove clears the pending attachment, so its name leaves the screen.
        waitFor { !shown("clip.ogg") }
        pick()
        rule.onNodeWithText("Send").performClick()
        waitFor { shown("Received 5 bytes of ogg audio") }
    }

    @Test
    fun speaksAMessageAndStops() {
        // speak always writes to cacheDir/tts.wav, so this is the path the player will receive.
        val wav = File(rule.activity.cacheDir, "tts.wav").path
        // ShadowMediaPlayer needs media info for a data source before prepare. A 60 000 ms
        // duration keeps the clip from finishing during the test, and 0 is the preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(wav), ShadowMediaPlayer.MediaInfo(60_000, 0))
        signIn()
        post("read me")
        waitFor { shown("Speak") }
        // Index 1 is the second bubble's Speak button.
        rule.onAllNodesWithText("Speak")[1].performClick()
        // All three signs must appear: the bubble label, the Stop button and the blinking lamp.
        waitFor { shown("Speaking") && shown("Stop") && shown("GREEN_BLINK") }
        rule.onNodeWithText("Stop").performClick()
        waitFor { !shown("Speaking") && !shown("Stop") }
    }

    @Test
    fun companionTabSwitchesTheService() {
        // The application shadow lets the test set permissions and read the recorded service
        // starts and stops.
        val app = shadowOf(rule.activity.application)
        val switch = { rule.onNode(isToggleable()).performClick() }
        signIn()
        rule.onNodeWithText("Companion").performClick()
        // Denied first, so turning the switch on has to ask.
        app.denyPermissions(Manifest.permission.POST_NOTIFICATIONS)
        switch()
        val asked = shadowOf(rule.activity).lastRequestedPermission
        // Answers the request as denied; -1 is PackageManager.PERMISSION_DENIED.
        rule.activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(-1))
        // The callback still enables companion mode, yet no service start is recorded.
        waitFor { shown("Permissions: missing") && shown("Service: stopped") }
        assertNull(app.nextStartedService)

        app.grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // Companion mode is on after the denial, so this tap turns it off and the next tap turns
        // it on again, now with permission, which starts the service.
        switch()
        switch()
        // Robolectric only records start requests, so the service is built and created from the
        // recorded intent to make it run.
        val service = Robolectric.buildService(CompanionOpsService::class.java, app.nextStartedService).create()
        waitFor { shown("Permissions: granted") && shown("Service: running") }
        // Turning off stops the service and saves enabled as false, which keeps onDestroy from
        // asking for a restart.
        switch()
        assertEquals(CompanionOpsService::class.java.name, app.nextStoppedService.component?.className)
        assertFalse(CompanionPrefs.enabled)
        // Destroying clears running, so the tab then reports stopped.
        service.destroy()
        waitFor { shown("Service: stopped") }
    }
}
