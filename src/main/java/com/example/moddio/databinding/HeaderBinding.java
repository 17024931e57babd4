/*
 * Binds the header layout, a RelativeLayout holding a heading text view and an underline image, to
 * an object with a final field for each. inflate builds the tree and calls bind, which finds both
 * children by id and constructs the binding only when both exist, otherwise throwing with the
 * missing view's resource name.
 */
package com.example.moddio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.moddio.R;

public final class HeaderBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final TextView discoverHeading;

    @NonNull
    public final ImageView underline;

    private HeaderBinding(@NonNull RelativeLayout rootView, @NonNull TextView discoverHeading,
            @NonNull ImageView underline) {
        this.rootView = rootView;
        this.discoverHeading = discoverHeading;
        this.underline = underline;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static HeaderBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent and no attachment: the caller adds the returned root wherever it is needed.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static HeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Attachment is left to the addView below, so a true attachToParent needs a non-null
        // parent.
        View root = inflater.inflate(R.layout.header, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static HeaderBinding bind(@NonNull View rootView) {
        // Each lookup records its id so a missing view can be reported by name.
        int id;
        // With two lookups, discover_heading is checked first; if it is absent the underline is
        // never looked up and the message names discover_heading.
        missingId: {
            id = R.id.discover_heading;
            TextView discoverHeading = ViewBindings.findChildViewById(rootView, id);
            if (discoverHeading == null) {
                break missingId;
            }

            id = R.id.underline;
            ImageView underline = ViewBindings.findChildViewById(rootView, id);
            if (underline == null) {
                break missingId;
            }

            // The root must be a RelativeLayout or this cast fails.
            return new HeaderBinding((RelativeLayout) rootView, discoverHeading, underline);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
