// Stand-in for Google Mobile Ads (play-services-ads): only the members this project calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/**
 * A banner is a FrameLayout. A load with a non-empty ad unit id fills (onAdLoaded), an empty one
 * fails with no fill. Once a filled banner is on screen: onAdImpression, then the paid event.
 */
public class AdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;
    private OnPaidEventListener paidListener;
    private AdListener adListener;
    private volatile ResponseInfo responseInfo;
    private AdValue adValue;
    private boolean impressed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.paidListener = listener;
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void loadAd(AdRequest request) {
        final String id = adUnitId;
        onMain(() -> {
            // An unset or empty id reports no fill (code 3) here. The SDK instead throws
            // IllegalStateException when the ad unit id or ad size is unset, and this stub never
            // checks the size.
            if (id == null || id.isEmpty()) {
                responseInfo = null;
                adValue = null;
                if (adListener != null) adListener.onAdFailedToLoad(new LoadAdError(3, "No fill.", "stand-in"));
                return;
            }
            Object[] fill = MobileAds.fillFor(id);
            double ecpm = (Double) fill[0];
            responseInfo = new ResponseInfo(new AdapterResponseInfo((String) fill[1], id));
            adValue = new AdValue(Math.round(ecpm * 1000), "USD", 0);
            impressed = false;
            if (adListener != null) adListener.onAdLoaded();
            impressIfOnScreen();
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        impressIfOnScreen();
    }

    private void impressIfOnScreen() {
        final AdValue value = adValue;
        if (value == null || impressed || !isAttachedToWindow()) return;
        impressed = true;
        onMain(() -> {
            if (adListener != null) adListener.onAdImpression();
            if (paidListener != null) paidListener.onPaidEvent(value);
        });
    }

    private static void onMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
