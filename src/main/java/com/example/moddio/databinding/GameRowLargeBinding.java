/*
 * Wraps the game_row_large layout, a MaterialCardView holding an image and four text views, in an
 * object with one final field per view so callers can fill a large game row without looking views
 * up again. Both inflate overloads build the view tree and pass it to bind, and bind alone calls
 * the private constructor after finding every child by id. A binding therefore exists only when
 * all five views were found.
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

public final class GameRowLargeBinding implements ViewBinding {
    @NonNull
    private final MaterialCardView rootView;

    @NonNull
    public final TextView gameActivePlayCount;

    @NonNull
    public final TextView gameCreator;

    @NonNull
    public final ImageView gameImg;

    @NonNull
    public final TextView gamePlayCount;

    @NonNull
    public final TextView gameText;

    private GameRowLargeBinding(@NonNull MaterialCardView rootView, @NonNull TextView gameActivePlayCount,
            @NonNull TextView gameCreator, @NonNull ImageView gameImg, @NonNull TextView gamePlayCount,
            @NonNull TextView gameText) {
        this.rootView = rootView;
        this.gameActivePlayCount = gameActivePlayCount;
        this.gameCreator = gameCreator;
        this.gameImg = gameImg;
        this.gamePlayCount = gamePlayCount;
        this.gameText = gameText;
    }

    @Override
    @NonNull
    public MaterialCardView getRoot() {
        return rootView;
    }

    @NonNull
    public static GameRowLargeBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes no parent, so the root is neither attached nor given layout params from a
        // container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static GameRowLargeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflation never attaches by itself; parent only supplies layout params, and the add
        // below runs when asked, so attachToParent true with a null parent throws
        // NullPointerException at addView.
        View root = inflater.inflate(R.layout.game_row_large, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static GameRowLargeBinding bind(@NonNull View rootView) {
        // Each lookup records its id so a missing view can be reported by name.
        int id;
        // The first null lookup breaks out, so only the earliest missing view in this order is
        // reported: if game_creator is absent, id still holds R.id.game_creator and its resource
        // name ends the message.
        missingId: {
            id = R.id.game_active_play_count;
            TextView gameActivePlayCount = ViewBindings.findChildViewById(rootView, id);
            if (gameActivePlayCount == null) {
                break missingId;
            }

            id = R.id.game_creator;
            TextView gameCreator = ViewBindings.findChildViewById(rootView, id);
            if (gameCreator == null) {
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

            // Runs only after all five lookups succeeded; the cast requires the bound root to be a
            // MaterialCardView.
            return new GameRowLargeBinding((MaterialCardView) rootView, gameActivePlayCount, gameCreator, gameImg,
                    gamePlayCount, gameText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
