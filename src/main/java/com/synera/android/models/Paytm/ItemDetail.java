package com.synera.android.models.Paytm;

/**
 * One ordered line of a Paytm order. The app reads none of its keys.
 */
public class ItemDetail {

}
