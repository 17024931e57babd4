/*
 * Shows the games of one category in a grid. The category index arrives in the arguments bundle
 * under "object", and the grid is filled from that category's gameList. A tap stores the chosen
 * game in ApiData and then opens GameDetailView as a bottom sheet.
 */
package com.example.moddio.ui.discover

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import androidx.fragment.app.Fragment
import com.example.moddio.GameDetailView
import com.example.moddio.R
import com.example.moddio.adapter.SearchAdapter
import com.example.moddio.singletons.ApiData

// Instances of this class are fragments representing a single
// object in our collection.
class DemoObjectFragment : Fragment() {

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View =
            inflater.inflate(R.layout.discover_list, container, false)


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Without the "object" key nothing is bound, so the grid stays empty and ignores taps.
        arguments?.takeIf { it.containsKey("object") }?.apply {
            view.findViewById<GridView>(R.id.discover_grid_view).apply {

                val positionInList = getInt("object")
                // `activity` is null once the fragment is detached, so the adapter is then set to
                // null.
                adapter = activity?.run {
                    SearchAdapter(ApiData.categorizedGameList[positionInList].gameList, this)
                }
                setOnItemClickListener{ _,_,position,_->
                    ApiData.selectedId = ApiData.categorizedGameList[positionInList].gameList[position].id
                    ApiData.selectedGame = ApiData.categorizedGameList[positionInList].gameList[position]
                    GameDetailView().show(childFragmentManager, "ModalBottomSheet")
                }
            }
        }
    }
}
