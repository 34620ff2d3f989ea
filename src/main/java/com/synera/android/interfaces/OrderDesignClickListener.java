package com.synera.android.interfaces;

/**
 * Taps in an order's list: the order header, or a product row by adapter position.
 */
public interface OrderDesignClickListener {

    void onOrderDesignClicked(int position);

    void onHeaderClicked();
}
