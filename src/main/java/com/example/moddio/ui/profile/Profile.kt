/*
 * Shows the signed-in user's profile and their games, or sends the user to LoginActivity when
 * nobody is signed in. onCreateView restores a saved session from the "user_data" preferences into
 * UserData. onStart binds the overlay and the buttons, and onResume decides whether the overlay
 * shows. When a user is set, onResume fetches their games over Volley; the response is stored in
 * UserData and drawn into the grid. A failed fetch is retried after a pause until onDestroyView
 * cancels the queue and any waiting retry.
 */
package com.example.moddio.ui.profile

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.GridView
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.example.moddio.GameDetailView
import com.example.moddio.LoginActivity
import com.example.moddio.R
import com.example.moddio.adapter.SearchAdapter
import com.example.moddio.singletons.ApiData
import com.example.moddio.singletons.UserData

import org.json.JSONObject

class Profile : Fragment() {
    /**
     * Covers the profile while no user is set; onResume hides it once UserData.id is non-empty,
     * which relies on onStart having assigned it first.
     */
    lateinit var hideprofile: RelativeLayout
    lateinit var loginButton: Button
    // One queue serves this view's requests, and a failed one is sent again after a pause; both
    // end with the view.
    private var queue: RequestQueue? = null
    /**
     * Bound to the main looper, so retries run on the UI thread, where the views are touched.
     */
    private val retry = Handler(Looper.getMainLooper())
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val sharedPreferences = requireActivity().getSharedPreferences("user_data", Context.MODE_PRIVATE)
        // "no_data" only marks a missing key, which keeps an absent user apart from a stored one.
        val userID = sharedPreferences.getString("user_id", "no_data")
        if(userID != "no_data"){
            // A session already held in memory is kept and not overwritten from preferences.
            if (UserData.id == ""){
                UserData.id = sharedPreferences.getString("user_id", "")!!
                UserData.connectsid = sharedPreferences.getString("connectsid", "")!!
                // The stored "user" must be JSON object text, because JSONObject throws
                // JSONException otherwise.
                UserData.user = JSONObject(sharedPreferences.getString("user", ""))
            }
        }

        // Still empty means neither memory nor preferences had a user; the layout is inflated
        // anyway, so the overlay shows on return.
        if(UserData.id==""){
            Toast.makeText(this.activity, "please login to access your profile", Toast.LENGTH_SHORT).show()
            val intent = Intent(this.activity, LoginActivity::class.java)
            intent.putExtra("task", "login")
            startActivity(intent)
        }
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_profile, container, false)
    }

    override fun onStart() {
        super.onStart()
        hideprofile = view?.findViewById<RelativeLayout>(R.id.check_login)!!
        loginButton = view?.findViewById<Button>(R.id.login_button)!!
        // Unlike onCreateView, this starts LoginActivity without the "task" extra.
        loginButton.setOnClickListener {
            val intent = Intent(this.activity, LoginActivity::class.java)
            startActivity(intent)
        }
        // Cached games are drawn at once, before any new request answers.
        if(UserData.userGames.size>0){
            setupUserGamesCard()
        }
        val logoutButton = view?.findViewById<ImageView>(R.id.logoutButton)!!
        logoutButton.setOnClickListener {
            onLogout()
        }
    }
    /**
     * Clears every key in "user_data" (apply writes asynchronously) and calls UserData.logout only
     * for a set id, but empties connectsid in every case.
     */
    fun onLogout(){
        val sharedPreferences = requireActivity().getSharedPreferences("user_data", Context.MODE_PRIVATE)
        sharedPreferences.edit().clear().apply()
        if(UserData.id != ""){
            UserData.logout()
        }
        UserData.connectsid = ""
        val intent = Intent(this.activity, LoginActivity::class.java)
        startActivity(intent)
    }
    fun requestUserGames(isRefreshed:Boolean = false) {
        // A new request replaces any retry still waiting.
        retry.removeCallbacksAndMessages(null)
        // The queue is created on first use and reused; onDestroyView nulls it, so a later view
        // builds a fresh one.
        val queue = this.queue ?: Volley.newRequestQueue(this.activity).also { this.queue = it }
        // The id is appended directly, with no separator added here.
        val url = UserData.userGamesApi+UserData.id
        val games = StringRequest(
            Request.Method.GET, url,
            { done ->
                    UserData.loadUserGames(done)
                    setupUserGamesCard()
            },
            // retry on failure, after a pause
            { retry.postDelayed({ requestUserGames() }, 3000) })
        queue.add(games)
    }
    /**
     * The adapter and the click handler both read UserData.userGames, so tap positions match grid
     * cells only while that list is unchanged.
     */
    fun setupUserGamesCard(){
        view?.findViewById<GridView>(R.id.profile_grid_view)!!.adapter = activity?.let {
            SearchAdapter(UserData.userGames,
                it
            )
        }
        view?.findViewById<GridView>(R.id.profile_grid_view)!!.setOnItemClickListener{_,_, position, _->
            ApiData.selectedId = UserData.userGames[position].id
            ApiData.selectedGame = UserData.userGames[position]
            // The child fragment manager ties the bottom sheet to this fragment.
            GameDetailView().show(
                childFragmentManager,
                "ModalBottomSheet"
            )
        }
    }

    override fun onResume() {
        super.onResume()
        if(UserData.recentPlayedGames.size>0){

        }
        if(UserData.userGames.size>0){
            setupUserGamesCard()
        }
        if(UserData.id!=""){
            hideprofile.visibility = View.GONE
            requestUserGames()
            // Expects a "local" object holding "username", plus a "coins" key; getString turns a
            // number such as 25 into "25".
            this.view?.findViewById<TextView>(R.id.profile_name)?.text = (UserData.user.get("local") as JSONObject).getString("username")
            this.view?.findViewById<TextView>(R.id.profile_coins)?.text = UserData.user.getString("coins")

        }
        else{
            hideprofile.visibility = View.VISIBLE
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Retries are dropped and in-flight requests cancelled before stopping, so no callback
        // reaches a view that is gone.
        retry.removeCallbacksAndMessages(null)
        queue?.cancelAll(RequestQueue.RequestFilter { true })
        queue?.stop()
        queue = null
    }

}
