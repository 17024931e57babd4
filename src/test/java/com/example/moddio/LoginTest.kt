/*
 * Drives LoginActivity through password, Google, Facebook, Discord and Twitter sign-in under
 * Robolectric, with the stub answering the auth requests. A successful sign-in is expected to fill
 * UserData with the id, user JSON, recent games and session cookie, store the id and cookie in the
 * user_data preferences, and finish the activity. Failures show an alert dialog and leave the held
 * session untouched. The web sign-ins are completed by calling the page's JSBridge interface by
 * reflection, and the test expects such a call to count only while the WebView is on the app's own
 * server.
 */
package com.example.moddio

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import com.example.moddio.singletons.UserData
import com.facebook.login.FacebookLoginResults
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import platformstub.PlatformStub

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    private lateinit var stub: PlatformStub
    private lateinit var activity: LoginActivity

    @Before
    fun setUp() {
        stub = freshStart()
        activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    }

    /**
     * Fills both fields and clicks the native sign-in button; the request and its answer arrive
     * later, so callers wait for the outcome.
     */
    private fun logIn(username: String, password: String) {
        activity.findViewById<EditText>(R.id.username).setText(username)
        activity.findViewById<EditText>(R.id.password).setText(password)
        activity.findViewById<View>(R.id.native_login).performClick()
    }

    private fun assertSignedInAsAlice() {
        // Finishing the activity marks a completed sign-in, so the test waits for it before
        // checking the stored state.
        waitFor("the sign-in") { activity.isFinishing }
        assertEquals("u1", UserData.id)
        assertEquals("alice", UserData.user.getJSONObject("local").getString("username"))
        assertEquals(listOf("Tank Arena"), UserData.recentPlayedGames.map { it.gameName })
        // The session is a cookie string starting with connect.sid=, expected to be kept the same
        // in memory and in preferences.
        assertTrue(UserData.connectsid.startsWith("connect.sid="))
        assertEquals("u1", prefs("user_data").getString("user_id", null))
        assertEquals(UserData.connectsid, prefs("user_data").getString("connectsid", null))
    }

    private fun dialogSays(title: String, message: String) {
        // Dialogs appear only after an answer arrives, so the test polls until the latest alert
        // has the expected title.
        waitFor("the dialog $title") { ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).title == title } == true }
        assertEquals(message, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
    }

    @Test
    fun passwordSignInStoresTheUserAndSessionThenFinishes() {
        logIn("alice", "wonderland")
        assertSignedInAsAlice()
        // Password sign-in is expected to send exactly one POST to the login endpoint.
        assertTrue(stub.requests.single().startsWith("POST /api/v1/app/auth/login/ "))
    }

    @Test
    fun aRefusedOrFailedPasswordSignInSaysWhy() {
        UserData.connectsid = "connect.sid=kept;"
        logIn("alice", "wrong")
        dialogSays("Login Failed", "Invalid username or password")
        // A refused sign-in leaves the user id empty.
        assertEquals("", UserData.id)
        // The refusal carries no session cookie, so the one held stays.
        assertEquals("connect.sid=kept;", UserData.connectsid)
        // A network failure, unlike a refusal, gives an Error dialog, and the activity stays open.
        stub.failNext = 1
        logIn("alice", "wonderland")
        waitFor("the error dialog") { shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title == "Error" }
        assertFalse(activity.isFinishing)
    }

    @Test
    fun googleSignInSendsTheIdTokenToBeValidated() {
        activity.findViewById<View>(R.id.google_login).performClick()
        // Sign-in is started as an activity for result aimed at the Google sign-in hub.
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(100, started.requestCode)
        assertEquals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity", started.intent.component!!.className)
        // The account built here carries the ID token that the request must send.
        val account = GoogleSignInAccount.zab("""{"id":"1","tokenId":"google-id-token-alice","expirationTime":"4102444800",
            "grantedScopes":[],"obfuscatedIdentifier":"alice"}""")
        // The result carries the extras the sign-in client reads back: the account and a success
        // status.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
            Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS))
        assertSignedInAsAlice()
        val body = stub.requests.single()
        // The ID token is sent to the validate endpoint as strategy and id_token fields.
        assertTrue(body, body.startsWith("POST /api/v1/app/auth/validate/ ") && "strategy=google-token" in body &&
            "id_token=google-id-token-alice" in body)
    }

    @Test
    fun aFailedGoogleSignInIsOnlyLogged() {
        activity.findViewById<View>(R.id.google_login).performClick()
        val started = shadowOf(activity).nextStartedActivityForResult
        // A cancelled status must send no request and open no dialog; the failure is only logged.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED,
            Intent().putExtra("googleSignInStatus", Status(CommonStatusCodes.CANCELED)))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(stub.requests.isEmpty())
        assertFalse(ShadowDialog.getLatestDialog()?.isShowing == true)
    }

    @Test
    fun aRefusedTokenSaysWhyAndKeepsTheSessionHeld() {
        UserData.connectsid = "connect.sid=kept;"
        // sendToken is called directly so the refusal path is tested without any sign-in client.
        activity.sendToken("not-a-token", "google-token")
        dialogSays("Login Failed", "Invalid token")
        assertEquals("connect.sid=kept;", UserData.connectsid)
    }

    @Test
    fun facebookSignInAsksForEmailAndSendsTheAccessToken() {
        activity.findViewById<View>(R.id.facebook_login).performClick()
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals("com.facebook.FacebookActivity", started.intent.component!!.className)
        // The success result carries an access token, which is expected to be sent with strategy
        // facebook-token.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
            FacebookLoginResults.success(started.intent, "facebook-access-token-alice"))
        assertSignedInAsAlice()
        val body = stub.requests.single()
        assertTrue(body, "strategy=facebook-token" in body && "access_token=facebook-access-token-alice" in body)
    }

    @Test
    fun aCancelledFacebookSignInSaysSo() {
        activity.findViewById<View>(R.id.facebook_login).performClick()
        val started = shadowOf(activity).nextStartedActivityForResult
        // A cancelled Facebook result is expected to show its own dialog, unlike the Google
        // cancel, which is only logged.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, FacebookLoginResults.cancel(started.intent))
        dialogSays("Login Cancelled", "Facebook login was not successful.")
    }

    private fun bridgeSends(web: WebView, details: String) {
        // The page's interface is registered as JSBridge; getUserDetails is invoked by reflection
        // as the page's script would call it, then the main looper is run so posted work
        // completes.
        val bridge = shadowOf(web).getJavascriptInterface("JSBridge")
        bridge.javaClass.getMethod("getUserDetails", String::class.java).invoke(bridge, details)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun discordAndTwitterSignInTakeTheUserFromTheAppsOwnPageOnly() {
        val web = activity.findViewById<WebView>(R.id.webview)
        activity.findViewById<View>(R.id.twitter_login).performClick()
        assertEquals("https://games.example/api/v1/app/auth/twitter", shadowOf(web).lastLoadedUrl)
        activity.findViewById<View>(R.id.discord_login).performClick()
        assertEquals(View.VISIBLE, web.visibility)
        assertEquals("https://games.example/api/v1/app/auth/discord", shadowOf(web).lastLoadedUrl)
        // A loading dialog shows while the sign-in page loads and is expected to close once
        // onPageFinished is called.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        shadowOf(web).webViewClient.onPageFinished(web, shadowOf(web).lastLoadedUrl)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        val details = """{"_id":"u2","local":{"username":"bob"},"cookie":"a=1; connect.sid=s%3Abob"}"""
        // Details sent while the WebView is on another site are expected to be ignored: no user id
        // is set and no activity is started.
        web.loadUrl("https://elsewhere.example/")
        bridgeSends(web, details)
        assertEquals("", UserData.id)
        assertEquals(null, shadowOf(activity).nextStartedActivity)

        // On the app's own callback page the same details are expected to sign the user in.
        web.loadUrl("https://games.example/api/v1/app/auth/discord/callback")
        bridgeSends(web, details)
        assertEquals("u2", UserData.id)
        // Only the connect.sid pair is kept from the cookie string, followed by a semicolon, so
        // "a=1; connect.sid=s%3Abob" gives "connect.sid=s%3Abob;".
        assertEquals("connect.sid=s%3Abob;", UserData.connectsid)
        assertEquals("connect.sid=s%3Abob;", prefs("user_data").getString("connectsid", null))
        // Web sign-in is expected to go on to HomeScreen rather than only finishing.
        assertEquals(HomeScreen::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
