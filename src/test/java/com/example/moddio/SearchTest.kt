/*
 * Tests the search tab of HomeScreen against PlatformStub. The term is sent as the searchTerm
 * query, and results fill the grid and survive a tab switch. An empty answer and an empty term
 * each give a message. A failed or unreadable answer toasts and is sent again, and leaving the tab
 * stops the search and its retries. search() types the term and fires the keyboard's search
 * action.
 */
package com.example.moddio

import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.GridView
import android.widget.TextView
import com.example.moddio.singletons.ApiData
import com.example.moddio.singletons.SearchResult
import java.util.concurrent.CountDownLatch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import platformstub.PlatformStub

@RunWith(RobolectricTestRunner::class)
class SearchTest {
    private lateinit var stub: PlatformStub
    private lateinit var activity: HomeScreen

    @Before
    fun setUp() {
        stub = freshStart()
        activity = Robolectric.buildActivity(HomeScreen::class.java).setup().get()
    }

    /**
     * Each call selects the tab again and idles the looper, so the returned view is the fragment
     * shown now.
     */
    private fun search(term: String): View {
        val tab = showTab(activity, R.id.navigation_search)
        val box = tab.findViewById<EditText>(R.id.searchbox)
        box.setText(term)
        // IME_ACTION_SEARCH runs the box's editor-action listener as the keyboard's search key
        // would.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        return tab
    }

    /**
     * The catalogue request carries no searchTerm, so only searches are counted.
     */
    private fun searches() = stub.requests.filter { "searchTerm" in it }

    @Test
    fun aSearchShowsTheMatchingGamesAndKeepsThemWhenTheTabIsShownAgain() {
        var tab = search("tank arena")
        val grid = tab.findViewById<GridView>(R.id.search_grid)
        // PlatformStub matches titles containing the term, ignoring case; two of its titles
        // contain "tank arena".
        waitFor("the results") { grid.adapter?.count == 2 }
        // The space is sent encoded as %20, and a single request is made.
        assertEquals(listOf("GET /api/v1/games?searchTerm=tank%20arena"), searches())
        assertEquals(View.GONE, tab.findViewById<View>(R.id.search_errors_text).visibility)
        assertTrue(texts(grid).containsAll(listOf("Tank Arena", "Tank Arena Snow")))

        showTab(activity, R.id.navigation_home)
        tab = showTab(activity, R.id.navigation_search)
        waitFor("the kept results") { tab.findViewById<GridView>(R.id.search_grid).adapter?.count == 2 }
    }

    @Test
    fun anEmptyAnswerSaysNoGamesFoundAndAnEmptyTermSendsNothing() {
        var tab = search("zzz")
        val errors = tab.findViewById<TextView>(R.id.search_errors_text)
        waitFor("the empty answer") { searches().size == 1 && errors.text == "No games found." }
        assertTrue(SearchResult.noresults)

        // An empty term only shows a prompt: the count of searches stays at one.
        tab = search("")
        assertEquals("Enter game name to search", tab.findViewById<TextView>(R.id.search_errors_text).text.toString())
        assertEquals(1, searches().size)
    }

    @Test
    fun aFailedSearchToastsAndIsSentAgainAfterAPause() {
        // Waiting for the catalogue request first makes failNext = 1 fail the search, not the
        // catalogue.
        waitFor("the catalogue") { stub.requests.isNotEmpty() }
        stub.failNext = 1
        val grid = search("golf").findViewById<GridView>(R.id.search_grid)
        waitFor("the failure") { ShadowToast.getTextOfLatestToast() == "this is taking longer, please wait." }
        // idle() runs only tasks already due, without moving the looper clock. The delayed retry
        // therefore stays pending through this half second of real time, and only one search has
        // been sent.
        repeat(25) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        assertEquals(1, searches().size)
        // waitFor moves the clock 20 ms a round, so the retry falls due, is sent, and this time
        // gets one result.
        waitFor("the results") { grid.adapter?.count == 1 }
        assertEquals(2, searches().size)
    }

    @Test
    fun anAnswerThatCantBeReadIsTakenAsAFailedSearch() {
        // The test expects the answer for this term to be one the app can't parse. It is taken as
        // a failure: the status text stays at Searching..., the result list stays empty, and the
        // search is sent again.
        val tab = search("odd count")
        waitFor("the failure") { ShadowToast.getTextOfLatestToast() == "this is taking longer, please wait." }
        assertEquals("Searching...", tab.findViewById<TextView>(R.id.search_errors_text).text.toString())
        assertTrue(SearchResult.result.isEmpty())
        waitFor("the search sent again") { searches().size == 2 }
    }

    @Test
    fun leavingTheTabEndsItsSearchAndItsRetries() {
        waitFor("the catalogue") { !ApiData.isLoading }
        // While the gate is closed the search is recorded but its answer waits, so the answer
        // arrives after the tab is gone.
        stub.gate = CountDownLatch(1)
        search("golf")
        leaveBeforeTheAnswer(activity, stub)
        runFor(1000)
        assertEquals(1, searches().size)
        stub.failNext = Int.MAX_VALUE
        search("golf")
        // The first failure has been shown, so a retry is pending when the tab is left.
        waitFor("the failure") { ShadowToast.getTextOfLatestToast() != null }
        goTo(activity, R.id.navigation_home)
        stub.failNext = 0
        // Counted after leaving, since a retry may already have been sent before the tab went;
        // five seconds later the count must not have grown.
        val sent = searches().size
        runFor(5000)
        assertEquals(sent, searches().size)
    }
}
