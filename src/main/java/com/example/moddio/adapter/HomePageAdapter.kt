/*
 * Builds the Home list: each category becomes a card with its title and a horizontal RecyclerView,
 * whose inner adapter wraps each game in a GameCard. The outer adapter decides the card size from
 * the row's position and hands it to the inner one, which picks the large or small row binding. A
 * tapped game is written to ApiData before GameDetailView is shown through the given fragment
 * manager, so the selection passes through that shared state rather than through arguments.
 */
package com.example.moddio.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.example.moddio.GameDetailView
import com.example.moddio.data.category
import com.example.moddio.data.games
import com.example.moddio.databinding.GameRowLargeBinding
import com.example.moddio.databinding.GameRowSmallBinding
import com.example.moddio.databinding.HomeCardLayoutBinding
import com.example.moddio.singletons.ApiData

/**
 * The Home tab's rows: one titled card per category, its games side by side. The first row shows
 * large cards, the others small ones. A tapped game opens GameDetailView on the given manager.
 */
class HomePageAdapter(
    private val context: Context,
    private val categories: ArrayList<category>,
    private val fragmentManager: FragmentManager
) : BaseAdapter() {

    override fun getCount(): Int = categories.size

    override fun getItem(position: Int): Any = categories[position]

    override fun getItemId(position: Int): Long = position.toLong()

    /**
     * Each call inflates a new card and builds a new inner adapter without reusing convertView;
     * only position 0 passes large = true, so the first category shows large cards and every later
     * one small cards.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val card = HomeCardLayoutBinding.inflate(LayoutInflater.from(context), parent, false)
        card.gameListTitle.text = categories[position].title
        card.gameListRecyclerView.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        card.gameListRecyclerView.adapter = GameRowAdapter(categories[position].gameList, position == 0)
        return card.root
    }

    inner class GameRowAdapter(private val gameList: ArrayList<games>, private val large: Boolean) :
        RecyclerView.Adapter<GameRowAdapter.Holder>() {

        inner class Holder(val card: GameCard) : RecyclerView.ViewHolder(card.root)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            val inflater = LayoutInflater.from(context)
            /**
             * The two row bindings name the owner view differently, gameCreator in the large one
             * and ownerName in the small one, so each branch maps its own fields onto the same
             * GameCard slots.
             */
            return Holder(
                if (large) GameRowLargeBinding.inflate(inflater, parent, false).run {
                    GameCard(root, gameText, gameCreator, gamePlayCount, gameActivePlayCount, gameImg)
                } else GameRowSmallBinding.inflate(inflater, parent, false).run {
                    GameCard(root, gameText, ownerName, gamePlayCount, gameActivePlayCount, gameImg)
                }
            )
        }

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val game = gameList[position]
            holder.card.show(game)
            // The listener captures the game of this bind, so a holder recycled for another game
            // gets a new listener for that game.
            holder.card.root.setOnClickListener {
                // Both the game and its id are stored in ApiData before show is called, and
                // nothing here clears them afterwards.
                ApiData.selectedGame = game
                ApiData.selectedId = game.id
                GameDetailView().show(fragmentManager, "ModalBottomSheet")
            }
        }

        override fun getItemCount(): Int = gameList.size
    }
}
