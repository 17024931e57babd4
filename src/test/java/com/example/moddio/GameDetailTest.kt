/*
 * Opens game detail sheets from the Home tab under Robolectric and checks their texts, their
 * server and mod dropdowns, and the play intents they start, with the stub serving a fixed
 * catalogue and fixed server lists. Each test gets the activity and the sheet for one game by name
 * from openFromHome. Dropdown picks go through the AutoCompleteTextView's item click listener,
 * either by position or after typing to filter. The game without servers is followed into
 * MainActivity to check the loaded URL, landscape full screen and the Mixpanel event stored on the
 * device.
 */
package com.example.moddio

import android.content.pm.ActivityInfo
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.view.View
import android.webkit.WebView
import android.widget.AutoCompleteTextView
import android.widget.TextView
import com.example.moddio.singletons.ApiData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import platformstub.PlatformStub

// A screen wide and tall enough to show every Home card.
@Config(qualifiers = "w1200dp-h2000dp")
@RunWith(RobolectricTestRunner::class)
class GameDetailTest {
    private lateinit var stub: PlatformStub

    @Before
    fun setUp() {
        stub = freshStart()
    }

    /** Types into the dropdown, which filters it to one entry, and clicks that entry. */
    private fun pickAfterTyping(list: AutoCompleteTextView, typed: String) {
        // Setting the text starts filtering, which finishes later, so the test waits until exactly
        // one entry remains before clicking position 0.
        list.setText(typed)
        waitFor("the entry that \"$typed\" leaves") { list.adapter.count == 1 }
        // A null parent and view are passed, so the listener is expected to rely on the position
        // alone.
        list.onItemClickListener.onItemClick(null, null, 0, 0)
    }

