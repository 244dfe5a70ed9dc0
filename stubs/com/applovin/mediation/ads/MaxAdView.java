// Stand-in for the AppLovin MAX SDK (com.applovin): only the members this project calls.
package com.applovin.mediation.ads;

import android.app.ActivityThread;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxAdViewConfiguration;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.sdk.StandInFills;

import java.util.HashMap;
import java.util.Map;

/**
 * A banner: a real view on the running application's context. loadAd fills for a non-empty ad
 * unit id (onAdLoaded) and fails with no-fill for an empty one. A loaded ad counts as shown when
 * the view is, or gets, attached to a window: displayed, then revenue. Detaching a shown ad calls
 * hidden. A tap on the view while an ad is shown calls clicked. While auto-refresh is on (the
 * default), a shown ad is replaced by a new load after REFRESH_MS if the view is still attached.
 * All callbacks are posted to the main looper.
 */
public class MaxAdView extends FrameLayout {
    private static final long REFRESH_MS = 30000;

    private final String adUnitId;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, String> extraParameters = new HashMap<>();
    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            if (isAttachedToWindow()) {
                loadAd();
            }
        }
    };
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private boolean autoRefresh = true;
    private MaxAd unshownAd;
    private MaxAd shownAd;

    public MaxAdView(String adUnitId, MaxAdViewConfiguration configuration) {
        // The configuration is ignored, so this banner is never adaptive, unlike the real SDK,
        // where ANCHORED gives an adaptive banner sized to its width.
        super(ActivityThread.currentApplication());
        this.adUnitId = adUnitId;
        setOnClickListener(v -> {
            final MaxAd ad = shownAd;
            if (ad != null && listener != null) {
                mainHandler.post(() -> listener.onAdClicked(ad));
            }
        });
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        this.revenueListener = listener;
    }

    public void setExtraParameter(String key, String value) {
        // Stored but never read here, whereas the real SDK acts on such keys, for example to make
        // a banner adaptive.
        extraParameters.put(key, value);
    }

    public void startAutoRefresh() {
        autoRefresh = true;
        if (shownAd != null) {
            mainHandler.removeCallbacks(refresh);
            mainHandler.postDelayed(refresh, REFRESH_MS);
        }
    }

    public void stopAutoRefresh() {
        autoRefresh = false;
        mainHandler.removeCallbacks(refresh);
    }

    public void loadAd() {
        final MaxAd ad = StandInFills.newAd(adUnitId, MaxAdFormat.BANNER);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (ad == null) {
                    if (listener != null) {
                        listener.onAdLoadFailed(adUnitId, MaxAdapterError.NO_FILL);
                    }
                    return;
                }
                unshownAd = ad;
                if (listener != null) {
                    listener.onAdLoaded(ad);
                }
                showIfAttached();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        showIfAttached();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        final MaxAd ad = shownAd;
        shownAd = null;
        mainHandler.removeCallbacks(refresh);
        if (ad != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onAdHidden(ad);
                    }
                }
            });
        }
    }

    private void showIfAttached() {
        if (unshownAd == null || !isAttachedToWindow()) {
            return;
        }
        final MaxAd ad = unshownAd;
        unshownAd = null;
        shownAd = ad;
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
        if (autoRefresh) {
            mainHandler.removeCallbacks(refresh);
            mainHandler.postDelayed(refresh, REFRESH_MS);
        }
    }
}
