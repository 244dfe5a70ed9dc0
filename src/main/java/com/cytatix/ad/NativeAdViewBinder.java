/*
 * Fills an inflated native ad layout with an ATNativeAdInfo's material and passes the resulting
 * AdPrepareInfo to the ad's prepare call. The two inflate methods each inflate a layout and hand
 * it to one of the two build methods. Each build method clears old content, writes text, places
 * media and icon views, collects the clickable views and returns the info that prepare receives.
 * The orientation variant then may show two mask views for a configured time and hides them later
 * through the shared static handler. Most view ids the build methods look up are used without null
 * checks, so the layout must contain them.
 */
package com.cytatix.ad;

import android.content.Context;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import sdk.core.SdkManager;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATNativeAdInfo;
import com.anythink.core.api.IATThirdPartyMaterial;
import com.anythink.nativead.api.ATNativeImageView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import strings.StringRes;

import app.constants.EmptyStrings;
import res.LayoutIds;
import res.ViewIds;

/**
 * Utility class to build and bind a native ad view using ATNativeAdInfo data.
 */
public abstract class NativeAdViewBinder {

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * first initialises this class, and the delayed mask hiding runs on that thread.
     */
    static Handler handler = new Handler();

    /**
     * Builds prepare info for the fixed-height layout, where media spans the full width at exactly
     * mediaHeight pixels. Every material field is read once, the views are filled, media and icon
     * placement is chosen, and the click list ends up holding the clickable overlay, the CTA, any
     * placed media and icon, and the domain or warning view when those have text.
     */
    public static ATNativeAdInfo.AdPrepareInfo buildPrepareInfoWithMediaHeight(Context context, ATNativeAdInfo adInfo, View targetView, int mediaHeight) {

        IATThirdPartyMaterial thirdMaterial = adInfo.getAdMaterial();
        ATNativeAdInfo.AdPrepareInfo adPrepareInfo = new ATNativeAdInfo.AdPrepareInfo();
        TextView titleView = targetView.findViewById(ViewIds.TITLE);
        Button ctaView = targetView.findViewById(ViewIds.CTA);
        TextView adFromView = targetView.findViewById(ViewIds.ADFROM);

        FrameLayout mediaContainer = targetView.findViewById(ViewIds.MEDIA_CONTAINER);
        View xView = targetView.findViewById(ViewIds.CLOSE);
        View clickableView = targetView.findViewById(ViewIds.CLICKABLE);
        TextView domainView = targetView.findViewById(ViewIds.DOMAIN);
        TextView warningView = targetView.findViewById(ViewIds.WARNING);

        // Text and media are cleared first so that a reused layout never shows values from an
        // earlier ad when the new material lacks a field.
        titleView.setText("");

        ctaView.setText("");
        adFromView.setText("");
        titleView.setText("");

        mediaContainer.removeAllViews();


        titleView.setVisibility(View.VISIBLE);
        ctaView.setVisibility(View.VISIBLE);

        xView.setVisibility(View.VISIBLE);
        clickableView.setVisibility(View.VISIBLE);

        // The clickable overlay is always the first entry, so the ad registers at least one click
        // target even when the material is nearly empty.
        List<View> clickViewList = new ArrayList<>();
        clickViewList.add(clickableView);

        String title = thirdMaterial.getTitle();
        String iconImageUrl = thirdMaterial.getIconImageUrl();
        String ctaText = thirdMaterial.getCallToActionText();

        View mediaView = thirdMaterial.getAdMediaView(mediaContainer);
        String adFrom = thirdMaterial.getAdFrom();
        View iconView = thirdMaterial.getAdIconView();

        // Selecting the view lets a long title scroll if the layout sets marquee ellipsizing,
        // because a marquee only runs while the view is selected or focused.
        titleView.setSelected(true);
        titleView.setText(title);

        // Null and empty CTA text both fall back to the fixed label.
        if (!TextUtils.isEmpty(ctaText)) {
            ctaView.setText(ctaText);
        } else {
            ctaView.setText("Learn more");
        }

        // Only a non-empty domain is registered as the domain view and made clickable. Otherwise
        // the view stays in the layout with blank text.
        String domain = thirdMaterial.getDomain();
        if (!TextUtils.isEmpty(domain)) {
            domainView.setVisibility(View.VISIBLE);
            domainView.setText(domain);
            clickViewList.add(domainView);
            adPrepareInfo.setDomainView(domainView);
        } else {
            domainView.setText("");
            domainView.setVisibility(View.VISIBLE);
        }

        String warning = thirdMaterial.getWarning();
        if (!TextUtils.isEmpty(warning)) {
            warningView.setVisibility(View.VISIBLE);
            warningView.setText(warning);
            warningView.setSelected(true);
            clickViewList.add(warningView);
            adPrepareInfo.setWarningView(warningView);
        } else {
            warningView.setVisibility(View.VISIBLE);
            warningView.setText("");
        }


        adPrepareInfo.setCtaView(ctaView);
        clickViewList.add(ctaView);

        // Records whether the media container received an SDK media view, a video or a main image.
        // The icon placement below depends on it.
        boolean useMainView = false;

        if (mediaView != null) {
            useMainView = true;
            // A View can have only one parent, and addView throws if it still has one, so a media
            // view reused by the material is detached from its previous container first.
            if (mediaView.getParent() != null) {
                ((ViewGroup) mediaView.getParent()).removeView(mediaView);
            }
            // For example, a mediaHeight of 600 gives a slot that fills the width and is 600
            // pixels tall, with the view centred in it.
            FrameLayout.LayoutParams fixParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mediaHeight);
            fixParam.gravity = Gravity.CENTER;
            mediaView.setLayoutParams(fixParam);
            mediaContainer.addView(mediaView, fixParam);
            clickViewList.add(mediaView);
        } else {
            FrameLayout.LayoutParams fixParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mediaHeight);
            fixParam.gravity = Gravity.CENTER;
            // Media is chosen by priority: the SDK media view, then a video built from the video
            // URL, then an image from the main image URL. If none of these exists, the container
            // is left empty and useMainView stays false.
            if (!TextUtils.isEmpty(thirdMaterial.getVideoUrl())) {
                useMainView = true;
                mediaView = createVideoView(context, thirdMaterial.getVideoUrl());
                mediaView.setLayoutParams(fixParam);
                mediaContainer.addView(mediaView, fixParam);
                clickViewList.add(mediaView);
            } else if (!StringRes.isNullOrEmpty(thirdMaterial.getMainImageUrl())) {
                useMainView = true;
                ATNativeImageView mediaView1 = new ATNativeImageView(context);
                mediaView1.setImage(thirdMaterial.getMainImageUrl());
                mediaView1.setLayoutParams(fixParam);
                mediaContainer.addView(mediaView1, fixParam);
                // Only the main-image branch registers a main image view with the prepare info.
                adPrepareInfo.setMainImageView(mediaView1);
                clickViewList.add(mediaView1);
            }
        }

        FrameLayout iconContainer = targetView.findViewById(ViewIds.ICON_CONTAINER);

        FrameLayout.LayoutParams fullParam = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // With no media, the icon takes over the empty media container and the separate icon
        // container is hidden. With media present, the icon goes into the icon container. For
        // example, an icon URL with no image or video makes the icon fill the media slot.
        if (iconView != null) {
            if (!useMainView) {
                mediaContainer.addView(iconView);
                iconContainer.setVisibility(View.GONE);
            } else {
                iconContainer.addView(iconView);
            }

            // The icon is stretched to fill whichever container it was placed in.
            iconView.setLayoutParams(fullParam);

             adPrepareInfo.setIconView(iconView);
            clickViewList.add(iconView);

        } else if (!TextUtils.isEmpty(iconImageUrl)) {
            ATNativeImageView atNativeImageView = new ATNativeImageView(context);
            atNativeImageView.setLayoutParams(fullParam);

            if (!useMainView) {
                mediaContainer.addView(atNativeImageView);
                iconContainer.setVisibility(View.GONE);
            } else {
                iconContainer.addView(atNativeImageView);
            }
            atNativeImageView.setImage(iconImageUrl);

             adPrepareInfo.setIconView(atNativeImageView);
            clickViewList.add(atNativeImageView);

        } else {
            // With neither media nor icon, the whole media area is hidden and the icon container
            // is always hidden.
            if (!useMainView) {
                mediaContainer.setVisibility(View.GONE);
            }
            iconContainer.setVisibility(View.GONE);
        }

        // An empty source label hides its view, but the view is still registered with the prepare
        // info below.
        if (!TextUtils.isEmpty(adFrom)) {
            adFromView.setText(adFrom);
        } else {
            adFromView.setVisibility(View.GONE);
        }

        adPrepareInfo.setAdFromView(adFromView);

        // Customize your choice view
        FrameLayout.LayoutParams choiceViewLayoutParams = new FrameLayout.LayoutParams(dpToPx(context, 40f), dpToPx(context, 10f));

        // The choice view is 40 by 10 dp, anchored bottom-left. At a density of 3 it becomes 120
        // by 30 pixels.
        choiceViewLayoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
        adPrepareInfo.setChoiceViewLayoutParams(choiceViewLayoutParams);

        // The close view is handed to the ad as its close control.
        adPrepareInfo.setCloseView(xView);

        xView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Without the config key, isShowDesc defaults to true. When it is true, the ALT_TITLE view
        // is registered as the title and made clickable, while the filled TITLE view is left
        // unregistered. When it is false, TITLE is used.
        boolean isShowDesc = true;
        if (SdkManager.hasConfigKey(StringRes.getString(EmptyStrings.showDescKey))) {
            isShowDesc = SdkManager.getBoolConfig(StringRes.getString(EmptyStrings.showDescKey));
        }

        if (isShowDesc) {
            View altTitleView = targetView.findViewById(ViewIds.ALT_TITLE);
            adPrepareInfo.setTitleView(altTitleView);
            clickViewList.add(altTitleView);
        } else {
            adPrepareInfo.setTitleView(titleView);
            clickViewList.add(titleView);
        }

        adPrepareInfo.setClickViewList(clickViewList);


        // Kept separate from the general click list, so that this list holds the CTA alone.
        List<View> creativeClickViewList = new ArrayList<>();
        creativeClickViewList.add(ctaView);

        // Only the cta button can trigger a deeplink jump
        adPrepareInfo.setCreativeClickViewList(creativeClickViewList);

        return adPrepareInfo;
    }

    /**
     * Builds prepare info for the orientation layouts. Media keeps its own size and is centred,
     * the icon goes into ICON_CONTAINER_ALT, and the optional DESC view is shown or hidden by
     * config. The title view is always registered here.
     */
    public static ATNativeAdInfo.AdPrepareInfo buildPrepareInfo(Context context, ATNativeAdInfo adInfo, View targetView) {

        IATThirdPartyMaterial thirdMaterial = adInfo.getAdMaterial();
        ATNativeAdInfo.AdPrepareInfo adPrepareInfo = new ATNativeAdInfo.AdPrepareInfo();
        TextView titleView = targetView.findViewById(ViewIds.TITLE);
        Button ctaView = targetView.findViewById(ViewIds.CTA);
        TextView adFromView = targetView.findViewById(ViewIds.ADFROM);
        RelativeLayout mediaContainer = targetView.findViewById(ViewIds.MEDIA_CONTAINER);
        FrameLayout iconContainer = targetView.findViewById(ViewIds.ICON_CONTAINER_ALT);
        View xView = targetView.findViewById(ViewIds.CLOSE);
        View clickableView = targetView.findViewById(ViewIds.CLICKABLE);
        TextView domainView = targetView.findViewById(ViewIds.DOMAIN);
        TextView warningView = targetView.findViewById(ViewIds.WARNING);

        titleView.setText("");
        ctaView.setText("");
        adFromView.setText("");
        titleView.setText("");

        mediaContainer.removeAllViews();

        titleView.setVisibility(View.VISIBLE);
        ctaView.setVisibility(View.VISIBLE);
        xView.setVisibility(View.VISIBLE);
        List<View> clickViewList = new ArrayList<>();
        clickViewList.add(clickableView);

        String title = thirdMaterial.getTitle();
        String desc = thirdMaterial.getDescriptionText();
        View iconView = thirdMaterial.getAdIconView();
        String iconImageUrl = thirdMaterial.getIconImageUrl();
        String ctaText = thirdMaterial.getCallToActionText();
        // The media container is passed so the material can build its media view for that parent.
        View mediaView = thirdMaterial.getAdMediaView(mediaContainer);
        String choiceIconUrl = thirdMaterial.getAdChoiceIconUrl();
        String adFrom = thirdMaterial.getAdFrom();
        View logoView = thirdMaterial.getAdLogoView();

        titleView.setSelected(true);
        titleView.setText(title);

        adPrepareInfo.setTitleView(titleView);
        clickViewList.add(titleView);

        if (!TextUtils.isEmpty(ctaText)) {
            ctaView.setText(ctaText);
        } else {
            ctaView.setText("Learn more");
        }

        adPrepareInfo.setCtaView(ctaView);
        clickViewList.add(ctaView);

        if (mediaView != null) {
            if (mediaView.getParent() != null) {
                ((ViewGroup) mediaView.getParent()).removeView(mediaView);
            }
            // The SDK media view keeps its natural size and is centred in the RelativeLayout
            // container.
            RelativeLayout.LayoutParams fixParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            fixParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            mediaView.setLayoutParams(fixParams);
            mediaContainer.addView(mediaView, fixParams);
            clickViewList.add(mediaView);
        } else if (!TextUtils.isEmpty(thirdMaterial.getVideoUrl())) {
            mediaView = createVideoView(context, thirdMaterial.getVideoUrl());
            FrameLayout.LayoutParams fixParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            fixParams.gravity = Gravity.CENTER;
            mediaView.setLayoutParams(fixParams);
            mediaContainer.addView(mediaView, fixParams);
            clickViewList.add(mediaView);
        } else {
            // This branch runs whenever there is neither a media view nor a video URL, so an image
            // view is always added with whatever main image URL the material holds.
            ATNativeImageView mediaView1 = new ATNativeImageView(context);
            mediaView1.setImage(thirdMaterial.getMainImageUrl());
            FrameLayout.LayoutParams fixParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mediaView1.setLayoutParams(fixParams);
            mediaContainer.addView(mediaView1, fixParams);
            adPrepareInfo.setMainImageView(mediaView1);
            clickViewList.add(mediaView1);
        }

        // The icon container is emptied first so that repeated binding on a reused layout never
        // stacks several icons.
        iconContainer.removeAllViews();
        ATNativeImageView atNativeImageView = new ATNativeImageView(context);

        // The SDK icon view is preferred, then an image loaded from the icon URL. With neither,
        // the container is hidden.
        if (iconView != null) {
            iconContainer.addView(iconView);
            adPrepareInfo.setIconView(iconView);
            clickViewList.add(iconView);
            iconContainer.setVisibility(View.VISIBLE);
        } else if (!TextUtils.isEmpty(iconImageUrl)) {
            iconContainer.addView(atNativeImageView);
            atNativeImageView.setImage(iconImageUrl);
            adPrepareInfo.setIconView(atNativeImageView);
            clickViewList.add(atNativeImageView);
            iconContainer.setVisibility(View.VISIBLE);
        } else {
            iconContainer.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(adFrom)) {
            adFromView.setText(adFrom);
        } else {
            adFromView.setVisibility(View.GONE);
        }

        adPrepareInfo.setAdFromView(adFromView);

        // Same domain rule as the fixed-height builder: only a non-empty domain becomes clickable
        // and is registered.
        String domain = thirdMaterial.getDomain();
        if (!TextUtils.isEmpty(domain)) {
            domainView.setVisibility(View.VISIBLE);
            domainView.setText(domain);
            clickViewList.add(domainView);
            adPrepareInfo.setDomainView(domainView);
        } else {
            domainView.setText("");
            domainView.setVisibility(View.VISIBLE);
        }

        String warning = thirdMaterial.getWarning();
        if (!TextUtils.isEmpty(warning)) {
            warningView.setVisibility(View.VISIBLE);
            warningView.setText(warning);
            warningView.setSelected(true);
            clickViewList.add(warningView);
            adPrepareInfo.setWarningView(warningView);
        } else {
            warningView.setVisibility(View.VISIBLE);
            warningView.setText("");
        }

        // Customize your choice view
        FrameLayout.LayoutParams choiceViewLayoutParams = new FrameLayout.LayoutParams(dpToPx(context, 40f), dpToPx(context, 10f));
        // Same 40 by 10 dp size as the other builder, but anchored bottom-right.
        choiceViewLayoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        adPrepareInfo.setChoiceViewLayoutParams(choiceViewLayoutParams);


        // Defaults to true unless the config key exists. Here the flag only controls the
        // description view.
        boolean isShowDesc = true;
        if (SdkManager.hasConfigKey(StringRes.getString(EmptyStrings.showDescKey))) {
            isShowDesc = SdkManager.getBoolConfig(StringRes.getString(EmptyStrings.showDescKey));
        }

        // A layout may lack the DESC view, so both branches check for null before using it.
        View descView = targetView.findViewById(ViewIds.DESC);
        if (isShowDesc) {
            if (descView != null) {
                clickViewList.add(descView);
                descView.setVisibility(View.VISIBLE);
                adPrepareInfo.setDescView(descView);
            }
        } else {
            if (descView != null) {
                descView.setVisibility(View.GONE);
            }
        }

        // The close view is registered just before the click list is finalised.
        adPrepareInfo.setCloseView(xView);

        adPrepareInfo.setClickViewList(clickViewList);

        List<View> creativeClickViewList = new ArrayList<>();
        creativeClickViewList.add(ctaView);

        // Only the cta button can trigger a deeplink jump
        adPrepareInfo.setCreativeClickViewList(creativeClickViewList);
        return adPrepareInfo;
    }

    /**
     * Converts dp to pixels, rounding to the nearest pixel by adding 0.5 before truncation. For
     * example, 10 dp at density 2.75 gives 27.5 + 0.5 = 28.0, so 28 pixels.
     */
    private static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) ((dp * density) + 0.5f);
    }


    /**
     * Returns null when either ad object is null. Otherwise it returns the inflated AD_LAYOUT
     * after prepare has been called with media fixed at mediaHeight.
     */
    public static View inflateAdView(Context context, ATNativeAdInfo nativeAd, ATAdInfo atAdInfo, int width, int mediaHeight) {
        if (nativeAd == null || atAdInfo == null) {
            return null;
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with a null root discards the root's layout params from XML, so the container
        // the caller adds the view to supplies them.
        View targetView = inflater.inflate(LayoutIds.AD_LAYOUT, null, false);

        // The prepare info is built on this same view, so every view handed to the ad belongs to
        // the tree that is returned.
        nativeAd.prepare(buildPrepareInfoWithMediaHeight(context, nativeAd, targetView, mediaHeight));

        return targetView;
    }

    public static View inflateAdViewForOrientation(Context context, ATNativeAdInfo nativeAd, ATAdInfo atAdInfo) {
        if (nativeAd == null || atAdInfo == null) {
            return null;
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        View targetView = null;
        // Any orientation other than landscape, including undefined, uses the portrait layout.
        int layoutId = LayoutIds.PORTRAIT;
        int orientation = context.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutId = LayoutIds.LANDSCAPE;
        }
        targetView = inflater.inflate(layoutId, null, false);

        nativeAd.prepare(buildPrepareInfo(context, nativeAd, targetView));
        // Runs after prepare on the same view tree and needs atAdInfo for the network name that
        // selects the mask duration.
        applyClickAreaControl(atAdInfo, targetView);
        return targetView;
    }

    /**
     * Builds a VideoView for the given URL and requests playback at once, so the video starts
     * without any user action.
     */
    private static View createVideoView(Context context, String videoUrl) {
        VideoView videoView = new VideoView(context);
        videoView.setVideoURI(Uri.parse(videoUrl));

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
            }
        });
        videoView.start();
        return videoView;
    }

    // Shows the two area views for a configured number of seconds, chosen per network
    // or for all networks via "all_lock", then hides them again.
    private static void applyClickAreaControl(ATAdInfo atAdInfo, View targetView) {
        // Any exception while reading the config or the network name is printed and swallowed, so
        // the orientation inflate still returns its view.
        try {
            if (SdkManager.hasConfigKey(StringRes.getString(EmptyStrings.clickAreaKey))) {
                String network = atAdInfo.getNetworkName();
                JSONObject lockConfig = SdkManager.getJsonObjectConfig(StringRes.getString(EmptyStrings.clickAreaKey));

                // The first key, in the JSONObject's iteration order, whose lower-cased text
                // occurs inside the lower-cased network name supplies the duration. For example, a
                // network named ExampleNet and a key "example" with value 2.5 match and give 2.5
                // seconds.
                Iterator<String> keys = lockConfig.keys();
                Double lockTime = 3.0;
                boolean matched = false;
                while (keys.hasNext()) {
                    String key = keys.next();
                    if (network.toLowerCase().contains(key.toLowerCase())) {
                        matched = true;
                        lockTime = lockConfig.getDouble(key);
                        break;
                    }
                }

                // An "all_lock" entry overrides any per-network value, even one already matched
                // above.
                if (lockConfig.has("all_lock")) {
                    matched = true;
                    lockTime = lockConfig.getDouble("all_lock");
                }

                // The event is logged only when some entry matched. Otherwise the method returns
                // and leaves the masks untouched.
                if (matched) {
                    SdkManager.logEvent("\u539f\u751f\u63d2\u5c4f\u70b9\u51fb\u533a\u57df\u5f00\u542f\u63a7\u5236-Network-" + network + "-time-" + lockTime);
                } else {
                    return;
                }

                // Converts seconds to milliseconds. For example, 2.5 becomes 2500.0, which
                // longValue later turns into a 2500 ms delay.
                lockTime = lockTime * 1000;
                Double lockMillis = lockTime;
                View mediaMask = targetView.findViewById(ViewIds.MEDIA_MASK);
                View choiceMask = targetView.findViewById(ViewIds.CHOICE_MASK);

                // A zero or negative duration disables the masks: they are not shown and no hide
                // is scheduled.
                if (lockMillis > 0) {
                    if (mediaMask != null) {
                        mediaMask.setVisibility(View.VISIBLE);
                    }

                    if (choiceMask != null) {
                        choiceMask.setVisibility(View.VISIBLE);
                    }
                } else {
                    return;
                }

                // Each mask that was shown is hidden again after lockMillis through the shared
                // handler, and both masks are null-checked since a layout may omit either one.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mediaMask != null) {
                            mediaMask.setVisibility(View.GONE);
                        }
                        if (choiceMask != null) {
                            choiceMask.setVisibility(View.GONE);
                        }
                    }
                }, lockMillis.longValue());
            }
        } catch (Exception e) {
            // The failure is only printed, so masks already shown before an exception stay as they
            // were.
            e.printStackTrace();
        }
    }
}
