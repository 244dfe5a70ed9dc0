// Stand-in for the AppLovin MAX SDK (com.applovin): only the members this project calls.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.sdk.StandInFills;

/**
 * Shared part of the interstitial and rewarded stand-ins. A load with a non-empty ad unit id fills
 * (onAdLoaded, ready afterwards), an empty one fails with no-fill. A show of a ready ad calls
 * displayed, revenue, (reward), hidden in that order, and the ad is no longer ready. All callbacks
 * are posted to the main looper.
 */
abstract class FullscreenAd {
    private final String adUnitId;
    private final MaxAdFormat format;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd readyAd;

    FullscreenAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    void setAdListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        this.revenueListener = listener;
    }

    public boolean isReady() {
        return readyAd != null;
    }

    public void loadAd() {
        final MaxAd ad = StandInFills.newAd(adUnitId, format);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (ad == null) {
                    if (listener != null) {
                        listener.onAdLoadFailed(adUnitId, MaxAdapterError.NO_FILL);
                    }
                    return;
                }
                readyAd = ad;
                if (listener != null) {
                    listener.onAdLoaded(ad);
                }
            }
        });
    }

    public void showAd(String placement, Activity activity) {
        if (readyAd == null) {
            Log.w("MaxAd", "showAd called for " + adUnitId + " with no ad ready");
            return;
        }
        final MaxAd ad = StandInFills.place(readyAd, placement);
        readyAd = null;
        // The activity goes unused and nothing is presented, so hidden follows at once; the real
        // SDK shows the full-screen ad over that activity and calls hidden only when the user
        // closes it.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdDisplayed(ad);
                }
            }
        });
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (revenueListener != null) {
                    revenueListener.onAdRevenuePaid(ad);
                }
            }
        });
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onBeforeHidden(ad);
            }
        });
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdHidden(ad);
                }
            }
        });
    }

    /** Runs between the revenue and the hidden callback (the reward, for a rewarded ad). */
    void onBeforeHidden(MaxAd ad) {
    }
}
