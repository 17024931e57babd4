/*
 * Keeps the signed-in user's data in one shared object: the user JSON, ids, API base URLs and two
 * game lists. loadUserGames and loadGames each turn a JSON array of game objects into games
 * entries, in the same way SearchResult does. Optional fields are read through
 * ApiData.checkAttribute with fallbacks of 0 or false. Neither loader catches errors, so malformed
 * JSON or a wrong field type propagates to the caller. logout resets the identity fields and
 * empties both lists.
 */
package com.example.moddio.singletons

import com.example.moddio.data.games
import java.util.ArrayList
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object UserData {

    public var user:JSONObject = JSONObject();
    public var id:String = ""
    public var connectsid:String = ""
    /**
     * This same list instance is kept for the object's lifetime, because loadGames and logout only
     * change it in place.
     */
    public var recentPlayedGames: ArrayList<games> = ArrayList<games>()
    /**
     * Unlike recentPlayedGames, loadUserGames assigns a new list, so earlier references to it are
     * not updated.
     */
    public var userGames: ArrayList<games> = ArrayList<games>()
    /**
     * This starts as true, so until the first load it reports that the user has games. Only an
     * empty array sets it to false.
     */
    public var userHasGames: Boolean = true
    public var usernameLoginUrl = "https://www.modd.io/api/v1/app/auth/login/"
    public var userGamesApi = "https://www.modd.io/api/v1/games-by-user-id/"
    public var checked = false

    fun loadUserGames(res:String){
        // The new list is assigned before parsing, so an exception partway through leaves it empty
        // or partly filled.
        userGames = ArrayList<games>()
        val gamesJson = JSONArray(res)
        var game: JSONObject
        if(gamesJson.length() > 0)
        {
            userHasGames = true
            for(i in 0..gamesJson.length() - 1)
            {
                game = gamesJson.get(i) as JSONObject
                val owner = game.get("owner") as JSONObject
                val local = owner.get("local") as JSONObject

                userGames.add(
                    games(
                        game.get("title") as String,
                        "https://modd.io/play/" + game.get("gameSlug") ,
                        game.get("cover") as String,
                        ApiData.checkAttribute(game, "totalPlayCount", 0) as Int,
                        "by " + local.get("username") as String,
                        ApiData.checkAttribute(game, "playerCount", 0) as Int,
                        game.get("_id") as String,
                        ApiData.checkAttribute(game,"isModdable",false) as Boolean,
                        game.get("gameSlug") as String

                        ),
                    )
            }
        }
        else
        {
            userHasGames = false
        }

    }

    /**
     * Replaces the games in recentPlayedGames, in place, so a row that shows the list follows it;
     * JSON errors propagate to the caller.
     */
    @Throws(JSONException::class)
    fun loadGames(res: String)
    {
        val newGamesCache = JSONArray(res)
        recentPlayedGames.clear()
        // An empty array leaves the list cleared, and it does not change userHasGames.
        if (newGamesCache.length() <= 0)
            return

        var game: JSONObject

        for (i in 0..newGamesCache.length() - 1) {
            game = newGamesCache.get(i) as JSONObject
            val owner = game.get("owner") as JSONObject
            val local = owner.get("local") as JSONObject

            recentPlayedGames.add(
                games(
                    game.get("title") as String,
                    "https://modd.io" + game.get("toRedirect"),
                    game.get("cover") as String,
                    ApiData.checkAttribute(game, "totalPlayCount", 0) as Int,
                    "by " + local.get("username") as String,
                    ApiData.checkAttribute(game, "playerCount", 0) as Int,
                    game.get("_id") as String,
                    ApiData.checkAttribute(game,"isModdable",false) as Boolean,
                    game.get("gameSlug") as String

                    ),
            )
        }
    }

    /**
     * Resets user, id and checked, and empties the game lists in place; connectsid keeps its value.
     */
    fun logout()
    {
        user = JSONObject()
        id = ""
        // connectsid, usernameLoginUrl and userGamesApi are not reset here.
        checked = false
        recentPlayedGames.clear()
        userGames.clear()
    }
}
