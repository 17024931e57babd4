/*
 * Keeps the home screen's game data in one app-wide object: the parsed sections, the chosen game
 * and a loading flag. loadGameList parses a games API response into category rows, each a title
 * and a list of games, appending them to categorizedGameList in response order. It calls reset
 * first, so rows never pile up across loads, and puts the earlier list back if any step throws.
 * loadShimmerList fills four fixed rows with blank games for use before any parse succeeds.
 */
package com.example.moddio.singletons

import com.example.moddio.data.category
import com.example.moddio.data.games

import org.json.JSONArray
import org.json.JSONObject

object ApiData {
    val url = "https://www.modd.io/api/v1/games"
    /**
     * Starts true; only a fully successful loadGameList sets it to false, and a failed one leaves
     * it unchanged.
     */
    var isLoading = true
    var selectedId:String = ""
    /**
     * Reading this before something assigns it throws UninitializedPropertyAccessException.
     */
    lateinit var selectedGame: games
    /**
     * Reading this before reset or loadGameList has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var gamelist: JSONArray

    var categorizedGameList = ArrayList<category>()
    /**
     * Assigns new objects rather than clearing the old ones, so a reference taken earlier, such as
     * shown in loadGameList, keeps its rows intact.
     */
    fun reset(){
        gamelist = JSONArray()
        categorizedGameList = ArrayList<category>()
    }
    /**
     * Returns whatever is stored under the key, which can be JSONObject.NULL, and returns the
     * fallback only when the key is absent. Callers cast the result, so a present value of another
     * type, for example a playerCount of 3.5 parsed as Double, throws ClassCastException and fails
     * the whole load.
     */
    fun checkAttribute(game:JSONObject,check:String,fallback:Any):Any{
        return if(game.has(check)){
            game.get(check)
        }else{
            fallback
        }
    }
    /**
     * Appends without resetting, so a second call yields eight rows. All four rows share the one
     * game1 list, so a change to it shows in every row.
     */
    fun loadShimmerList(){
        var game1 = ArrayList<games>()
        game1.add(games("","","",0,"",0,"0",true,""))
        game1.add(games("","","",0,"",0,"1",true,""))
        game1.add(games("","","",0,"",0,"1",true,""))

        ApiData.categorizedGameList.add(category("Featured games",game1))
        ApiData.categorizedGameList.add(category("Popular",game1))
        ApiData.categorizedGameList.add(category("Recently Updated",game1))
        ApiData.categorizedGameList.add(category("Mods",game1))
    }

