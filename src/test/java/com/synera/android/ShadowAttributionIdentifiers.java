package com.synera.android;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host has no Google advertising-id service: the Facebook SDK's install ping would wait for
 * its binding for good on a shared AsyncTask thread at every app start, until the app's own tasks
 * find no thread left.
 */
@Implements(className = "com.facebook.internal.AttributionIdentifiers")
public class ShadowAttributionIdentifiers {

    @Implementation
    protected static Object getAndroidIdViaService(Context context) {
        return null;
    }
}
