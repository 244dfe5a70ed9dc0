package com.applovin.mediation;

/**
 * The project's own helper in the SDK's package: the eCPM (revenue x 1000) of the last paid
 * impression of each format.
 */
public class AdapterUtils {
    public static double lastBannerAdEcpm;
    public static double lastInterstitialAdEcpm;
    public static double lastRewardVideoAdEcpm;
}
