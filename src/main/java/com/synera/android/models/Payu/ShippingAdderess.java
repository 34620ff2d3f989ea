package com.synera.android.models.Payu;

/**
 * Shipping address of a PayU order. The app reads none of its keys.
 */
public class ShippingAdderess {

}
