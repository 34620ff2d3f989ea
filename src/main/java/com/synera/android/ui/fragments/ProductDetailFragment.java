package com.synera.android.ui.fragments;

import android.app.Activity;
import android.os.Bundle;

import com.synera.android.interfaces.UrgencyListener;

/**
 * The product page as ProductDetailActivity hosts it: the similar-products page, with a host that
 * implements UrgencyListener receiving the urgency message. WriteReviewDialogFragment reports a
 * submitted review to it through the inherited onReviewSubmitted.
 */
public class ProductDetailFragment extends ProductDetailWithSimilarProductsFragment {

    /** The arguments are the host's extras: productId or webDeepLink, listingType, Source… */
    public static ProductDetailFragment newInstance(Bundle args) {
        ProductDetailFragment fragment = new ProductDetailFragment();
        if (args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof UrgencyListener) {
            setUrgencyListener((UrgencyListener) activity);
        }
    }
}
