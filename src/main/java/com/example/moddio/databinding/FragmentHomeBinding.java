/*
 * Wraps the Home tab's layout root, which is a ShimmerFrameLayout, so callers get the shimmer
 * container directly from getRoot. inflate inflates without attaching, adds the root to the parent
 * only when attachToParent is true, then passes it to bind.
 */
package com.example.moddio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.example.moddio.R;
import com.facebook.shimmer.ShimmerFrameLayout;

/**
 * Binds fragment_home; the code uses only its root.
 */
public final class FragmentHomeBinding implements ViewBinding {
    @NonNull
    private final ShimmerFrameLayout rootView;

    private FragmentHomeBinding(@NonNull ShimmerFrameLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public ShimmerFrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_home, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentHomeBinding bind(@NonNull View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        // The cast requires the layout's top view to be a ShimmerFrameLayout; any other root type
        // throws ClassCastException here, after the null check above.
        return new FragmentHomeBinding((ShimmerFrameLayout) rootView);
    }
}
