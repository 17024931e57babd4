/*
 * Binds the game_row_small layout, a MaterialCardView with one image and four text views including
 * an owner name, to an object whose final fields give direct access to those views. inflate
 * creates the view tree and defers to bind, which looks up each child by id and is the only caller
 * of the private constructor. Because bind throws on the first missing view, any instance it
 * returns has all five fields set.
 */
package com.example.moddio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.moddio.R;
import com.google.android.material.card.MaterialCardView;

public final class GameRowSmallBinding implements ViewBinding {
    @NonNull
    private final MaterialCardView rootView;

    @NonNull
    public final TextView gameActivePlayCount;

    @NonNull
    public final ImageView gameImg;

    @NonNull
    public final TextView gamePlayCount;

    @NonNull
    public final TextView gameText;

    @NonNull
    public final TextView ownerName;

    private GameRowSmallBinding(@NonNull MaterialCardView rootView, @NonNull TextView gameActivePlayCount,
            @NonNull ImageView gameImg, @NonNull TextView gamePlayCount, @NonNull TextView gameText,
            @NonNull TextView ownerName) {
        this.rootView = rootView;
        this.gameActivePlayCount = gameActivePlayCount;
        this.gameImg = gameImg;
        this.gamePlayCount = gamePlayCount;
        this.gameText = gameText;
        this.ownerName = ownerName;
    }

    @Override
    @NonNull
    public MaterialCardView getRoot() {
        return rootView;
    }

    @NonNull
    public static GameRowSmallBinding inflate(@NonNull LayoutInflater inflater) {
        // Shorthand for inflating with no parent and no attachment, for callers that place the
        // root themselves.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static GameRowSmallBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The false here keeps LayoutInflater from attaching; attachment happens below instead,
        // which requires a non-null parent whenever attachToParent is true.
        View root = inflater.inflate(R.layout.game_row_small, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static GameRowSmallBinding bind(@NonNull View rootView) {
        // Each lookup records its id so a missing view can be reported by name.
        int id;
        // Each failed lookup breaks out of this labelled block with id left at the missing view;
        // for example, a layout lacking owner_name passes the first four checks, then reports the
        // resource name of R.id.owner_name.
        missingId: {
            id = R.id.game_active_play_count;
            TextView gameActivePlayCount = ViewBindings.findChildViewById(rootView, id);
            if (gameActivePlayCount == null) {
                break missingId;
            }

            id = R.id.game_img;
            ImageView gameImg = ViewBindings.findChildViewById(rootView, id);
            if (gameImg == null) {
                break missingId;
            }

            id = R.id.game_play_count;
            TextView gamePlayCount = ViewBindings.findChildViewById(rootView, id);
            if (gamePlayCount == null) {
                break missingId;
            }

            id = R.id.game_text;
            TextView gameText = ViewBindings.findChildViewById(rootView, id);
            if (gameText == null) {
                break missingId;
            }

            id = R.id.owner_name;
            TextView ownerName = ViewBindings.findChildViewById(rootView, id);
            if (ownerName == null) {
                break missingId;
            }

            // Reached only when every lookup returned a view; the root must be a MaterialCardView
            // for this cast to succeed.
            return new GameRowSmallBinding((MaterialCardView) rootView, gameActivePlayCount, gameImg, gamePlayCount,
                    gameText, ownerName);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
