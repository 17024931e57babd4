/*
 * Gives typed access to the views of the game_row_small_search layout: a MaterialCardView root
 * holding an image and four text views. Callers obtain an instance from inflate, which inflates
 * the layout and calls bind, or from bind directly on an already inflated root. bind checks the
 * children in a fixed order and either builds the binding through the private constructor or
 * throws, so no partially filled instance is ever returned.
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

public final class GameRowSmallSearchBinding implements ViewBinding {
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

    private GameRowSmallSearchBinding(@NonNull MaterialCardView rootView, @NonNull TextView gameActivePlayCount,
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
    public static GameRowSmallSearchBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with a null parent and false, so the returned root is detached and carries no
        // parent-derived layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static GameRowSmallSearchBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // When parent is given, it shapes the layout params only; the explicit addView below does
        // the attaching and throws NullPointerException if attachToParent is true but parent is
        // null.
        View root = inflater.inflate(R.layout.game_row_small_search, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static GameRowSmallSearchBinding bind(@NonNull View rootView) {
        // Each lookup records its id so a missing view can be reported by name.
        int id;
        // Lookup order decides which id the error names: with both game_img and owner_name
        // missing, the break happens at game_img, so only that name appears in the message.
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

            // The five views are all non-null here; casting rootView ties bind to roots of type
            // MaterialCardView.
            return new GameRowSmallSearchBinding((MaterialCardView) rootView, gameActivePlayCount, gameImg,
                    gamePlayCount, gameText, ownerName);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
