// Stand-in for the AppLovin MAX SDK (com.applovin): only the members this project calls.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Inflates the binder's layout into itself and keeps the views the binder names. A loaded ad is
 * counted as shown (its revenue paid) when the view is, or gets, attached to a window.
 */
public class MaxNativeAdView extends FrameLayout {
    private final View mainView;
    private final TextView titleTextView;
    private final TextView bodyTextView;
    private final TextView advertiserTextView;
    private final ImageView iconImageView;
    private final ViewGroup mediaContentViewGroup;
    private final ViewGroup optionsContentViewGroup;
    private final Button callToActionButton;

    private Object unshownAd;
    private Runnable onShown;

    public MaxNativeAdView(MaxNativeAdViewBinder binder, Context context) {
        super(context);
        mainView = LayoutInflater.from(context).inflate(binder.layoutId, this, false);
        addView(mainView);
        titleTextView = find(binder.titleTextViewId, TextView.class);
        bodyTextView = find(binder.bodyTextViewId, TextView.class);
        advertiserTextView = find(binder.advertiserTextViewId, TextView.class);
        iconImageView = find(binder.iconImageViewId, ImageView.class);
        mediaContentViewGroup = find(binder.mediaContentViewGroupId, ViewGroup.class);
        optionsContentViewGroup = find(binder.optionsContentViewGroupId, ViewGroup.class);
        callToActionButton = find(binder.callToActionButtonId, Button.class);
    }

    private <T extends View> T find(int id, Class<T> type) {
        View view = id != 0 ? mainView.findViewById(id) : null;
        return type.isInstance(view) ? type.cast(view) : null;
    }

    public View getMainView() {
        return mainView;
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public TextView getBodyTextView() {
        return bodyTextView;
    }

    public TextView getAdvertiserTextView() {
        return advertiserTextView;
    }

    public ImageView getIconImageView() {
        return iconImageView;
    }

    public ViewGroup getMediaContentViewGroup() {
        return mediaContentViewGroup;
    }

    public ViewGroup getOptionsContentViewGroup() {
        return optionsContentViewGroup;
    }

    public Button getCallToActionButton() {
        return callToActionButton;
    }

    /** Set by the loader: runs once, when this view with the ad in it is on screen. */
    void runWhenShown(Object ad, Runnable action) {
        unshownAd = ad;
        onShown = action;
        runIfShown();
    }

    /** Set by the loader when the ad is destroyed before it was shown. */
    void forget(Object ad) {
        if (ad == unshownAd) {
            unshownAd = null;
            onShown = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        runIfShown();
    }

    private void runIfShown() {
        if (onShown != null && isAttachedToWindow()) {
            Runnable action = onShown;
            unshownAd = null;
            onShown = null;
            action.run();
        }
    }
}
