// Stand-in for the TopOn (AnyThink) SDK: only the members this project calls.
package com.anythink.interstitial.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.ATNativeAdCustomRender;
import com.anythink.core.api.ATNativeAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.nativead.api.NativeAd;

/**
 * A load with a non-empty placement id fills; show plays the filled ad: onInterstitialAdShow, then
 * onInterstitialAdClose. With a custom render set, the view it returns covers the activity while
 * the ad plays.
 */
public class ATInterstitial {
    private final String placementId;
    private ATInterstitialListener listener;
    private ATNativeAdCustomRender customRender;
    private volatile boolean loading;
    private volatile ATAdInfo adInfo;

    public ATInterstitial(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(ATInterstitialListener listener) {
        this.listener = listener;
    }

    public void setNativeAdCustomRender(ATNativeAdCustomRender customRender) {
        this.customRender = customRender;
    }

    public ATAdStatusInfo checkAdStatus() {
        ATAdInfo info = adInfo;
        return new ATAdStatusInfo(loading, info != null, info);
    }

    public boolean isAdReady() {
        return adInfo != null;
    }

    public void load() {
        loading = true;
        onMain(() -> {
            loading = false;
            if (placementId == null || placementId.isEmpty()) {
                if (listener != null) listener.onInterstitialAdLoadFail(new AdError("no_fill", "no fill for an empty placement id"));
                return;
            }
            adInfo = new ATAdInfo(placementId);
            if (listener != null) listener.onInterstitialAdLoaded();
        });
    }

    public void show(final Activity activity) {
        final ATAdInfo info = adInfo;
        adInfo = null;
        onMain(() -> {
            ATInterstitialListener l = listener;
            if (l == null) return;
            if (info == null) {
                l.onInterstitialAdVideoError(new AdError("not_ready", "no ad is ready to show"));
                return;
            }
            View content = null;
            if (customRender != null) {
                content = customRender.getMediationViewFromNativeAd(
                        new ATNativeAdInfo(new NativeAd(info).getAdMaterial(), null, null), info);
                if (content != null) {
                    activity.addContentView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
            }
            // Show and close come back to back in one posted task, with no click or video
            // callbacks; in the TopOn SDK close comes only when the user dismisses the ad.
            l.onInterstitialAdShow(info);
            if (content != null && content.getParent() != null) ((ViewGroup) content.getParent()).removeView(content);
            l.onInterstitialAdClose(info);
        });
    }

    private static void onMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
