/*
 * Loads the game catalogue and shows it as a list on the Home screen. requestGames starts the
 * shimmer, fills ApiData from JSON cached in the "game_data" preferences when there is any, and
 * then calls requestGamesFromNetwork. That method fetches ApiData.url with Volley: a response that
 * ApiData.loadGameList accepts is cached and bound through HomePageAdapter. A rejected response or
 * a network error schedules another attempt 3000 ms later on the retry handler. onStart decides
 * whether to fetch, onResume rebinds the list every time, and onDestroy cancels pending retries
 * and requests and stops the queue.
 */
package com.example.moddio.ui.home

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import androidx.fragment.app.Fragment
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.example.moddio.GameDetailView
import com.example.moddio.R
import com.example.moddio.adapter.HomePageAdapter
import com.example.moddio.databinding.FragmentHomeBinding
import com.example.moddio.singletons.ApiData
import com.facebook.shimmer.ShimmerFrameLayout

class HomeFragment : Fragment() {
    private var _binding: FragmentHomeBinding? = null
    private var instance:HomeFragment?=null
    // This property is only valid between onCreateView and
    // onDestroyView.
    private val binding get() = _binding!!
    private lateinit var shimmerWindow:ShimmerFrameLayout
    private lateinit var gameListView:ListView
    // One queue serves this screen's requests, and a failed one is sent again after a pause; both
    // end with the screen.
    private var queue: RequestQueue? = null
    /**
     * Posts to the main looper, so retries run on the UI thread and can all be removed at once in
     * onDestroy.
     */
    private val retry = Handler(Looper.getMainLooper())
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentHomeBinding.inflate(inflater, container, false)
        val root: View = binding.root

        instance = this

        return root
    }

    fun requestGames(){
        shimmerWindow.startShimmer()

        ApiData.loadShimmerList()
        val sharedPref = requireActivity().getSharedPreferences("game_data",Context.MODE_PRIVATE)
        val json = sharedPref.getString("json","no_data")
        // "no_data" is the default for a missing key, so cached JSON is loaded only after an
        // earlier response has been stored.
        if (json != "no_data"){
            json?.let { ApiData.loadGameList(it) }
        }

        requestGamesFromNetwork()
    }
    fun requestGamesFromNetwork(){
        val sharedPref = requireActivity().getSharedPreferences("game_data",Context.MODE_PRIVATE)
        // The queue is created on the first fetch and reused by every retry. A non-null queue also
        // tells onStart that this instance has already started fetching.
        val queue = this.queue ?: Volley.newRequestQueue(activity).also { this.queue = it }
        val stringRequest = StringRequest(
            Request.Method.GET, ApiData.url,
            { response: String? ->
                // A list that can't be read is neither kept nor cached, and is asked for again.
                if (!ApiData.loadGameList(response!!)) {
                    // There is no retry limit: while the server keeps failing, a request is sent
                    // every 3000 ms until onDestroy.
                    retry.postDelayed({ requestGamesFromNetwork() }, 3000)
                    return@StringRequest
                }
                // Only a response that parsed is cached, so the cache read in requestGames never
                // holds a body that loadGameList rejected.
                sharedPref.edit().putString("json",response).apply()
                gameListView.adapter = activity?.let {
                    HomePageAdapter(
                        it,
                        ApiData.categorizedGameList,
                        childFragmentManager
                    )
                }
                shimmerWindow.stopShimmer()
                shimmerWindow.hideShimmer()
            }
        ){ retry.postDelayed({ requestGamesFromNetwork() }, 3000) }

        queue.add(stringRequest)
    }



    override fun onStart() {
        super.onStart()
        shimmerWindow = view?.findViewById(R.id.shimmer)!!
        gameListView = view?.findViewById(R.id.home_game_list_view)!!
        // An empty catalogue takes the full path, cache then network. A non-empty one is fetched
        // again only when ApiData still reports loading and this instance has no queue yet.
        if (ApiData.categorizedGameList.size<=0)
             requestGames()
        // A Home screen gone before the catalogue came (on rotation, say) left it to this one.
        else if (ApiData.isLoading && queue == null)
             requestGamesFromNetwork()

        // The tapped position is ignored and nothing is written to ApiData here; the sheet simply
        // opens.
        gameListView.setOnItemClickListener { _, _, _, _ ->
            openGame()
        }
    }

    override fun onResume() {
        super.onResume()
        if (!ApiData.isLoading){
            shimmerWindow.hideShimmer()
        }
        // Rebinding on every resume shows whatever ApiData holds now, including data from a fetch
        // that finished while the screen was hidden.
        gameListView.adapter = activity?.let {
            HomePageAdapter(
                it,
                ApiData.categorizedGameList,
                childFragmentManager
            )
        }

    }

    fun openGame(){
        GameDetailView().show(childFragmentManager, "ModalBottomSheet")
    }




    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // Passing null removes every pending retry, so no fetch starts after the fragment is gone.
        // The always-true filter cancels every request still queued, and Volley then skips their
        // listeners.
        retry.removeCallbacksAndMessages(null)
        queue?.cancelAll(RequestQueue.RequestFilter { true })
        queue?.stop()
    }
}
