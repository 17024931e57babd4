/*
 * Checks how ApiData.loadGameList turns catalogue JSON into categorizedGameList rows, and what it
 * leaves in place when the JSON cannot be read. The helpers build game and list objects in the
 * shape the loader reads. setUp puts ApiData back into its loading state and empties the recent
 * games list, since both live in shared singletons that outlast a single test.
 */
package com.example.moddio

import com.example.moddio.data.games
import com.example.moddio.singletons.ApiData
import com.example.moddio.singletons.UserData
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

class ApiDataTest {
    /**
     * Every game gets an id, title, slug, redirect path, cover and owner username; extra carries
     * the optional counts and flags, and is itself modified and returned.
     */
    private fun game(id: String, extra: JSONObject = JSONObject()) = extra.put("_id", id).put("title", "Game $id")
        .put("gameSlug", "slug-$id").put("toRedirect", "/play/slug-$id").put("cover", "c.png")
        .put("owner", JSONObject().put("local", JSONObject().put("username", "bob")))

    private fun list(title: String, vararg games: JSONObject) = JSONObject().put("title", title).put("games", JSONArray(games.toList()))

    @Before
    fun setUp() {
        ApiData.isLoading = true
        UserData.recentPlayedGames.clear()
    }

    @Test
    fun bothSectionShapesBecomeRowsWithContinuePlayingAfterTheFirst() {
        UserData.recentPlayedGames.add(games("Recent", "", "", 0, "", 0, "r", false, "recent"))
        // The array mixes a plain titled list with a split entry, whose left and right lists the
        // test expects to become two separate rows.
        val json = JSONArray()
            .put(list("Featured", game("a", JSONObject().put("totalPlayCount", 1500).put("playerCount", 3).put("isModdable", true))))
            .put(JSONObject().put("type", "split").put("left", list("Left", game("b"))).put("right", list("Right", game("c"))))
        ApiData.loadGameList(json.toString())

        assertFalse(ApiData.isLoading)
        // Continue Playing is expected straight after the first row, from the one recent game
        // added above, which gives four titles in all.
        assertEquals(listOf("Featured", "Continue Playing", "Left", "Right"), ApiData.categorizedGameList.map { it.title })
        val featured = ApiData.categorizedGameList[0].gameList.single()
        // The link is expected to be the site address joined to toRedirect, and the owner to read
        // "by " followed by the username.
        assertEquals(listOf("Game a", "https://modd.io/play/slug-a", "c.png", "by bob", "a", "slug-a"),
            listOf(featured.gameName, featured.Link, featured.Image, featured.gameOwner, featured.id, featured.slug))
        assertEquals(listOf(1500, 3, true), listOf(featured.playCount, featured.livePlayers, featured.isMod))
        val right = ApiData.categorizedGameList[3].gameList.single()
        // A game without totalPlayCount, playerCount and isModdable is expected to get 0, 0 and
        // false.
        assertEquals(listOf(0, 0, false), listOf(right.playCount, right.livePlayers, right.isMod))

        // A second load replaces every earlier row, and here yields only the "Only" row even
        // though a recent game is still held.
        ApiData.loadGameList(JSONArray().put(list("Only", game("d"))).toString())
        assertEquals(listOf("Only"), ApiData.categorizedGameList.map { it.title })
    }

    @Test
    fun aListThatCantBeReadFailsAndLeavesTheRowsHeldBeforeIt() {
        ApiData.reset()
        ApiData.loadShimmerList()
        // A playerCount of 1.5 is expected to make the whole load fail, even though the first list
        // reads fine.
        val broken = JSONArray().put(list("Good", game("a"))).put(list("Odd", game("b", JSONObject().put("playerCount", 1.5))))
        assertFalse(ApiData.loadGameList(broken.toString()))
        // After the failure isLoading stays true and the four rows that loadShimmerList put in
        // place remain.
        assertTrue(ApiData.isLoading)
        assertEquals(listOf("Featured games", "Popular", "Recently Updated", "Mods"), ApiData.categorizedGameList.map { it.title })
    }
}
