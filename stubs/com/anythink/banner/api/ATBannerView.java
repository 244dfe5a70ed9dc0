// Stand-in for the TopOn (AnyThink) SDK: only the members this project calls.
package com.anythink.banner.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.ATNativeAdCustomRender;
import com.anythink.core.api.ATNativeAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.nativead.api.NativeAd;

import java.util.Map;

/**
 * A banner is a FrameLayout. A load with a non-empty placement id fills; with a custom render set,
 * the banner shows the view that render returns. onBannerShow is sent once per fill, when the
 * filled banner is on screen.
 */
public class ATBannerView extends FrameLayout {
    private String placementId;
    private Map<String, Object> localExtra;
    private ATNativeAdCustomRender customRender;
    private ATBannerListener listener;
    private volatile boolean loading;
    private volatile ATAdInfo adInfo;
    private boolean shown;

    public ATBannerView(Context context) {
        super(context);
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    /**
     * The map is only stored and no load reads it, whereas the TopOn banner passes local extras,
     * such as its size, on to the ad networks.
     */
    public void setLocalExtra(Map<String, Object> localExtra) {
        this.localExtra = localExtra;
    }

    public void setNativeAdCustomRender(ATNativeAdCustomRender customRender) {
        this.customRender = customRender;
    }

    public void setBannerAdListener(ATBannerListener listener) {
        this.listener = listener;
    }

    public ATAdStatusInfo checkAdStatus() {
        ATAdInfo info = adInfo;
        return new ATAdStatusInfo(loading, info != null, info);
    }

    /** The stand-in has no timed refresh: the current ad stays. */
    public void timeUpRefreshView() {
    }

    /**
     * Only this call fills the banner, so onBannerAutoRefreshed and onBannerAutoRefreshFail never
     * fire here, unlike a TopOn banner, which refreshes on its own.
     */
    public void loadAd() {
        loading = true;
        final String id = placementId;
        onMain(() -> {
            loading = false;
            if (id == null || id.isEmpty()) {
                if (listener != null) listener.onBannerFailed(new AdError("no_fill", "no fill for an empty placement id"));
                return;
            }
            final ATAdInfo info = new ATAdInfo(id);
            removeAllViews();
            if (customRender != null) {
                ATNativeAdInfo nativeAdInfo = new ATNativeAdInfo(new NativeAd(info).getAdMaterial(),
                        v -> onMain(() -> {
                            if (listener != null) listener.onBannerClicked(info);
                        }),
                        v -> onMain(() -> {
                            removeAllViews();
                            if (listener != null) listener.onBannerClose(info);
                        }));
                View content = customRender.getMediationViewFromNativeAd(nativeAdInfo, info);
                if (content != null) addView(content);
            }
            adInfo = info;
            shown = false;
            if (listener != null) listener.onBannerLoaded();
            showIfOnScreen();
        });
    }

    /** Drops the listener and the render; the banner loads and shows nothing more. */
    public void destroy() {
        listener = null;
        customRender = null;
        adInfo = null;
        removeAllViews();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        showIfOnScreen();
    }

    private void showIfOnScreen() {
        final ATAdInfo info = adInfo;
        if (info == null || shown || !isAttachedToWindow()) return;
        shown = true;
        onMain(() -> {
            if (listener != null) listener.onBannerShow(info);
        });
    }

    private static void onMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
