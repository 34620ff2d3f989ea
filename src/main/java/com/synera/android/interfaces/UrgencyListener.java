package com.synera.android.interfaces;

/**
 * Receives the urgency message loaded for a product (for example how many people are viewing it).
 */
public interface UrgencyListener {

    void showUrgencyMessage(String message, Integer productId);
}