    @Test
    fun aTappedGameShowsItsDetailsAndServersAndAPickedServerReplacesTheLastOne() {
        val (activity, sheet) = openFromHome("Space Race")
        // Opening the sheet from Home is expected to have stored the tapped game and its id, g1,
        // which the server request below uses.
        assertEquals("g1", ApiData.selectedId)
        assertEquals("Space Race", ApiData.selectedGame.gameName)
        val servers = sheet.findViewById<AutoCompleteTextView>(R.id.serverlist)!!
        waitFor("the server list") { servers.adapter?.count == 2 }
        assertTrue("GET /api/game-server/g1" in stub.requests)
        assertEquals("Space Race", sheet.findViewById<TextView>(R.id.game_name)!!.text.toString())
        assertEquals("by alice", sheet.findViewById<TextView>(R.id.game_owner)!!.text.toString())
        // The play count is shown shortened, as prettyCount produces it, followed by " Plays".
        assertEquals("15.3k Plays", sheet.findViewById<TextView>(R.id.game_play_count)!!.text.toString())
        // Each entry shows the server name, a line break, and the player count over the maximum in
        // parentheses.
        assertEquals("EU 1 \n(  10 / 32)", servers.adapter.getItem(0))

        val play = sheet.findViewById<View>(R.id.play_game_details)!!
        play.performClick()
        // With no server picked, Play only shows this toast and starts nothing.
        assertEquals("select a server to play", ShadowToast.getTextOfLatestToast())
        // Two picks by position come first; the typed pick below has to override them, since the
        // link ends up naming the second server.
        servers.onItemClickListener.onItemClick(null, null, 1, 1)
        servers.onItemClickListener.onItemClick(null, null, 0, 0)
        // Typed letters filter the list, whose first entry is then the second server.
        pickAfterTyping(servers, "us")
        play.performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, started.component!!.className)
        assertEquals("play", started.getStringExtra("task"))
        // The link joins the game's play address with the chosen server id and autojoin=true, and
        // MainActivity receives it with the task extra set to play.
        assertEquals("https://modd.io/play/space-race?serverId=s2&autojoin=true", started.getStringExtra("link"))
    }

    @Test
    fun aModdableGameListsItsModsAndAPickedModLeadsToThatModsServer() {
        val (activity, sheet) = openFromHome("Tank Arena")
        val mods = sheet.findViewById<AutoCompleteTextView>(R.id.autoCompleteTextView)!!
        // The test treats a non-null adapter as the sign that the mods have loaded.
        waitFor("the mod list") { mods.adapter != null }
        assertEquals(View.VISIBLE, sheet.findViewById<View>(R.id.moddList)!!.visibility)
        assertEquals("Tank Arena Snow", mods.adapter.getItem(0))
        assertEquals("Modd list for Tank Arena", sheet.findViewById<TextView>(R.id.moddlist_header)!!.text.toString())

        // Picking a mod is expected to look the mod up by its slug and then fetch that mod's
        // servers by its own id, as the request list below shows.
        mods.onItemClickListener.onItemClick(null, null, 0, 0)
        val servers = sheet.findViewById<AutoCompleteTextView>(R.id.serverlist)!!
        waitFor("the mod's servers") { servers.adapter?.count == 1 }
        // drop(1) leaves out the first recorded request, so only the sheet's own calls are
        // compared.
        assertEquals(listOf("GET /api/game-server/get-mods/g2", "GET /api/v1/games/tank-arena-snow/game-by-slug",
            "GET /api/game-server/g3"), stub.requests.drop(1))
        // A mod with exactly one server has it preselected, so Play works without a pick.
        assertTrue(servers.text.startsWith("Snow"))
        sheet.findViewById<View>(R.id.play_game_details)!!.performClick()
        assertEquals("https://modd.io/play/tank-arena-snow?serverId=s3&autojoin=true",
            shadowOf(activity).nextStartedActivity.getStringExtra("link"))

        // Another mod, picked from the filtered list, has two servers: none is picked until one
        // is chosen, again from a filtered list.
        pickAfterTyping(mods, "desert")
        waitFor("the other mod's servers") { servers.adapter?.count == 2 }
        // Index 4 is the fifth request: the catalogue, the mods list, the first slug lookup and
        // the first server list come before this lookup.
        assertEquals("GET /api/v1/games/desert-tanks/game-by-slug", stub.requests[4])
        sheet.findViewById<View>(R.id.play_game_details)!!.performClick()
        // With two servers none is preselected, so Play again only shows the toast.
        assertEquals("select a server to play", ShadowToast.getTextOfLatestToast())
        pickAfterTyping(servers, "oasis")
        sheet.findViewById<View>(R.id.play_game_details)!!.performClick()
        assertEquals("https://modd.io/play/desert-tanks?serverId=s7&autojoin=true",
            shadowOf(activity).nextStartedActivity.getStringExtra("link"))
    }

    @Test
    fun aModdableGameWithoutModsPreselectsItsOneServer() {
        val (activity, sheet) = openFromHome("Block Builder")
        val servers = sheet.findViewById<AutoCompleteTextView>(R.id.serverlist)!!
        waitFor("the game's own server") { servers.adapter?.count == 1 }
        // A moddable game with no mods still lists its own servers, and its single server is
        // picked for the user.
        assertTrue(servers.text.startsWith("Main"))
        sheet.findViewById<View>(R.id.play_game_details)!!.performClick()
        assertEquals("https://modd.io/play/block-builder?serverId=s4&autojoin=true",
            shadowOf(activity).nextStartedActivity.getStringExtra("link"))
    }

    @Test
    fun aGameWithoutServersPlaysFullScreenInLandscapeAndSendsTheGamePlayEvent() {
        val (activity, sheet) = openFromHome("Tiny Golf")
        val play = sheet.findViewById<View>(R.id.play_game)!!
        waitFor("the play button") { play.visibility == View.VISIBLE }
        // With no servers the dropdown's layout is hidden and the separate play button is used
        // instead.
        assertEquals(View.GONE, sheet.findViewById<View>(R.id.serverlist_layout)!!.visibility)
        play.performClick()
        val started = shadowOf(activity).nextStartedActivity
        val game = Robolectric.buildActivity(MainActivity::class.java, started).setup().get()
        val web = game.findViewById<WebView>(R.id.webview)
        // Without a server the link carries only autojoin=true.
        assertEquals("https://modd.io/play/tiny-golf?autojoin=true", shadowOf(web).lastLoadedUrl)
        // Robolectric's WebView loads nothing, so the page start is sent by hand, and the test
        // expects landscape orientation and full screen to follow it.
        shadowOf(web).webViewClient.onPageStarted(web, shadowOf(web).lastLoadedUrl, null)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, game.requestedOrientation)
        assertTrue(game.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_FULLSCREEN != 0)
        // The event is found by polling the database Mixpanel stores events in, because it is not
        // written at once.
        waitFor("the Game play event") { mixpanelEvents().any { "Game play" in it && "Tiny Golf" in it } }
    }

    /**
     * Reads every stored event payload from the events table; until that database or table exists
     * the query throws SQLiteException and an empty list is returned, so waitFor keeps polling.
     */
    private fun mixpanelEvents(): List<String> = try {
        SQLiteDatabase.openDatabase(app().getDatabasePath("mixpanel").path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
            db.rawQuery("SELECT data FROM events", null).use { c -> generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList() }
        }
    } catch (notYet: SQLiteException) {
        emptyList()
    }

    @Test
    fun playCountsAreShortenedFromAThousandOn() {
        val view = GameDetailView()
        assertEquals("0", view.prettyCount(0))
        assertEquals("999", view.prettyCount(999))
        // From 1000 on, counts are scaled and shown with one decimal and a suffix: 1000 gives 1.0k
        // and 2100000 gives 2.1M, while 999 and below are shown as they are.
        assertEquals("1.0k", view.prettyCount(1000))
        assertEquals("2.1M", view.prettyCount(2100000))
    }
}
