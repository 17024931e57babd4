/*
 * Holds typed references to the home screen layout's root LinearLayout and its bottom navigation
 * view. Both inflate overloads inflate without attaching, add the root to the parent themselves
 * when asked, and pass it to bind, which looks up the navigation view by id and throws at once if
 * it is absent.
 */
package com.example.moddio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.moddio.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * Binds activity_home_screen: its root and the bottom navigation that HomeScreen ties to the nav host.
 */
public final class ActivityHomeScreenBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final BottomNavigationView navView;

    private ActivityHomeScreenBinding(@NonNull LinearLayout rootView, @NonNull BottomNavigationView navView) {
        this.rootView = rootView;
        this.navView = navView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityHomeScreenBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityHomeScreenBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflating with attach set to false returns the layout's own root rather than the parent,
        // which bind needs for its cast; with attachToParent true and a null parent, addView
        // throws.
        View root = inflater.inflate(R.layout.activity_home_screen, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityHomeScreenBinding bind(@NonNull View rootView) {
        int id;
        // The labelled block gives a missing view a single exit to the error path while keeping
        // the id that failed; a found view returns from inside the block.
        missingId: {
            id = R.id.nav_view;
            BottomNavigationView navView = ViewBindings.findChildViewById(rootView, id);
            if (navView == null) {
                break missingId;
            }

            return new ActivityHomeScreenBinding((LinearLayout) rootView, navView);
        }
        // getResourceName turns the missing id into its full resource name so the exception
        // message names the view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
