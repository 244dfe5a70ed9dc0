// Stand-in for the AppLovin MAX SDK (com.applovin): only the members this project calls.
package com.applovin.mediation.nativeAds;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.applovin.mediation.MaxAdFormat;

import java.util.ArrayList;
import java.util.List;

/** A native ad built by an adapter from its network's assets. */
public class MaxNativeAd {
    private final MaxAdFormat format;
    private final String title;
    private final String advertiser;
    private final String body;
    private final String callToAction;
    private final MaxNativeAdImage icon;
    private final View iconView;
    private final View optionsView;
    private final View mediaView;
    private final MaxNativeAdImage mainImage;
    private final float mediaContentAspectRatio;

    public MaxNativeAd(Builder builder) {
        this.format = builder.format;
        this.title = builder.title;
        this.advertiser = builder.advertiser;
        this.body = builder.body;
        this.callToAction = builder.callToAction;
        this.icon = builder.icon;
        this.iconView = builder.iconView;
        this.optionsView = builder.optionsView;
        this.mediaView = builder.mediaView;
        this.mainImage = builder.mainImage;
        this.mediaContentAspectRatio = builder.mediaContentAspectRatio;
    }

    public String getTitle() {
        return title;
    }

    public String getAdvertiser() {
        return advertiser;
    }

    public String getBody() {
        return body;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public MaxNativeAdImage getIcon() {
        return icon;
    }

    public View getMediaView() {
        return mediaView;
    }

    /** Registers the clickable views with the network. Nothing to register here. */
    public boolean prepareForInteraction(List<View> clickableViews, ViewGroup container) {
        return false;
    }

    /** Puts the assets into the view's bound views, then registers them for clicks. */
    public void prepareViewForInteraction(MaxNativeAdView view) {
        List<View> clickable = new ArrayList<>();
        if (view.getTitleTextView() != null) {
            view.getTitleTextView().setText(title);
            clickable.add(view.getTitleTextView());
        }
        if (view.getAdvertiserTextView() != null) {
            view.getAdvertiserTextView().setText(advertiser);
            clickable.add(view.getAdvertiserTextView());
        }
        if (view.getBodyTextView() != null) {
            view.getBodyTextView().setText(body);
            clickable.add(view.getBodyTextView());
        }
        if (view.getCallToActionButton() != null) {
            view.getCallToActionButton().setText(callToAction);
            clickable.add(view.getCallToActionButton());
        }
        if (view.getIconImageView() != null && icon != null) {
            view.getIconImageView().setImageDrawable(icon.drawable);
            clickable.add(view.getIconImageView());
        }
        putInto(view.getMediaContentViewGroup(), mediaView);
        putInto(view.getOptionsContentViewGroup(), optionsView);
        prepareForInteraction(clickable, view);
    }

    private static void putInto(ViewGroup group, View child) {
        if (group == null || child == null) {
            return;
        }
        if (child.getParent() instanceof ViewGroup) {
            ((ViewGroup) child.getParent()).removeView(child);
        }
        group.removeAllViews();
        group.addView(child);
    }

    public static class Builder {
        private MaxAdFormat format;
        private String title;
        private String advertiser;
        private String body;
        private String callToAction;
        private MaxNativeAdImage icon;
        private View iconView;
        private View optionsView;
        private View mediaView;
        private MaxNativeAdImage mainImage;
        private float mediaContentAspectRatio;

        public Builder setAdFormat(MaxAdFormat format) {
            this.format = format;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setAdvertiser(String advertiser) {
            this.advertiser = advertiser;
            return this;
        }

        public Builder setBody(String body) {
            this.body = body;
            return this;
        }

        public Builder setCallToAction(String callToAction) {
            this.callToAction = callToAction;
            return this;
        }

        public Builder setIcon(MaxNativeAdImage icon) {
            this.icon = icon;
            return this;
        }

        public Builder setIconView(View iconView) {
            this.iconView = iconView;
            return this;
        }

        public Builder setOptionsView(View optionsView) {
            this.optionsView = optionsView;
            return this;
        }

        public Builder setMediaView(View mediaView) {
            this.mediaView = mediaView;
            return this;
        }

        public Builder setMainImage(MaxNativeAdImage mainImage) {
            this.mainImage = mainImage;
            return this;
        }

        public Builder setMediaContentAspectRatio(float mediaContentAspectRatio) {
            this.mediaContentAspectRatio = mediaContentAspectRatio;
            return this;
        }
    }

    /**
     * Holds only a drawable, whereas the SDK's image can also be built from a Uri.
     */
    public static class MaxNativeAdImage {
        private final Drawable drawable;

        public MaxNativeAdImage(Drawable drawable) {
            this.drawable = drawable;
        }
    }
}
