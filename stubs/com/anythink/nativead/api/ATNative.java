// Stand-in for the TopOn (AnyThink) SDK: only the members this project calls.
package com.anythink.nativead.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.AdError;

import java.util.Map;

public class ATNative {
    private final String placementId;
    private ATNativeNetworkListener listener;
    private Map<String, Object> localExtra;
    private volatile boolean loading;
    private volatile NativeAd loadedAd;

    public ATNative(Context context, String placementId, ATNativeNetworkListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void setAdListener(ATNativeNetworkListener listener) {
        this.listener = listener;
    }

    /**
     * The map is only kept and no request reads it, unlike the TopOn SDK, which passes local
     * extras to the networks.
     */
    public void setLocalExtra(Map<String, Object> localExtra) {
        this.localExtra = localExtra;
    }

    public ATAdStatusInfo checkAdStatus() {
        NativeAd ad = loadedAd;
        return new ATAdStatusInfo(loading, ad != null, ad != null ? ad.getAdInfo() : null);
    }

    /** A non-empty placement id fills; an empty or null one fails with no fill. */
    public void makeAdRequest() {
        loading = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            loading = false;
            if (placementId == null || placementId.isEmpty()) {
                if (listener != null) listener.onNativeAdLoadFail(new AdError("no_fill", "no fill for an empty placement id"));
                return;
            }
            loadedAd = new NativeAd(new ATAdInfo(placementId));
            if (listener != null) listener.onNativeAdLoaded();
        });
    }

    /** Hands out the loaded ad once (null when none is ready); the placement is then empty again. */
    public NativeAd getNativeAd() {
        NativeAd ad = loadedAd;
        loadedAd = null;
        return ad;
    }
}
