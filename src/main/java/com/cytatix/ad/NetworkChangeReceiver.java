package com.cytatix.ad;

/**
 * The network state the ad plug-in reads. Nothing registers a receiver that would update it, so it
 * keeps its default: connected.
 */
public class NetworkChangeReceiver {
    public static boolean isConnected = true;
}