    /**
     * Expects an array of sections. A section with "type" has "left" and "right" halves, each with
     * its own title and games. Any other section carries title and games itself. Returns false,
     * with the rows held before kept, when the list can't be read.
     */
    fun loadGameList(json:String): Boolean {
        // Holds the current list object; reset assigns a fresh one, so this reference survives for
        // the restore in the catch block.
        val shown = categorizedGameList
        try {
            reset()
            gamelist = JSONArray(json)
            for (i in 0 until gamelist.length()) {
                // Runs just before section 1 is parsed, so the row follows every row of section 0.
                // A typed first section gives left, right, Continue Playing. With fewer than two
                // sections or no recent games, the row is not added.
                if(i==1 && UserData.recentPlayedGames.size > 0){
                    ApiData.categorizedGameList.add(category("Continue Playing",UserData.recentPlayedGames))
                }
                // Every section must be a JSONObject; anything else makes the cast throw and the
                // load fail.
                val currentParent: JSONObject = gamelist.get(i) as JSONObject
                // Only the key's presence picks the split layout; its value is never read.
                if (currentParent.has("type")) {
                    var currentList = ArrayList<games>()
                    var currentList2 = ArrayList<games>()
                    val leftArray = ((currentParent.get("left") as JSONObject).get("games") as JSONArray)
                    for (i in 0 until leftArray.length()) {
                        val currentGameObject: JSONObject = leftArray.get(i) as JSONObject
                        // owner.local.username, title, cover, gameSlug and _id are required, and a
                        // missing key throws JSONException. Only the two counts and isModdable
                        // fall back, to 0, 0 and false.
                        val owner = currentGameObject.get("owner") as JSONObject
                        val ownerObject  = owner.get("local") as JSONObject
                        val title: String = currentGameObject.get("title") as String
                        // toRedirect is appended unchanged with no separator, so it must carry its
                        // own leading slash. It is not cast, so a number is turned into text
                        // rather than rejected.
                        val link: String = "https://www.modd.io" + currentGameObject.get("toRedirect")
                        val coverImg: String = currentGameObject.get("cover") as String
                        val livePlayers = checkAttribute(currentGameObject,"playerCount",0) as Int
                        val playCount = checkAttribute(currentGameObject,"totalPlayCount",0) as Int
                        // The cast binds tighter than the plus, so it applies to username, and a
                        // name x becomes "by x".
                        val gameOwner = "by " + ownerObject.get("username") as String
                        val isMod = checkAttribute(currentGameObject,"isModdable",false) as Boolean
                        val gameSlug = currentGameObject.get("gameSlug") as String
                        val Gameid = currentGameObject.get("_id") as String
                        currentList.add(games(title, link, coverImg,playCount,gameOwner,livePlayers,Gameid,isMod,gameSlug))
                    }
                    // The row title is read only after all its games are parsed, so a missing
                    // title still fails the load.
                    ApiData.categorizedGameList.add(category((currentParent.get("left") as JSONObject).getString("title"), currentList))
                    val rightArray = ((currentParent.get("right") as JSONObject).get("games") as JSONArray)
                    for (i in 0 until rightArray.length()) {
                        val currentGameObject: JSONObject = rightArray.get(i) as JSONObject
                        val owner = currentGameObject.get("owner") as JSONObject
                        val ownerObject  = owner.get("local") as JSONObject
                        val title: String = currentGameObject.get("title") as String
                        val link: String = "https://modd.io" + currentGameObject.get("toRedirect")
                        val coverImg: String = currentGameObject.get("cover") as String

                        val livePlayers = checkAttribute(currentGameObject,"playerCount",0) as Int
                        val playCount = checkAttribute(currentGameObject,"totalPlayCount",0) as Int
                        val gameOwner = "by " + ownerObject.get("username") as String
                        val isMod = checkAttribute(currentGameObject,"isModdable",false) as Boolean
                        val gameSlug = currentGameObject.get("gameSlug") as String
                        val Gameid = currentGameObject.get("_id") as String
                        currentList2.add(games(title, link, coverImg,playCount,gameOwner,livePlayers,Gameid,isMod,gameSlug))
                    }
                    ApiData.categorizedGameList.add(category((currentParent.get("right") as JSONObject).getString("title"), currentList2))
                } else {
                    var currentList = ArrayList<games>()
                    val subArray = (currentParent.get("games") as JSONArray)
                    // With an empty games array the range 0..-1 is empty, and a row with no games
                    // is still added.
                    for (i in 0..subArray.length() - 1) {
                        val currentGameObject: JSONObject = subArray.get(i) as JSONObject
                        val owner = currentGameObject.get("owner") as JSONObject
                        val ownerObject  = owner.get("local") as JSONObject
                        val title: String = currentGameObject.get("title") as String
                        val link: String = "https://modd.io" + currentGameObject.get("toRedirect")
                        val coverImg: String = currentGameObject.get("cover") as String

                        val livePlayers = checkAttribute(currentGameObject,"playerCount",0) as Int
                        val playCount = checkAttribute(currentGameObject,"totalPlayCount",0) as Int
                        val gameOwner = "by " + ownerObject.get("username") as String
                        val isMod = checkAttribute(currentGameObject,"isModdable",false) as Boolean
                        val gameSlug = currentGameObject.get("gameSlug") as String
                        val Gameid = currentGameObject.get("_id") as String
                        currentList.add(games(title, link, coverImg,playCount,gameOwner,livePlayers,Gameid,isMod,gameSlug))
                    }
                    ApiData.categorizedGameList.add(category(currentParent.getString("title"), currentList))
                }
            }
            isLoading = false
            return true
        }catch (e:Exception){
            // No half-built rows: the rows held before stay, and the caller learns of the failure.
            categorizedGameList = shown
            return false
        }

    }
}
