// Stand-in for Google Mobile Ads (play-services-ads): only the members this project calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.HashMap;
import java.util.Map;

public class MobileAds {
    /** ad unit id -> {eCPM, ad source name}, set by a test or run through setFill. */
    private static final Map<String, Object[]> FILLS = new HashMap<>();

    /**
     * The one knob of this stand-in: a filled ad for this ad unit pays ecpm / 1000 per impression
     * (AdValue micros = ecpm * 1000) from this ad source. Without a call: 0 and "AdMob".
     */
    public static synchronized void setFill(String adUnitId, double ecpm, String adSourceName) {
        FILLS.put(adUnitId, new Object[]{ecpm, adSourceName});
    }

    static synchronized Object[] fillFor(String adUnitId) {
        Object[] fill = FILLS.get(adUnitId);
        return fill != null ? fill : new Object[]{0.0, "AdMob"};
    }

    /** Completes at once on the main looper; no mediation adapters are started, so the map is empty. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onInitializationComplete(new InitializationStatus(new HashMap<>()));
        });
    }
}
