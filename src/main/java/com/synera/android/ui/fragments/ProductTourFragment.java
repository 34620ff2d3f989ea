/*
 * Each page stores a layout resource id in its arguments, through newInstance, and inflates that
 * layout when its view is created. onCreateView reads the argument without a null check, so the
 * page needs to be created through newInstance.
 */
package com.synera.android.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * One page of the app intro: shows the layout it was created with.
 */
public class ProductTourFragment extends Fragment {

    private static final String LAYOUT_ID = "layoutId";

    public static ProductTourFragment newInstance(int layoutId) {
        ProductTourFragment productTourFragment = new ProductTourFragment();
        Bundle args = new Bundle();
        args.putInt(LAYOUT_ID, layoutId);
        productTourFragment.setArguments(args);
        return productTourFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view comes entirely from the stored layout id.
        return inflater.inflate(getArguments().getInt(LAYOUT_ID), container, false);
    }
}
