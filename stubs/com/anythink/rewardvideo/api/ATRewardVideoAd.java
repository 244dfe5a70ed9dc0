// Stand-in for the TopOn (AnyThink) SDK: only the members this project calls.
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.AdError;

/**
 * A load with a non-empty placement id fills; show plays the filled ad: play start, play end,
 * reward, closed.
 */
public class ATRewardVideoAd {
    private final String placementId;
    private ATRewardVideoListener listener;
    private volatile boolean loading;
    private volatile ATAdInfo adInfo;

    public ATRewardVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(ATRewardVideoListener listener) {
        this.listener = listener;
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
                if (listener != null) listener.onRewardedVideoAdFailed(new AdError("no_fill", "no fill for an empty placement id"));
                return;
            }
            adInfo = new ATAdInfo(placementId);
            if (listener != null) listener.onRewardedVideoAdLoaded();
        });
    }

    public void show(Activity activity) {
        final ATAdInfo info = adInfo;
        adInfo = null;
        // The activity goes unused and all four callbacks come in one go; the real SDK plays the
        // video in that activity and reports closed only when the user closes it.
        onMain(() -> {
            ATRewardVideoListener l = listener;
            if (l == null) return;
            if (info == null) {
                l.onRewardedVideoAdPlayFailed(new AdError("not_ready", "no ad is ready to show"), null);
                return;
            }
            l.onRewardedVideoAdPlayStart(info);
            l.onRewardedVideoAdPlayEnd(info);
            l.onReward(info);
            l.onRewardedVideoAdClosed(info);
        });
    }

    private static void onMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
