package com.synera.android.ui.fragments;

import android.os.Bundle;

/**
 * The "Browse" page of the home tab: the widget home of HomeLongScrollFragment (paged
 * dynamic_homepage widgets, page 1 cached). The "response" argument (the banner_slider body the
 * parent already shows) is kept as the fragment's arguments; the widgets come from their own call.
 */
public class HomeFragment extends HomeLongScrollFragment {

    public static HomeFragment newInstance(Bundle bundle) {
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Implemented by the host activity of the home fragments, which are told each time their first
     * page of content has been shown.
     */
    public interface FragmentLoader {
        void onFragmentLoaded();
    }
}
