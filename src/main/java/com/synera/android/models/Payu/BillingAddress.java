package com.synera.android.models.Payu;

/**
 * Billing address of a PayU order. The app reads none of its keys.
 */
public class BillingAddress {

}
