package com.example.moddio.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

import com.example.moddio.data.games
import com.example.moddio.databinding.GameRowSmallSearchBinding

/**
 * A grid of game cards: search results, a Discover page, the profile's games. Taps are handled by
 * the grid's own item click listener.
 */
class SearchAdapter(private val gameList: ArrayList<games>, private val context: Context) : BaseAdapter() {

    override fun getCount(): Int = gameList.size

    override fun getItem(position: Int): Any = gameList[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val row = if (convertView == null) GameRowSmallSearchBinding.inflate(LayoutInflater.from(context), parent, false)
        else GameRowSmallSearchBinding.bind(convertView)
        row.run { GameCard(root, gameText, ownerName, gamePlayCount, gameActivePlayCount, gameImg) }
            .show(gameList[position])
        return row.root
    }
}
