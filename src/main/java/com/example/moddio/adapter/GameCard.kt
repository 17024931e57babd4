/*
 * Copies one game's name, owner, play count, live count and cover into the views of a card, so
 * every row layout is filled by the same code whatever its field names.
 */
package com.example.moddio.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.example.moddio.R
import com.example.moddio.data.games

/**
 * The views of one game card, whichever of the game_row layouts it was inflated from.
 */
class GameCard(
    val root: View,
    private val title: TextView,
    private val owner: TextView,
    private val playCount: TextView,
    private val livePlayers: TextView,
    private val cover: ImageView
) {
    fun show(game: games) {
        title.text = game.gameName
        owner.text = game.gameOwner
        // Counts are shown unformatted with a suffix: a playCount of 1500 becomes "1500 plays".
        playCount.text = "${game.playCount} plays"
        livePlayers.text = "${game.livePlayers} playing"
        Glide.with(root.context)
            .load(game.Image)
            .placeholder(R.drawable.ic_baseline_image_24)
            .into(cover)
    }
}
