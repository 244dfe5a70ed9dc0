// Stand-in for the AppLovin MAX SDK (com.applovin): only the members this project calls.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.sdk.StandInFills;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads a native ad into the view it is given: a non-empty ad unit id fills (onNativeAdLoaded with
 * that same view), an empty one fails with no-fill. The revenue is paid once the view is shown; a
 * tap on the view's call-to-action (or on the view, if it binds none) calls clicked.
 */
public class MaxNativeAdLoader {
    private final String adUnitId;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private MaxNativeAdListener nativeAdListener;
    private MaxAdRevenueListener revenueListener;
    private final Map<MaxAd, MaxNativeAdView> unshownAds = new HashMap<>();

    public MaxNativeAdLoader(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public MaxNativeAdLoader(String adUnitId, Context context) {
        this(adUnitId);
    }

    public void setNativeAdListener(MaxNativeAdListener listener) {
        this.nativeAdListener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        this.revenueListener = listener;
    }

    public void loadAd(final MaxNativeAdView view) {
        final MaxAd ad = StandInFills.newAd(adUnitId, MaxAdFormat.NATIVE);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (ad == null) {
                    if (nativeAdListener != null) {
                        nativeAdListener.onNativeAdLoadFailed(adUnitId, MaxAdapterError.NO_FILL);
                    }
                    return;
                }
                if (view != null) {
                    View tapped = view.getCallToActionButton() != null ? view.getCallToActionButton() : view;
                    tapped.setOnClickListener(v -> mainHandler.post(() -> {
                        if (nativeAdListener != null) {
                            nativeAdListener.onNativeAdClicked(ad);
                        }
                    }));
                    unshownAds.put(ad, view);
                    view.runWhenShown(ad, new Runnable() {
                        @Override
                        public void run() {
                            payRevenue(ad);
                        }
                    });
                }
                if (nativeAdListener != null) {
                    nativeAdListener.onNativeAdLoaded(view, ad);
                }
            }
        });
    }

    private void payRevenue(final MaxAd ad) {
        unshownAds.remove(ad);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (revenueListener != null) {
                    revenueListener.onAdRevenuePaid(ad);
                }
            }
        });
    }

    public void destroy(MaxAd ad) {
        MaxNativeAdView view = unshownAds.remove(ad);
        if (view != null) {
            view.forget(ad);
        }
    }
}
