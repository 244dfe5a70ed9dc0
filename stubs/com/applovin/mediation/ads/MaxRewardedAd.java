// Stand-in for the AppLovin MAX SDK (com.applovin): only the members this project calls.
package com.applovin.mediation.ads;

import android.content.Context;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

/** One instance per ad unit id. See FullscreenAd for what load and show do. */
public class MaxRewardedAd extends FullscreenAd {
    private static final Map<String, MaxRewardedAd> INSTANCES = new HashMap<>();

    private MaxRewardedAdListener rewardedListener;

    private MaxRewardedAd(String adUnitId) {
        super(adUnitId, MaxAdFormat.REWARDED);
    }

    public static MaxRewardedAd getInstance(String adUnitId) {
        synchronized (INSTANCES) {
            MaxRewardedAd ad = INSTANCES.get(adUnitId);
            if (ad == null) {
                ad = new MaxRewardedAd(adUnitId);
                INSTANCES.put(adUnitId, ad);
            }
            return ad;
        }
    }

    public static MaxRewardedAd getInstance(String adUnitId, Context context) {
        return getInstance(adUnitId);
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.rewardedListener = listener;
        setAdListener(listener);
    }

    /**
     * Every shown ad here rewards the user just before hiding, unlike MAX, which calls
     * onUserRewarded only when the reward is earned.
     */
    @Override
    void onBeforeHidden(MaxAd ad) {
        if (rewardedListener != null) {
            rewardedListener.onUserRewarded(ad, new MaxReward());
        }
    }
}
