package com.synera.android.interfaces;

/**
 * Implemented by the product screen's host, which owns the buy-now / add-to-cart button bar.
 */
public interface BuyNowAddToCartDisplayListener {

    void showOptionButtonsRL();

    void hideOptionButtonsRL();
}
