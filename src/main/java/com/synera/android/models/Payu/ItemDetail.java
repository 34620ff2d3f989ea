package com.synera.android.models.Payu;

/**
 * One ordered line of a PayU order. The app reads none of its keys.
 */
public class ItemDetail {

}
