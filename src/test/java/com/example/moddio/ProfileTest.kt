package com.example.moddio

import android.view.View
import android.widget.GridView
import android.widget.TextView
import com.example.moddio.singletons.UserData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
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
        assertEquals("please login to access your profile", ShadowToast.getTextOfLatestToast())
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals(View.VISIBLE, tab.findViewById<View>(R.id.check_login).visibility)
        tab.findViewById<View>(R.id.login_button).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun signedInTheProfileShowsTheUsersGamesAndLogoutClearsTheSession() {
        signInAs("u1", "alice")
        val activity = Robolectric.buildActivity(HomeScreen::class.java).setup().get()
        val tab = showTab(activity, R.id.navigation_profile)
        assertEquals(View.GONE, tab.findViewById<View>(R.id.check_login).visibility)
        assertEquals("alice", tab.findViewById<TextView>(R.id.profile_name).text.toString())
        assertEquals("7", tab.findViewById<TextView>(R.id.profile_coins).text.toString())
        val grid = tab.findViewById<GridView>(R.id.profile_grid_view)
        waitFor("the user's games") { grid.adapter?.count == 3 }
        assertEquals("GET /api/v1/games-by-user-id/u1", stub.requests.last { "user-id" in it })

        tab.findViewById<View>(R.id.logoutButton).performClick()
        assertEquals("", UserData.id)
        assertEquals("", UserData.connectsid)
        assertFalse(prefs("user_data").contains("user_id"))
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
