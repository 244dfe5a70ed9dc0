// Stand-in for the TopOn (AnyThink) SDK: only the members this project calls.
package com.anythink.nativead.api;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.anythink.core.api.ATAdInfo;

/**
 * One filled native ad. The stand-in has no creative, so every material field is empty.
 * renderAdContainer puts the publisher's view into the ATNativeAdView; prepare wires the click
 * views and the close view, and the impression is reported once the ATNativeAdView is on screen.
 */
public class NativeAd {
    private final ATAdInfo adInfo;
    private ATNativeEventListener eventListener;
    private ATNativeDislikeListener dislikeListener;
    private boolean impressed;

    private final ATNativeMaterial material = new ATNativeMaterial() {
        public String getTitle() { return null; }
        public String getDescriptionText() { return null; }
        public View getAdIconView() { return null; }
        public String getIconImageUrl() { return null; }
        public String getCallToActionText() { return null; }
        public View getAdMediaView(Object... args) { return null; }
        public String getAdChoiceIconUrl() { return null; }
        public String getAdFrom() { return null; }
        public View getAdLogoView() { return null; }
        public Bitmap getAdLogo() { return null; }
        public String getVideoUrl() { return null; }
        public String getMainImageUrl() { return null; }
        public int getMainImageWidth() { return 0; }
        public int getMainImageHeight() { return 0; }
        public String getDomain() { return null; }
        public String getWarning() { return null; }
    };

    public NativeAd(ATAdInfo adInfo) {
        this.adInfo = adInfo;
    }

    public ATNativeMaterial getAdMaterial() {
        return material;
    }

    public ATAdInfo getAdInfo() {
        return adInfo;
    }

    public void setNativeEventListener(ATNativeEventListener listener) {
        this.eventListener = listener;
    }

    public void setDislikeCallbackListener(ATNativeDislikeListener listener) {
        this.dislikeListener = listener;
    }

    public void renderAdContainer(ATNativeAdView adView, View content) {
        adView.removeAllViews();
        if (content != null) {
            if (content.getParent() != null) ((ViewGroup) content.getParent()).removeView(content);
            adView.addView(content);
        }
    }

    public void prepare(final ATNativeAdView adView, ATNativePrepareInfo info) {
        if (info.clickViews != null) {
            for (View view : info.clickViews) {
                if (view == null) continue;
                // A click is only posted to the listener on the main thread; this stub opens no
                // landing page, unlike the SDK.
                view.setOnClickListener(v -> post(() -> {
                    if (eventListener != null) eventListener.onAdClicked(adView, adInfo);
                }));
            }
        }
        if (info.closeView != null) {
            info.closeView.setOnClickListener(v -> post(() -> {
                if (dislikeListener != null) dislikeListener.onAdCloseButtonClick(adView, adInfo);
            }));
        }
        if (adView.isAttachedToWindow()) {
            impress(adView);
        } else {
            adView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    v.removeOnAttachStateChangeListener(this);
                    impress(adView);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
        }
    }

    /**
     * Here this only drops the two listeners, while the SDK's destory also releases the loaded ad.
     */
    public void destory() {
        eventListener = null;
        dislikeListener = null;
    }

    private void impress(final ATNativeAdView adView) {
        if (impressed) return;
        impressed = true;
        post(() -> {
            if (eventListener != null) eventListener.onAdImpressed(adView, adInfo);
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
