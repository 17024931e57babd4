/*
 * Shows a bottom sheet with the details of the game in ApiData.selectedGame and lets the user
 * start it in MainActivity. When the dialog is shown, the show listener fills the texts and
 * poster. For a plain game it loads that game's servers with getServerlist. For a game flagged
 * isMod it first fetches the mods list, and picking a mod calls getModServerList, which turns the
 * mod's slug into a game id and then loads that game's servers. Both loaders write the shared
 * serverList, link and isServerSelected, which the two play buttons read when they call openGame.
 * Each step is a Volley GET whose callback runs later on the main thread and switches the
 * spinners, play button and server layout between loading and loaded states.
 */
package com.example.moddio

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import android.content.Intent

import com.android.volley.Request
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.bumptech.glide.Glide
import com.example.moddio.data.modd
import com.example.moddio.data.serverlist
import com.example.moddio.services.MixpanelService
import com.example.moddio.singletons.ApiData.selectedGame
import com.example.moddio.singletons.ApiData.selectedId
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import java.text.DecimalFormat

import kotlin.math.floor
import kotlin.math.log10
import kotlin.math.pow

import org.json.JSONArray
import org.json.JSONObject

/**
 * The lateinit view fields below are assigned only inside the dialog's show listener, so the click
 * listeners and request callbacks, which run after it, can use them; reading one before the sheet
 * is shown throws UninitializedPropertyAccessException.
 */
class GameDetailView : BottomSheetDialogFragment() {
    lateinit var serverlist : AutoCompleteTextView
    lateinit var spinner: ProgressBar
    lateinit var serverspinner: ProgressBar
    lateinit var playButton: Button
    lateinit var playserver: Button
    lateinit var serverLayout: LinearLayout
    /**
     * Set to true once a non-empty server list has been put into the server dropdown.
     */
    var loaded_Server_list = false
    /**
     * Server id and label pairs, kept in the same order as the labels given to the server
     * dropdown, so a label's index finds its id.
     */
    var serverList = ArrayList<serverlist>()
    /**
     * Mods in the same order as the titles shown in the mod dropdown, filled by the mods response.
     */
    val mods = ArrayList<modd>()
    /**
     * Gates the playserver button. It is set when a server is picked or when a list holds exactly
     * one server, and cleared when a different mod is picked.
     */
    var isServerSelected = false

