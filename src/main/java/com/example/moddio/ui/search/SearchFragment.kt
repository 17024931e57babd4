/*
 * Searches games on modd.io by name and shows the matches in a grid. The search key on the
 * keyboard calls searchGame, which shows progress, clears the grid and sends a Volley request. A
 * readable answer is stored in the SearchResult singleton, and onResume reads it back to restore
 * the grid after the view is rebuilt. A failed or unreadable answer shows a toast and repeats the
 * whole search after a pause. Views are bound in onStart, and onDestroyView cancels requests and
 * retries and drops the binding.
 */
package com.example.moddio.ui.search

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.GridView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.example.moddio.GameDetailView
import com.example.moddio.HomeScreen
import com.example.moddio.R
import com.example.moddio.adapter.SearchAdapter
import com.example.moddio.databinding.FragmentSearchBinding
import com.example.moddio.singletons.ApiData
import com.example.moddio.singletons.SearchResult

import java.util.ArrayList

class SearchFragment : Fragment() {

    private var _binding: FragmentSearchBinding? = null
    /**
     * These three are assigned in onStart; searchGame is only reached after that, from the editor
     * listener or a retry.
     */
    private lateinit var editText: EditText
    private lateinit var gridView:GridView
    private lateinit var errorText:TextView
    // One queue serves this view's searches, and a failed one is sent again after a pause; both
    // end with the view.
    private var queue: RequestQueue? = null
    private val retry = Handler(Looper.getMainLooper())

    // This property is only valid between onCreateView and
    // onDestroyView.
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Only the root is taken from the binding; child views are found by id in onStart.
        _binding = FragmentSearchBinding.inflate(inflater, container, false)
        val root: View = binding.root


        return root
    }
    /**
     * Clears old results and shows "Searching..." first, then either sends the request or asks for
     * a term when the text is empty.
     */
    fun searchGame(search:String){
        // A new search replaces any retry still waiting.
        retry.removeCallbacksAndMessages(null)
        // The host must be a HomeScreen or null, because this cast throws for any other activity.
        view?.let {
            (activity as HomeScreen?)?.HideKeyboard(it)
        }
        view?.findViewById<ProgressBar>(R.id.search_progress)!!.visibility = View.VISIBLE
        // Cleared only once an answer has been read, so it stays true across failures and retries.
        SearchResult.isRequested = true
        gridView.adapter = activity?.let { SearchAdapter(
            ArrayList(),
            it
        ) }
        errorText.text = "Searching..."
        errorText.visibility = View.VISIBLE
        // Only the exact empty string is refused; a term of spaces is still sent.
        if(search != ""){
            gridView.adapter = activity?.let { SearchAdapter(
                ArrayList(),
                it
            ) }
            val queue = this.queue ?: Volley.newRequestQueue(this.activity).also { this.queue = it }
            // Uri.encode escapes the term, e.g. "tower defense" becomes "tower%20defense".
            val url = "https://www.modd.io/api/v1/games?searchTerm="+Uri.encode(search)
            // Rerunning the whole search, after a pause, resets the grid and text and sends a new
            // request with the same term.
            val searchAgain = {
                Toast.makeText(this.activity,"this is taking longer, please wait.",Toast.LENGTH_SHORT).show()
                retry.postDelayed({ searchGame(search) }, 3000)
            }

            val games = StringRequest(
                Request.Method.GET, url,
                { done ->
                    view?.findViewById<ProgressBar>(R.id.search_progress)!!.visibility = View.GONE
                    // An answer that can't be read is taken as a failed search.
                    if (!SearchResult.setSearchResult(done)) {
                        searchAgain()
                        return@StringRequest
                    }
                    SearchResult.isRequested = false
                    // noresults is checked only after the response has been stored in
                    // SearchResult.result.
                    if(SearchResult.noresults){
                        // errorText is still visible from the start of the search, so only its
                        // text changes.
                        errorText.text = "No games found."
                    }
                    else{
                        errorText.visibility = View.GONE
                        // The adapter is given SearchResult.result itself, the list that the click
                        // handler indexes.
                        gridView.adapter = activity?.let { SearchAdapter(
                            SearchResult.result,
                            it
                        ) }
                    }

                },
                { searchAgain() })
            queue.add(games)
        }
        else{
            errorText.visibility = View.VISIBLE
            errorText.text = "Enter game name to search"
        }
    }
    override fun onStart() {
        super.onStart()

        editText = view?.findViewById<EditText>(R.id.searchbox)!!
        gridView = view?.findViewById<GridView>(R.id.search_grid)!!
        errorText = view?.findViewById<TextView>(R.id.search_errors_text)!!
        editText.requestFocus()
        // The non-null cast throws if the fragment has no activity.
        val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)  // show soft-keyboard

        // Position indexes SearchResult.result, the same list the adapter shows.
        gridView.setOnItemClickListener{_,_,position, _->
            ApiData.selectedId = SearchResult.result[position].id
            ApiData.selectedGame = SearchResult.result[position]
            GameDetailView().show(
                childFragmentManager,
                "ModalBottomSheet"
            )
        }
        // Only the search action is consumed; returning false leaves other actions to default
        // handling.
        editText.setOnEditorActionListener { _, actionId, _ ->
            if(actionId == EditorInfo.IME_ACTION_SEARCH){
                searchGame(editText.text.toString())
                return@setOnEditorActionListener true
            }
            false
        }
    }
    /**
     * Rebuilds the grid from the stored search, since a new view starts with an empty grid.
     */
    override fun onResume() {
        super.onResume()
        // noresults is checked before the list, so its message wins even when old results are
        // still stored.
        if(SearchResult.noresults){
            errorText.text = "No games found."
        }
        else if(SearchResult.result.size!=0){
            errorText.visibility = View.GONE
            gridView.adapter = activity?.let { SearchAdapter(
                SearchResult.result,
                it
            ) }
        }
        else{
            // With nothing stored, errorText keeps whatever text it already holds.
            errorText.visibility = View.VISIBLE
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
        // Same order as in Profile: drop waiting retries, cancel in-flight searches, stop the
        // queue, then null it.
        retry.removeCallbacksAndMessages(null)
        queue?.cancelAll(RequestQueue.RequestFilter { true })
        queue?.stop()
        queue = null
    }
}
