/*
 * Binds the layout home_card_layout, a LinearLayout containing a RecyclerView and a title text
 * view, to an object exposing both as final fields. inflate produces the view tree and passes it
 * to bind, which resolves both children by id and either builds the binding or throws naming the
 * first id it could not find. The binding sets no content itself; it only exposes the views.
 */
package com.example.moddio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.moddio.R;

public final class HomeCardLayoutBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final RecyclerView gameListRecyclerView;

    @NonNull
    public final TextView gameListTitle;

    private HomeCardLayoutBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView gameListRecyclerView,
            @NonNull TextView gameListTitle) {
        this.rootView = rootView;
        this.gameListRecyclerView = gameListRecyclerView;
        this.gameListTitle = gameListTitle;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static HomeCardLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates without a parent and without attaching.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static HomeCardLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflation itself never attaches; the addView that follows does so, requiring a non-null
        // parent when attachToParent is true.
        View root = inflater.inflate(R.layout.home_card_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static HomeCardLayoutBinding bind(@NonNull View rootView) {
        // Each lookup records its id so a missing view can be reported by name.
        int id;
        // The RecyclerView is checked before the title, so a layout missing both reports
        // game_list_recycler_view.
        missingId: {
            id = R.id.game_list_recycler_view;
            RecyclerView gameListRecyclerView = ViewBindings.findChildViewById(rootView, id);
            if (gameListRecyclerView == null) {
                break missingId;
            }

            id = R.id.game_list_title;
            TextView gameListTitle = ViewBindings.findChildViewById(rootView, id);
            if (gameListTitle == null) {
                break missingId;
            }

            // The root must be a LinearLayout for this cast to succeed.
            return new HomeCardLayoutBinding((LinearLayout) rootView, gameListRecyclerView, gameListTitle);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
