/*
 * Static settings that the MAX adapters read, together with the last paid eCPM of each format. All
 * of them are mutable statics, shared by every adapter in the process.
 */
package com.applovin.mediation;

import app.constants.AdFormat;

/**
 * The project's settings for its MAX custom adapters (kept in the package of the adapters that
 * MAX loads by name), and the eCPM (revenue x 1000) of the last paid impression of each format.
 */
public abstract class AdapterUtils {
    /**
     * After a loss, this many bids at or above the lost eCPM are still answered from the cached ad;
     * the next one reloads it (TpAdapter.checkLastEcpm).
     */
    public static int MaxBidFailCount = 3;
    /** How long a loaded TopOn ad may be answered from cache, in ms: 20 minutes. 0 = no limit. */
    public static long TOPON_AD_VALID_TIME = 1200000L;
    /**
     * These are 0.0 until an impression's value is stored. They are plain statics with no
     * synchronization.
     */
    public static double lastBannerAdEcpm;
    public static double lastInterstitialAdEcpm;
    public static double lastRewardVideoAdEcpm;

    /** True once an ad of this format loaded at loadTimeMs is older than TOPON_AD_VALID_TIME. */
    public static boolean adHasExpired(AdFormat adFormat, long loadTimeMs) {
        // Example: an ad loaded at t and checked at t + 1,200,000 ms has expired; one checked at t
        // + 1,199,999 ms has not. If TOPON_AD_VALID_TIME is 0 or less, the result is always false.
        return TOPON_AD_VALID_TIME > 0 && System.currentTimeMillis() - loadTimeMs >= TOPON_AD_VALID_TIME;
    }
}