    var link = "https://modd.io/play"

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the dialog adds the returned view itself.
        return inflater.inflate(R.layout.game_detail_sheet, container, false);
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The setup runs in the show listener rather than directly here, and dialog is null when
        // the fragment is not shown as a dialog, in which case nothing is set up.
        dialog?.apply {
            setOnShowListener {
                // This one array is filled in place by the mods response and read by the mod item
                // listener, so both see the same titles.
                val modTitles = arrayOf("", "", "", "", "", "", "", "", "", "", "")
                val bottomSheetDialog = it as BottomSheetDialog
                val modDropdown =
                        bottomSheetDialog.findViewById<View>(R.id.autoCompleteTextView)
                                as AutoCompleteTextView?

                val gamePlayCount =
                        bottomSheetDialog.findViewById<View>(R.id.game_play_count) as TextView
                // prettyCount turns a count of 12345 into "12.3k", so this reads "12.3k Plays".
                gamePlayCount.text = "${prettyCount(selectedGame.playCount)} Plays"

                val gamename =
                        bottomSheetDialog.findViewById<View>(R.id.game_name) as TextView
                gamename.text = selectedGame.gameName

                val gameowner =
                        bottomSheetDialog.findViewById<View>(R.id.game_owner) as TextView
                gameowner.text = selectedGame.gameOwner

                val moddheader =
                        bottomSheetDialog.findViewById<View>(R.id.moddlist_header) as TextView
                moddheader.text = "Modd list for ${selectedGame.gameName}"

                playButton = bottomSheetDialog.findViewById<View>(R.id.play_game) as Button
                spinner = bottomSheetDialog.findViewById<View>(R.id.spinner) as ProgressBar
                serverspinner =
                        bottomSheetDialog.findViewById<View>(R.id.spinner_serverlist) as ProgressBar
                serverlist =
                        bottomSheetDialog.findViewById<View>(R.id.serverlist) as AutoCompleteTextView

                serverLayout =
                        bottomSheetDialog.findViewById<View>(R.id.serverlist_layout) as LinearLayout

                playserver =
                        bottomSheetDialog.findViewById<View>(R.id.play_game_details) as Button

                // The link at the moment of the click already carries the serverId, set either by
                // a pick or by the single-server case in the loaders.
                playserver.setOnClickListener {
                    if (isServerSelected) {
                        openGame(link)
                    } else {
                        Toast.makeText(activity, "select a server to play", Toast.LENGTH_SHORT)
                                .show()
                    }
                }
                // Glide is tied to the activity; if the fragment has no activity, the poster is
                // not loaded.
                activity?.let {
                    Glide.with(it)
                            .load(selectedGame.Image)
                            .placeholder(R.drawable.ic_baseline_image_24)
                            .transform()
                            .into(bottomSheetDialog.findViewById<View>(R.id.game_poster) as ImageView)
                }

                // This button becomes visible only when a server list comes back empty. A mod game
                // then opens the link built by the loaders, and a plain game opens
                // selectedGame.Link.
                playButton.setOnClickListener {
                    if (selectedGame.isMod) {

                        openGame(link)
                    } else {
                        openGame(selectedGame.Link)
                    }
                }

                modDropdown?.setOnItemClickListener { parent, _, position, _ ->
                    link = "https://modd.io/play"
                    // A server picked for the mod before no longer counts.
                    isServerSelected = false
                    // The server spinner stays up until the picked mod's server reply hides it.
                    // Meanwhile the previous mod's play button and server list are hidden.
                    serverspinner.visibility = View.VISIBLE
                    playButton.visibility = View.GONE
                    serverLayout.visibility = View.GONE
                    // The position counts in the dropdown as typing has filtered it, so the mod is
                    // found by its title.
                    getModServerList(mods[modTitles.indexOf(modDropdown.adapter.getItem(position) as String)].slug)
                }

                // A plain game skips the mods request, and link is set to play/slug before its
                // servers are requested.
                if (!selectedGame.isMod) {
                    spinner.visibility = View.GONE
                    serverspinner.visibility = View.VISIBLE
                    link = "https://modd.io/play/${selectedGame.slug}"
                    getServerlist(selectedGame.id)
                } else {
                    // A new Volley queue is created for this single request, as each loader below
                    // also does.
                    val queue = Volley.newRequestQueue(activity)
                    val url = "https://www.modd.io/api/game-server/get-mods/${selectedId}"
                    val stringRequest =
                            StringRequest(Request.Method.GET, url, { response ->
                                val jsonObject = JSONObject(response)
                                // The mods come from the data array of the reply; each entry needs
                                // modTitle and gameSlug.
                                var data: JSONArray = jsonObject.get("data") as JSONArray

                                // If there are no mods, this skips the mod dropdown and loads the
                                // servers of the selected game itself, its slug in the link.
                                if (data.length() == 0) {
                                    spinner.visibility = View.GONE
                                    serverspinner.visibility = View.VISIBLE
                                    link = "https://modd.io/play/${selectedGame.slug}"
                                    getServerlist(selectedGame.id)
                                } else {
                                    // modTitles has 11 slots, so at most 11 mods (indexes 0..10)
                                    // are taken. With 10 or fewer, the unused slots keep their
                                    // initial values.
                                    if (data.length() > 10) {
                                        for (i in 0..10) {
                                            modTitles[i] =
                                                    (data.get(i) as JSONObject).get("modTitle")
                                                            .toString()
                                            // mods is filled in the same order as modTitles, so a
                                            // dropdown position indexes straight into mods.
                                            mods.add(
                                                    modd(
                                                            (data.get(i) as JSONObject).get(
                                                                            "modTitle"
                                                                    )
                                                                    .toString(),
                                                            (data.get(i) as JSONObject).get(
                                                                            "gameSlug"
                                                                    )
                                                                    .toString()
                                                    )
                                            )
                                        }
                                    } else {
                                        for (i in 0..data.length() - 1) {
                                            modTitles[i] =
                                                    (data.get(i) as JSONObject).get("modTitle")
                                                            .toString()
                                            mods.add(
                                                    modd(
                                                            (data.get(i) as JSONObject).get(
                                                                            "modTitle"
                                                                    )
                                                                    .toString(),
                                                            (data.get(i) as JSONObject).get(
                                                                            "gameSlug"
                                                                    )
                                                                    .toString()
                                                    )
                                            )
                                        }
                                    }
                                    // adapter stays null if the fragment has lost its activity,
                                    // and setAdapter then receives null.
                                    var adapter: ArrayAdapter<String>? = null
                                    activity?.let {
                                        adapter =
                                                ArrayAdapter<String>(
                                                        it,
                                                        R.layout
                                                                .support_simple_spinner_dropdown_item,
                                                        modTitles
                                                )
                                    }

                                    // With threshold 1, the dropdown starts filtering after one
                                    // typed character.
                                    modDropdown?.threshold = 1
                                    modDropdown?.setAdapter(adapter)
                                    (bottomSheetDialog.findViewById<View>(R.id.moddList) as LinearLayout).visibility =
                                            View.VISIBLE
                                    // The mods spinner is hidden only on a non-empty mods reply;
                                    // the error listener shows a toast and leaves the spinner as
                                    // it is.
                                    spinner.visibility = View.GONE
                                }
                            }) { Toast.makeText(activity, "no data recieved, try again", Toast.LENGTH_SHORT).show() }
                    // The request is asynchronous; its listener runs on the main thread after
                    // onViewCreated has returned.
                    queue.add(stringRequest)
                }
            }
        }
    }

    fun getModServerList(gameslug: String) {
        val url = "https://www.modd.io/api/v1/games/$gameslug/game-by-slug"
        val queue = Volley.newRequestQueue(activity)
        // gameId is filled from the first reply and used only to build the second URL.
        var gameId = ""
        val stringRequest =
                StringRequest(Request.Method.GET, url, { response ->
                    if (response == "") {
                        getServerlist(selectedGame.id)
                        link+= "/$gameslug"

                    } else {
                        var game = JSONObject(response)
                        Log.d("id link", game.toString())
                        gameId =
                                (game.get("data") as JSONObject).get("_id") as String

                        var finalink = "https://www.modd.io/api/game-server/${gameId}"
                        //check serverlist
                        val srvls =
                                StringRequest(Request.Method.GET, finalink, { serverResponse ->

                                    var data: JSONObject = JSONObject(serverResponse)
                                    // Each entry of message needs id, name, playerCount and
                                    // maxPlayers; getString and getInt throw JSONException if one
                                    // is missing.
                                    var recv: JSONArray = data.getJSONArray("message")
                                    var serverList_string = ArrayList<String>()

                                    // With no servers, link gets only the slug, and the play
                                    // button is shown instead of the dropdown.
                                    if (recv.length() == 0) {
                                        link+="/$gameslug"
                                        playButton.visibility = View.VISIBLE
                                        serverspinner.visibility = View.GONE
                                    } else {
                                        // Clearing first keeps serverList aligned with
                                        // serverList_string, which is rebuilt from this reply
                                        // alone.
                                        serverList.clear()
                                        // A server named EU with 3 of 10 players gets the label
                                        // "EU \n (3 / 10)", used both as dropdown text and as the
                                        // stored name.
                                        for (i in 0..recv.length() - 1) {
                                            serverList_string.add(
                                                    "${recv.getJSONObject(i).getString("name")} \n (${
                                                        recv.getJSONObject(i).getInt("playerCount")
                                                    } / ${recv.getJSONObject(i).getInt("maxPlayers")})"
                                            )

                                            // serverList is filled in the same order as
                                            // serverList_string, so a dropdown entry's index in
                                            // serverList_string indexes serverList.
                                            serverList.add(
                                                    serverlist(
                                                            recv.getJSONObject(i).getString("id"),
                                                            "${recv.getJSONObject(i).getString("name")} \n (${
                                                                recv.getJSONObject(i)
                                                                        .getInt("playerCount")
                                                            } / ${recv.getJSONObject(i).getInt("maxPlayers")})"
                                                    )
                                            )
                                        }
                                        loaded_Server_list = true
                                        // show server serverlist
                                        serverLayout.visibility = View.VISIBLE
                                        serverlist.visibility = View.VISIBLE
                                        var adapterserver: ArrayAdapter<String>? = null
                                        activity?.let {
                                            adapterserver =
                                                    ArrayAdapter<String>(
                                                            it,
                                                            R.layout
                                                                    .support_simple_spinner_dropdown_item,
                                                            serverList_string
                                                    )
                                        }

                                        // A lone server is selected at once: its label is set
                                        // without filtering (the false argument), and link becomes
                                        // play/slug?serverId=id, so playserver works without a
                                        // pick.
                                        if (recv.length() == 1) {
                                            isServerSelected = true
                                            serverlist.setText(serverList[0].name, false)
                                            link+="/$gameslug?serverId=${serverList[0].id}"
                                        }

                                        serverlist.threshold = 1
                                        serverlist.setAdapter(adapterserver)
                                        serverspinner.visibility = View.GONE

                                        // indexOf returns the first match, so two servers with
                                        // identical labels both resolve to the first of them.
                                        serverlist.setOnItemClickListener { _, _, i, _ ->
                                            isServerSelected = true
                                            // replace any previously chosen server instead of appending
                                            // i counts in the list as typing has filtered it
                                            val picked = serverList[serverList_string.indexOf(serverlist.adapter.getItem(i) as String)]
                                            link = "${link.substringBefore("/$gameslug?serverId=")}/$gameslug?serverId=${picked.id}"

                                        }
                                    }
                                }) { Toast.makeText(activity, "no data recieved", Toast.LENGTH_SHORT).show() }
                        //server list
                        queue.add(srvls)
                    }
                }) { Toast.makeText(activity, "no data recieved", Toast.LENGTH_SHORT).show() }
        //game id
        queue.add(stringRequest)
    }

    /**
     * Loads the servers for a game id from game-server and fills the same server dropdown. It
     * appends only the serverId query to link, so link must already end in the game path by the
     * time the reply arrives.
     */
    fun getServerlist(id: String) {
        val url = "https://www.modd.io/api/game-server/$id"
        val queue = Volley.newRequestQueue(activity)
        val stringRequest =
                StringRequest(Request.Method.GET, url, { response ->
                    Log.d("server list", response)

                    var data: JSONObject = JSONObject(response)

                    var recv: JSONArray = data.getJSONArray("message")

                    var serverList_string = ArrayList<String>()
                    // With no servers, only the play button is shown; for a plain game it opens
                    // selectedGame.Link, not link.
                    if (recv.length() == 0) {
                        playButton.visibility = View.VISIBLE
                        serverspinner.visibility = View.GONE
                    } else {
                        // Labels here read "EU \n(  3 / 10)", spaced differently from the labels
                        // built in getModServerList.
                        for (i in 0..recv.length() - 1) {
                            serverList_string.add(
                                    "${recv.getJSONObject(i).getString("name")} \n(  ${
                                        recv.getJSONObject(i).getInt("playerCount")
                                    } / ${recv.getJSONObject(i).getInt("maxPlayers")})"
                            )

                            serverList.add(
                                    serverlist(
                                            recv.getJSONObject(i).getString("id"),
                                            "${recv.getJSONObject(i).getString("name")} \n(  ${
                                                recv.getJSONObject(i).getInt("playerCount")
                                            } / ${recv.getJSONObject(i).getInt("maxPlayers")})"
                                    )
                            )
                        }
                        loaded_Server_list = true
                        // show server serverlist
                        serverLayout.visibility = View.VISIBLE
                        serverlist.visibility = View.VISIBLE
                        var adapterserver: ArrayAdapter<String>? = null
                        activity?.let {
                            adapterserver =
                                    ArrayAdapter<String>(
                                            it,
                                            R.layout.support_simple_spinner_dropdown_item,
                                            serverList_string
                                    )
                        }
                        if (recv.length() == 1) {
                            isServerSelected = true
                            serverlist.setText(serverList[0].name, false)
                            link+="?serverId=${serverList[0].id}"
                        }

                        serverlist.threshold = 1
                        serverlist.setAdapter(adapterserver)
                        serverspinner.visibility = View.GONE

                        serverlist.setOnItemClickListener { _, _, i, _ ->
                            // replace any previously chosen server instead of appending
                            // i counts in the list as typing has filtered it
                            val picked = serverList[serverList_string.indexOf(serverlist.adapter.getItem(i) as String)]
                            link = "${link.substringBefore("?serverId=")}?serverId=${picked.id}"
                            isServerSelected = true
                        }
                    }
                }) { Toast.makeText(activity, "no data recieved", Toast.LENGTH_SHORT).show() }
        queue.add(stringRequest)
    }

    /**
     * Applies CustomBottomSheetDialog as the dialog style.
     */
    override fun getTheme() = R.style.CustomBottomSheetDialog

    /**
     * Takes floor(log10(n)) as the digit exponent and a third of it as the suffix index. For
     * 1234567 the exponent is 6 and the index 2, and 1234567 / 10^6 formats as "1.2M". Below 1000
     * (exponent under 3) the number is printed in full with grouping, so 999 gives "999". For 0,
     * log10 is -Infinity, which fails the exponent test, so the result is "0".
     */
    fun prettyCount(number: Number): String {
        val numValue = number.toLong()
        // Index 0 is never used as a suffix, because the suffix branch needs an exponent of 3 or
        // more.
        val suffix = charArrayOf(' ', 'k', 'M', 'B', 'T', 'P', 'E')
        val value = floor(log10(numValue.toDouble())).toInt()
        val base = value / 3
        return if (value >= 3 && base < suffix.size) {
            // "#0.0" keeps one decimal place, so 2500000 becomes 2.5 followed by 'M'.
            DecimalFormat("#0.0").format(numValue / 10.0.pow((base * 3).toDouble())) + suffix[base]
        } else {
            DecimalFormat("#,##0").format(numValue)
        }
    }

    /**
     * Starts MainActivity with task "play" and the link as extras, then sends an analytics event
     * carrying the game name.
     */
    fun openGame(link: String) {
        // pass it to mainactivity
        val intent = Intent(activity, MainActivity::class.java)
        intent.putExtra("task", "play")
        // "autojoin=true" is added to every link passed to MainActivity, after any serverId.
        intent.putExtra("link", "${link}${if ("?" in link) "&" else "?"}autojoin=true")
        // A link containing ? such as play/slug?serverId=a is passed on as
        // play/slug?serverId=a&autojoin=true, and play/slug is passed on as
        // play/slug?autojoin=true.
        startActivity(intent)
        // requireContext throws IllegalStateException if the fragment is no longer attached at
        // this point.
        MixpanelService(requireContext()).sendData(selectedGame.gameName)
    }
}
