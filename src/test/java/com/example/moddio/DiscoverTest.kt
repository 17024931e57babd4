/*
 * Drives the Discover tab through HomeScreen under Robolectric, with the stub refusing requests at
 * first so that the shimmer shows. Once requests succeed and ApiData finishes loading, leaving and
 * reopening the tab is expected to give one tab per category and a ViewPager page listing that
 * category's games.
 */
package com.example.moddio

import androidx.viewpager.widget.ViewPager
import com.example.moddio.singletons.ApiData
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import platformstub.PlatformStub

@RunWith(RobolectricTestRunner::class)
class DiscoverTest {
    private lateinit var stub: PlatformStub

    @Before
    fun setUp() {
        stub = freshStart()
    }

    @Test
    fun discoverShowsATabPerCategoryEachAGridOfItsGames() {
        // The stub is set to keep failing so that the first view of the tab is still in its
        // loading state.
        stub.failNext = Int.MAX_VALUE
        val activity = Robolectric.buildActivity(HomeScreen::class.java).setup().get()
        val loading = showTab(activity, R.id.navigation_discover)
        assertTrue(loading.findViewById<ShimmerFrameLayout>(R.id.discover_shimmer).isShimmerVisible)
        stub.failNext = 0
        waitFor("the catalogue") { !ApiData.isLoading }
        // The tab is left and shown again so that Discover is built from the loaded catalogue
        // rather than from the loading state.
        showTab(activity, R.id.navigation_home)
        val discover = showTab(activity, R.id.navigation_discover)
        assertFalse(discover.findViewById<ShimmerFrameLayout>(R.id.discover_shimmer).isShimmerVisible)
        val tabs = discover.findViewById<TabLayout>(R.id.tab_layout)
        assertEquals(listOf("Featured games", "Popular", "Recently Updated", "Mods"),
            (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        val pager = discover.findViewById<ViewPager>(R.id.pager)
        // Page 1 is the Popular category; its grid fills only after paging, so the test waits for
        // a title known to be on it.
        pager.currentItem = 1
        waitFor("the Popular page") { "Block Builder" in texts(pager) }
        assertTrue(texts(pager).containsAll(listOf("Tank Arena", "Space Race", "Block Builder")))
    }
}
