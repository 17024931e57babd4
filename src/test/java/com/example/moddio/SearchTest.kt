package com.example.moddio

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.GridView
import android.widget.TextView
import com.example.moddio.singletons.SearchResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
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

    private fun search(term: String): View {
        val tab = showTab(activity, R.id.navigation_search)
        val box = tab.findViewById<EditText>(R.id.searchbox)
        box.setText(term)
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        return tab
    }

    private fun searches() = stub.requests.filter { "searchTerm" in it }

    @Test
    fun aSearchShowsTheMatchingGamesAndKeepsThemWhenTheTabIsShownAgain() {
        var tab = search("tank arena")
        val grid = tab.findViewById<GridView>(R.id.search_grid)
        waitFor("the results") { grid.adapter?.count == 2 }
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

        tab = search("")
        assertEquals("Enter game name to search", tab.findViewById<TextView>(R.id.search_errors_text).text.toString())
        assertEquals(1, searches().size)
    }

    @Test
    fun aFailedSearchToastsAndIsSentAgain() {
        waitFor("the catalogue") { stub.requests.isNotEmpty() }
        stub.failNext = 1
        val grid = search("golf").findViewById<GridView>(R.id.search_grid)
        waitFor("the results") { grid.adapter?.count == 1 }
        assertEquals("this is taking longer, please wait.", ShadowToast.getTextOfLatestToast())
        assertEquals(2, searches().size)
    }
}
