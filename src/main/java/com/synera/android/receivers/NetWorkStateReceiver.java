package com.synera.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.synera.android.managers.EventManager;
import com.synera.android.sharedresources.Logger;

/**
 * Registered by Synera for CONNECTIVITY_CHANGE. When the device gets a connection back after
 * having none, it sends the local broadcast "connection_established" so screens can reload.
 */
public class NetWorkStateReceiver extends BroadcastReceiver {

    private static final String TAG = NetWorkStateReceiver.class.getSimpleName();

    /**
     * Assumed connected until a broadcast says otherwise, so only a real loss followed by a
     * return is announced.
     */
    private boolean mWasConnected = true;

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        boolean connected = networkInfo != null && networkInfo.isConnected();
        // The sticky broadcast delivered on registration only reports the current state.
        if (connected && !mWasConnected && !isInitialStickyBroadcast()) {
            Logger.d(TAG, "Connection established");
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(EventManager.CONNECTION_ESTABLISHED));
        }
        mWasConnected = connected;
    }
}
