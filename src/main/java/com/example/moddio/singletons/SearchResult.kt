/*
 * Holds one shared search state for the app: a list of games and flags that callers read directly.
 * setShimmerView fills the list with blank entries and clears noresults. setSearchResult parses a
 * JSON array of game objects into the same list. Both methods assign a new list instead of
 * emptying the current one.
 */
package com.example.moddio.singletons

import com.example.moddio.data.games
import java.util.ArrayList
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object SearchResult {
    /**
     * Because the list is replaced rather than cleared, code that kept a reference to the earlier
     * list still sees the old entries.
     */
    public var result: ArrayList<games> = ArrayList<games>()
    /**
     * Only an empty parsed array sets this to true, and both fill methods reset it to false first.
     */
    public var noresults:Boolean = false
    public var isLoading:Boolean = false
    public var isRequested:Boolean = false

    // Returns the value stored under the key, or the given fallback when the key is absent
    @Throws(JSONException::class)
    fun checkAttribute(game: JSONObject, check: String, fallback: Any): Any {
        if (game.has(check)) {
            return game.get(check)
        } else {
            return fallback
        }
    }

    fun setShimmerView()
    {
        result = ArrayList<games>()
        noresults = false
        // Each of the ten entries has empty text fields, zero counts and isModdable set to true.
        repeat(10)
        {
            result.add(games("","","",0,"",0,"",true,""))
        }
    }

    /**
     * Returns false, with no results kept, when the response can't be read.
     */
    fun setSearchResult(response:String): Boolean
    {
        try {
            // A fresh list replaces the old one.
            result = ArrayList<games>()
            noresults = false
            val res = JSONArray(response)
            // An empty array is a successful search with nothing to show, so it returns true with
            // an empty list.
            if (res.length() == 0) {
                noresults = true
                return true
            }
            var game: JSONObject
            for (i in 0..res.length() - 1) {
                game = res.get(i) as JSONObject
                // The username is read from the nested owner.local object, so a game without
                // either object throws and falls to the catch block.
                val owner = game.get("owner") as JSONObject
                val local = owner.get("local") as JSONObject

                result.add(
                    games(
                        game.get("title") as String,
                        "https://modd.io" + game.get("toRedirect"),
                        game.get("cover") as String,
                        checkAttribute(game,"totalPlayCount",0) as Int,
                        local.get("username").toString(),
                        checkAttribute(game,"playerCount",0) as Int,
                        game.get("_id") as String,
                        checkAttribute(game,"isModdable",false) as Boolean,
                        game.get("gameSlug") as String

                    ),
                )
            }

            isLoading = false
            return true
        } catch (e:Exception){
            result = ArrayList<games>()
            return false
        }

    }
}
