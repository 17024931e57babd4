/*
 * Tests the profile tab of HomeScreen signed out and signed in, against PlatformStub. The stub's
 * request log, failNext count and gate latch let a test see which requests were sent and hold or
 * fail their answers. signInAs writes the user into the user_data prefs before the activity is
 * built, so the app starts signed in. The last test checks that leaving the tab no longer asks for
 * the user's games, whether its request was held or was failing.
 */
package com.example.moddio

import android.view.View
import android.widget.GridView
import android.widget.TextView
import com.example.moddio.singletons.ApiData
import com.example.moddio.singletons.UserData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.CountDownLatch
import platformstub.PlatformStub

@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    private lateinit var stub: PlatformStub

    @Before
    fun setUp() {
        stub = freshStart()
    }

    @Test
    fun signedOutTheProfileAsksToLogIn() {
        val activity = Robolectric.buildActivity(HomeScreen::class.java).setup().get()
        val tab = showTab(activity, R.id.navigation_profile)
        // Opening the tab signed out both toasts and starts LoginActivity at once. The check_login
        // panel stays visible, and its button starts LoginActivity again.
        assertEquals("please login to access your profile", ShadowToast.getTextOfLatestToast())
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals(View.VISIBLE, tab.findViewById<View>(R.id.check_login).visibility)
        tab.findViewById<View>(R.id.login_button).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun signedInTheProfileShowsTheUsersGamesAndLogoutClearsTheSession() {
        UserData.loadUserGames("[]")
        signInAs("u1", "alice")
        val activity = Robolectric.buildActivity(HomeScreen::class.java).setup().get()
        val tab = showTab(activity, R.id.navigation_profile)
        assertEquals(View.GONE, tab.findViewById<View>(R.id.check_login).visibility)
        assertEquals("alice", tab.findViewById<TextView>(R.id.profile_name).text.toString())
        // 7 is the coins value that signInAs writes into the stored user.
        assertEquals("7", tab.findViewById<TextView>(R.id.profile_coins).text.toString())
        val grid = tab.findViewById<GridView>(R.id.profile_grid_view)
        // The count is the number of games that PlatformStub's data gives with ownerId u1.
        waitFor("the user's games") { grid.adapter?.count == 3 }
        // Recorded entries are trimmed, so a GET with an empty body is just method and path.
        assertEquals("GET /api/v1/games-by-user-id/u1", stub.requests.last { "user-id" in it })
        assertTrue(UserData.userHasGames)

        tab.findViewById<View>(R.id.logoutButton).performClick()
        assertEquals("", UserData.id)
        assertEquals("", UserData.connectsid)
        assertFalse(prefs("user_data").contains("user_id"))
        assertTrue(UserData.userGames.isEmpty())
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun leavingTheProfileEndsItsRequestAndItsRetries() {
        signInAs("u1", "alice")
        val activity = Robolectric.buildActivity(HomeScreen::class.java).setup().get()
        val asked = { stub.requests.count { "user-id" in it } }
        // Waiting for the catalogue first keeps its request from being held by the gate closed
        // next.
        waitFor("the catalogue") { !ApiData.isLoading }
        stub.gate = CountDownLatch(1)
        goTo(activity, R.id.navigation_profile)
        leaveBeforeTheAnswer(activity, stub)
        // A second of looper time with the answer delivered after the tab is gone brings no second
        // request.
        runFor(1000)
        assertEquals(1, asked())
        // From here every request fails, so showing the tab again starts a failing request that
        // would be retried.
        stub.failNext = Int.MAX_VALUE
        showTab(activity, R.id.navigation_profile)
        waitFor("the failed request") { asked() == 2 }
        goTo(activity, R.id.navigation_home)
        // Requests succeed again but the tab is gone. Five seconds of clock time with no third
        // request shows the retries ended with the tab.
        stub.failNext = 0
        runFor(5000)
        assertEquals(2, asked())
    }
}
