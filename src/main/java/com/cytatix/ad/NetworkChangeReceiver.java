/*
 * Broadcast receiver that keeps a static connectivity flag for the ad code to read. register
 * listens for CONNECTIVITY_ACTION, and each broadcast replaces the flag with the state of the
 * active network. unregister must pair with register on the same context.
 */
package com.cytatix.ad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The network state the ad plug-in reads: connected until a connectivity change says otherwise,
 * then whatever the connectivity service reports as the active network.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {
    public static boolean isConnected = true;

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // A null active network counts as disconnected, the same as one that exists but is not
        // connected.
        isConnected = info != null && info.isConnected();
    }

    public void register(Context context) {
        context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void unregister(Context context) {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so call this once for each register.
        context.unregisterReceiver(this);
    }
}
