/*
 * Checks the Home tab of HomeScreen: the bottom navigation titles, the category rows built from
 * the fetched catalogue, the catalogue cached in preferences, and that Back goes to the launcher.
 * The second test preloads a cached catalogue and keeps the network failing, expecting the cached
 * row at once and the fresh rows only after requests succeed.
 */
package com.example.moddio

import android.content.Intent
import android.os.Looper
import android.widget.ListView
import com.example.moddio.data.category
import com.example.moddio.singletons.ApiData
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import platformstub.PlatformStub

@RunWith(RobolectricTestRunner::class)
class HomeScreenTest {
    private lateinit var stub: PlatformStub

    @Before
    fun setUp() {
        stub = freshStart()
    }

    @Test
    fun homeTabShowsTheCatalogueRowsAndSendsAFailedRequestAgain() {
        // One failure is expected to be followed by a single retry, which gives the two identical
        // GET requests checked below.
        stub.failNext = 1
        val activity = Robolectric.buildActivity(HomeScreen::class.java).setup().get()
        val nav = activity.findViewById<BottomNavigationView>(R.id.nav_view)
        assertEquals(listOf("Home", "Discover", "Search", "Profile"),
            (0 until nav.menu.size()).map { nav.menu.getItem(it).title.toString() })
        val list = activity.findViewById<ListView>(R.id.home_game_list_view)
        waitFor("the catalogue's rows") { !ApiData.isLoading && list.adapter?.count == 4 }
        assertEquals(listOf("Featured games", "Popular", "Recently Updated", "Mods"),
            (0 until list.adapter.count).map { (list.adapter.getItem(it) as category).title })
        assertEquals(listOf("GET /api/v1/games", "GET /api/v1/games"), stub.requests)
        waitFor("the game cards") { "Space Race" in texts(list) }
        assertTrue(texts(list).containsAll(listOf("Featured games", "Tank Arena", "by alice")))
        // The fetched JSON is expected under the key json in the game_data preferences, the same
        // place the second test fills by hand.
        assertTrue(prefs("game_data").getString("json", "")!!.contains("Space Race"))

        // Back on Home is expected to start the launcher's home intent instead of returning within
        // the app.
        activity.onBackPressed()
        val home = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_MAIN, home.action)
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME))
    }

    @Test
    fun theCachedCatalogueShowsFirstUntilTheNetworkAnswers() {
        prefs("game_data").edit().putString("json", """[{"title":"Cached row","games":[]}]""").commit()
        stub.failNext = Int.MAX_VALUE
        val activity = Robolectric.buildActivity(HomeScreen::class.java).setup().get()
        val list = activity.findViewById<ListView>(R.id.home_game_list_view)
        assertEquals(listOf("Cached row"), texts(list))
        // A failed request is sent again only after a pause.
        repeat(25) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        // Twenty-five rounds of idling and 20 ms sleeps, about half a second, still show a single
        // request, so the retry waits longer than that.
        assertEquals(1, stub.requests.size)
        stub.failNext = 0
        waitFor("the fresh rows") { "Featured games" in texts(list) }
    }
}
