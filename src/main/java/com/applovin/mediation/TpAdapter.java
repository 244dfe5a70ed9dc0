/*
 * Connects AppLovin MAX mediation to the AnyThink SDK for banners, interstitials, rewarded video,
 * native ads, and native ads shown full screen or as banners. Each load method reads a placement
 * id and target eCPM from the MAX custom parameters and keeps one AnyThink ad object per format. A
 * cached AnyThink ad is reported as loaded only when its eCPM reaches the MAX eCPM times a ratio;
 * otherwise a new AnyThink load starts, and its listener applies the same check. Static state
 * records load times, init status and the last eCPM each format lost at, and later loads use it to
 * decide when to force a reload. initialize must run first, because it starts the SDK and fills
 * the native size maps that the native loaders send. Native interstitials inflate a self-render
 * layout into a container added to the activity, with optional click masks driven by remote
 * config.
 */
package com.applovin.mediation;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import sdk.core.SdkManager;

import app.constants.AdFormat;
import app.constants.EmptyStrings;

import com.anythink.banner.api.ATBannerListener;
import com.anythink.banner.api.ATBannerView;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.ATNativeAdCustomRender;
import com.anythink.core.api.ATNativeAdInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;
import com.anythink.core.api.IATThirdPartyMaterial;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.interstitial.api.ATInterstitialListener;
import com.anythink.nativead.api.ATNative;
import com.anythink.nativead.api.ATNativeAdView;
import com.anythink.nativead.api.ATNativeDislikeListener;
import com.anythink.nativead.api.ATNativeEventExListener;
import com.anythink.nativead.api.ATNativeEventListener;
import com.anythink.nativead.api.ATNativeImageView;
import com.anythink.nativead.api.ATNativeMaterial;
import com.anythink.nativead.api.ATNativeNetworkListener;
import com.anythink.nativead.api.ATNativePrepareInfo;
import com.anythink.nativead.api.NativeAd;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;
import com.applovin.impl.mediation.MaxErrorImpl;
import com.applovin.mediation.adapter.MaxAdViewAdapter;
import com.applovin.mediation.adapter.MaxAdapter;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.MaxInterstitialAdapter;
import com.applovin.mediation.adapter.MaxNativeAdAdapter;
import com.applovin.mediation.adapter.MaxRewardedAdapter;
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxNativeAdAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.applovin.mediation.adapters.MediationAdapterBase;
import com.applovin.mediation.nativeAds.MaxNativeAd;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkUtils;
import com.cytatix.ad.AdPlacementInfo;
import com.cytatix.ad.NativeAdViewBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

import res.LayoutIds;
import res.ViewIds;

import util.DimenUtils;
import strings.StringRes;

/**
 * Implements the four MAX adapter interfaces; native interstitial and native banner loading and
 * showing are extra public methods outside those interfaces.
 */
public class TpAdapter extends MediationAdapterBase implements MaxInterstitialAdapter, MaxRewardedAdapter, MaxAdViewAdapter, MaxNativeAdAdapter {
    /**
     * These timestamps and last-lost eCPMs are static, so every adapter instance in the process
     * shares them, as it shares the native size maps that the first initialize fills.
     * adBidCountCache and the ad objects belong to each instance.
     */
    public static Long lastLoadedBannerAdTime;
    public static Long lastLoadedInterstitialAdTime;
    public static Long lastLoadedNativeInterstitialAdTime;
    public static Long lastLoadedRewardAdTime;
    private static String appId;
    private static String appKey;
    /**
     * Last init result. Later initialize calls report it unchanged, so a call on another thread
     * while the first init is still running can see INITIALIZING.
     */
    private static MaxAdapter.InitializationStatus status;
    /**
     * compareAndSet on this flag lets the init body run at most once per process, however many
     * adapter instances exist; it stays true after a failed init, so a failure is not retried.
     */
    private static final AtomicBoolean initialized = new AtomicBoolean();
    private static double lastBannerAdEcpm;
    private static boolean isTestMode;
    private static double lastInterAdEcpm;
    private static double lastNativeAdEcpm;
    private static double lastNativeBannerAdEcpm;
    private static double lastNativeInterAdEcpm;
    private static double lastRewardVideoAdEcpm;
    private static final String TAG = "TpAdapter";
    ATBannerView mBannerView;
    ATNativeAdView atNativeInterAdView;
    ATInterstitial mInterstitialAd;
    private NativeAd mNativeAd;
    private NativeAd mNativeInterAd;
    ATRewardVideoAd mRewardVideoAd;
    ATNative mAtNative;
    RelativeLayout nativeInsertAdContainer;
    ATNative mAtNativeInterstitial;
    ATNative mAtNativeBanner;
    private static Map<String, Object> toponNativeBannerLocalMap = new HashMap<>();
    private static Map<String, Object> toponNativeInterLocalMap = new HashMap<>();
    private Map<String, Object> toponNativeAdInfoMap = new HashMap<>();

    static {
        // Timestamps start at 0 rather than null so they unbox safely; a 0 load time reads as very
        // old, e.g. checkCacheAdValidTime(0, 30000) subtracts 0 from the current epoch millis and
        // reports the cache expired.
        lastLoadedRewardAdTime = 0L;
        lastLoadedInterstitialAdTime = 0L;
        lastLoadedNativeInterstitialAdTime = 0L;
        lastLoadedBannerAdTime = 0L;

        // A lost eCPM of 0 means nothing has been rejected yet, which makes checkLastEcpm return
        // false until a cached ad first fails checkEcpm for that format.
        lastBannerAdEcpm = 0;
        lastInterAdEcpm = 0;
        lastRewardVideoAdEcpm = 0;
        lastNativeAdEcpm = 0;
        lastNativeInterAdEcpm = 0;
        lastNativeBannerAdEcpm = 0;
        isTestMode = false;
    }

    /**
     * MAX creates instances with its SDK handle; every per-format AnyThink object starts null and
     * is created by the first load call for that format.
     */
    public TpAdapter(AppLovinSdk sdk) {
        super(sdk);
    }

    /**
     * Fills selfRenderView from the ad's material and returns prepare info telling AnyThink which
     * views are the title, icon, media, CTA, close and so on, plus the views that take clicks. The
     * layout must contain every id looked up here, since the views are used without null checks.
     */
    private ATNativePrepareInfo bindNativeSelfRender(Context context, View selfRenderView, NativeAd nativeAd) {
        ATNativePrepareInfo atNativePrepareInfo = new ATNativePrepareInfo();
        ATNativeAdView atNativeAdView = new ATNativeAdView(context);

        TextView titleTextView = selfRenderView.findViewById(ViewIds.titleText);
        Button callToActionButton = selfRenderView.findViewById(ViewIds.ctaButton);
        TextView sponsoredTextView = selfRenderView.findViewById(ViewIds.adFromText);
        RelativeLayout mediaViewContainer = selfRenderView.findViewById(ViewIds.mediaContainer);
        FrameLayout iconImageContainer = selfRenderView.findViewById(ViewIds.iconContainer);
        View closeView = selfRenderView.findViewById(ViewIds.closeView);
        View clickView = selfRenderView.findViewById(ViewIds.clickArea);
        TextView advertiserTextView = selfRenderView.findViewById(ViewIds.domainText);
        TextView warningTextView = selfRenderView.findViewById(ViewIds.warningText);

        // Text and visibility are reset before binding so nothing from an earlier ad carries over
        // when a layout is bound again.
        titleTextView.setText("");
        callToActionButton.setText("");
        sponsoredTextView.setText("");
        mediaViewContainer.removeAllViews();
        titleTextView.setVisibility(View.VISIBLE);
        callToActionButton.setVisibility(View.VISIBLE);
        closeView.setVisibility(View.VISIBLE);

        // The layout's dedicated click area always heads the click list; later branches append
        // only the views they actually fill.
        List<View> clickViews = new ArrayList<>();
        clickViews.add(clickView);

        // Retrieve the materials
        IATThirdPartyMaterial iatThirdPartyMaterial = nativeAd.getAdMaterial();

        String title = iatThirdPartyMaterial.getTitle();
        String text = iatThirdPartyMaterial.getDescriptionText();
        View iconView = iatThirdPartyMaterial.getAdIconView();
        String iconImageUrl = iatThirdPartyMaterial.getIconImageUrl();
        String callToActionText = iatThirdPartyMaterial.getCallToActionText();
        View mainImageView = iatThirdPartyMaterial.getAdMediaView(mediaViewContainer);
        String choiceImageUrl = iatThirdPartyMaterial.getAdChoiceIconUrl();
        String adFrom = iatThirdPartyMaterial.getAdFrom();
        View choiceView = iatThirdPartyMaterial.getAdLogoView();


        // Android scrolls a marquee only on selected views, so selecting the title lets long
        // titles scroll if the layout sets marquee ellipsizing.
        titleTextView.setSelected(true);
        titleTextView.setText(title);

        // Without CTA text the button keeps the empty text set above but stays visible and
        // registered for clicks.
        if (!TextUtils.isEmpty(callToActionText)) {
            callToActionButton.setText(callToActionText);
        }

        // Media preference is the network's own media view, then a VideoView for a video URL, then
        // an image from the main image URL. A provided view is detached first, because adding a
        // view that already has a parent throws IllegalStateException.
        if (mainImageView != null) {
            if (mainImageView.getParent() != null) {
                ((ViewGroup) mainImageView.getParent()).removeView(mainImageView);
            }

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            mainImageView.setLayoutParams(lp);
            mediaViewContainer.addView(mainImageView, lp);
            clickViews.add(mainImageView);
        } else if (!TextUtils.isEmpty(iatThirdPartyMaterial.getVideoUrl())) {
            // The video branch starts playback at once through initializePlayer and, unlike the
            // image branch, registers no main image view with AnyThink.
            View videoView = initializePlayer(context, iatThirdPartyMaterial.getVideoUrl());
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            videoView.setLayoutParams(layoutParams);
            mediaViewContainer.addView(videoView, layoutParams);
            clickViews.add(videoView);
        } else {
            // Fallback image: AnyThink's image view loads the main image URL and is registered as
            // the main image, and it is added even when that URL is empty.
            ATNativeImageView mainImage = new ATNativeImageView(context);
            mainImage.setImage(iatThirdPartyMaterial.getMainImageUrl());
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

            mainImage.setLayoutParams(lp);
            mediaViewContainer.addView(mainImage, lp);
            atNativePrepareInfo.setMainImageView(mainImage);
            clickViews.add(mainImage);
        }

        // The icon container is cleared on every bind; the icon comes from the SDK's icon view,
        // else from the icon URL, and the container is hidden when neither exists.
        iconImageContainer.removeAllViews();

        if (iconView != null) {
            iconImageContainer.addView(iconView);
            atNativePrepareInfo.setIconView(iconView);
            clickViews.add(iconView);
            iconImageContainer.setVisibility(View.VISIBLE);
        } else {
            if (!TextUtils.isEmpty(iconImageUrl)) {
                ATNativeImageView iconImage = new ATNativeImageView(context);
                iconImageContainer.addView(iconImage);
                iconImage.setImage(iconImageUrl);
                atNativePrepareInfo.setIconView(iconImage);
                clickViews.add(iconImage);
                iconImageContainer.setVisibility(View.VISIBLE);
            } else {
                iconImageContainer.setVisibility(View.GONE);
            }
        }

        // With no ad-from text the sponsored label is hidden; it is still handed to AnyThink as
        // the ad-from view on the next line.
        if (!TextUtils.isEmpty(adFrom)) {
            sponsoredTextView.setText(adFrom);
        } else {
            sponsoredTextView.setVisibility(View.GONE);
        }

        atNativePrepareInfo.setAdFromView(sponsoredTextView);
        // The domain and warning rows stay visible with empty text when absent, which keeps the
        // layout's spacing; each is made clickable and registered with AnyThink only when it has
        // text.
        String advertiser = iatThirdPartyMaterial.getDomain();
        if (!TextUtils.isEmpty(advertiser)) {
            advertiserTextView.setVisibility(View.VISIBLE);
            advertiserTextView.setText(advertiser);
            clickViews.add(advertiserTextView);
            atNativePrepareInfo.setDomainView(advertiserTextView);
        } else {
            advertiserTextView.setText("");
            advertiserTextView.setVisibility(View.VISIBLE);
        }

        String warning = iatThirdPartyMaterial.getWarning();
        if (!TextUtils.isEmpty(warning)) {
            warningTextView.setVisibility(View.VISIBLE);
            warningTextView.setText(warning);
            warningTextView.setSelected(true);
            clickViews.add(warningTextView);
            atNativePrepareInfo.setWarningView(warningTextView);
        } else {
            warningTextView.setVisibility(View.VISIBLE);
            warningTextView.setText("");
        }

        // The AdChoices badge is placed in a 40 x 10 dp slot at the bottom-right of the ad view.
        FrameLayout.LayoutParams choiceLayoutParams = new FrameLayout.LayoutParams(DimenUtils.dpToPx(context, 40.0f), DimenUtils.dpToPx(context, 10.0f));
        choiceLayoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        atNativePrepareInfo.setChoiceViewLayoutParams(choiceLayoutParams);
        atNativePrepareInfo.setCloseView(closeView);

        // The title-click flag defaults to true when the config key is absent. When on, the whole
        // title layout becomes the title view and a click target; otherwise only the title text
        // does. updateClickRange reads the same key to make that layout visible.
        boolean titleClickable = true;
        if (SdkManager.hasConfigKey(StringRes.get(EmptyStrings.TITLE_CLICK_KEY))) {
            titleClickable = SdkManager.getBoolConfig(StringRes.get(EmptyStrings.TITLE_CLICK_KEY));
        }
        if (titleClickable) {
            View titleLayout = selfRenderView.findViewById(ViewIds.titleLayout);
            atNativePrepareInfo.setTitleView(titleLayout);
            clickViews.add(titleLayout);
        } else {
            atNativePrepareInfo.setTitleView(titleTextView);
            clickViews.add(titleTextView);
        }

        // The CTA button is always registered and always last in the click list that
        // setClickViewList hands to AnyThink.
        atNativePrepareInfo.setCtaView(callToActionButton);
        clickViews.add(callToActionButton);

        atNativePrepareInfo.setClickViewList(clickViews);

        return atNativePrepareInfo;
    }

    /**
     * Builds a VideoView for the URL and starts it at once; the prepared listener does nothing,
     * and attaching the view is left to the caller (bindNativeSelfRender or CustomNativeAdInfo).
     */
    private View initializePlayer(Context context, String videoUrl) {
        VideoView videoView = new VideoView(context);
        Uri videoUri = Uri.parse(videoUrl);
        videoView.setVideoURI(videoUri);

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
            }
        });
        videoView.start();
        return videoView;
    }

    /**
     * Runs on every native interstitial impression. It reads two remote configs: the title-click
     * flag and a click-lock JSON object whose keys are matched against the ad's network name and
     * whose values are seconds during which the masks block clicks.
     */
    private void updateClickRange(NativeAd curAd, View selfRenderView) {
        try {
            boolean titleClickable = true;
            if (SdkManager.hasConfigKey(StringRes.get(EmptyStrings.TITLE_CLICK_KEY))) {
                titleClickable = SdkManager.getBoolConfig(StringRes.get(EmptyStrings.TITLE_CLICK_KEY));
            }

            if (titleClickable) {
                View titleLayout = selfRenderView.findViewById(ViewIds.titleLayout);
                if (titleLayout != null) titleLayout.setVisibility(View.VISIBLE);
            }

            if (SdkManager.hasConfigKey(StringRes.get(EmptyStrings.CLICK_LOCK_KEY))) {
                ATAdInfo atAdInfo = curAd.getAdInfo();
                String atNetworkName = atAdInfo.getNetworkName();

                JSONObject jsonObject = SdkManager.getJsonObjectConfig(StringRes.get(EmptyStrings.CLICK_LOCK_KEY));

                boolean hasValue = false;
                double clickDelayTime = 3;
                // Matching is a case-insensitive substring test, and the first hit in the JSON key
                // iteration order wins; e.g. network name "SomeNetwork" with config {"some": 2.5}
                // gives a 2.5 s lock.
                for (Iterator<String> keys = jsonObject.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    if (atNetworkName.toLowerCase().contains(key.toLowerCase())) {
                        clickDelayTime = jsonObject.getDouble(key);
                        hasValue = true;
                        break;
                    }
                }
                // all_lock is read after the loop, so it overrides any per-network match; {"some":
                // 2.5, "all_lock": 1} gives a 1 s lock for every network.
                String allLock = "all_lock";
                if (jsonObject.has(allLock)) {
                    clickDelayTime = jsonObject.getDouble(allLock);
                    hasValue = true;
                }

                if (hasValue) {
                    SdkManager.logEvent("原生插屏点击区域开启控制-Network-" + atNetworkName + "-time-" + clickDelayTime);
                    // Seconds become milliseconds and are truncated to long when posted: 2.5 s
                    // gives 2500 ms, while 0.0004 s gives 0.4 ms, passes the > 0 check and then
                    // posts with a 0 ms delay.
                    Double lockTimeMs = clickDelayTime * 1000;

                    View mediaMask = selfRenderView.findViewById(ViewIds.mediaMask);
                    View choiceMask = selfRenderView.findViewById(ViewIds.choiceMask);

                    // Masks block clicks until the lock time has passed
                    if (lockTimeMs > 0) {
                        if (mediaMask != null) {
                            mediaMask.setVisibility(View.VISIBLE);
                        }
                        if (choiceMask != null) {
                            choiceMask.setVisibility(View.VISIBLE);
                        }
                        // The unlock is posted on mainHandler, so hideNativeInterView and
                        // onDestroy drop it along with every other pending message on that
                        // handler.
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mediaMask != null) mediaMask.setVisibility(View.GONE);
                                if (choiceMask != null) choiceMask.setVisibility(View.GONE);
                            }
                        }, lockTimeMs.longValue());
                    }
                }
            }

        } catch (Exception e) {
            // Any failure here (config type errors, missing ad info) only prints a stack trace, so
            // the impression callback still goes on.
            e.printStackTrace();
        }
    }

    /**
     * Show ids already reported as displayed, kept per adapter instance and shared by the plain
     * native and native interstitial impression listeners, so a repeated impression for the same
     * show is not reported twice.
     */
    Map<String, Boolean> nativeDisplayCache = new HashMap<>();

    /**
     * A cacheTime of 0 turns expiry off. Otherwise, for an ad loaded at 10000 with cacheTime
     * 30000, now = 35000 gives 25000 < 30000 (valid) and now = 41000 gives 31000 (expired).
     */
    private boolean checkCacheAdValidTime(long lastAdTime, long cacheTime) {
        if (cacheTime == 0) return true;
        return System.currentTimeMillis() - lastAdTime < cacheTime;
    }

    /**
     * Decides whether a ready AnyThink ad may be reported to MAX: its top eCPM must reach the
     * placement eCPM times ecpmRatio. With eCPM 2.0 and ratio 0.8 the threshold is 1.6, so 1.7
     * passes and 1.5 fails. Missing status or top-ad info, a null placement, a placement eCPM of 0
     * or less, or any exception give false. forceShow is checked only after the status info is
     * present.
     */
    private boolean checkEcpm(ATAdStatusInfo atAdStatusInfo, AdPlacementInfo adPlacementInfo) {
        boolean canShow = false;
        try {
            if (atAdStatusInfo != null && atAdStatusInfo.getATTopAdInfo() != null) {
                if (adPlacementInfo == null) return false;
                double topOnAdEcpm = atAdStatusInfo.getATTopAdInfo().getEcpm();

                // Forced placements always show
                if (adPlacementInfo.forceShow > 0) {
                    return true;
                }

                double applovinAdEcpm = adPlacementInfo.ecpm;
                if (applovinAdEcpm <= 0) {
                    return false;
                }

                if (topOnAdEcpm >= applovinAdEcpm * adPlacementInfo.ecpmRatio) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return canShow;
    }


    /**
     * Local extras for AnyThink banners, built on this instance's first loadAdViewAd and reused
     * afterwards, so the width comes from the first activity's display metrics.
     */
    Map<String, Object> localMap = null;
    /**
     * Per-format count of qualifying checkLastEcpm calls, keyed by AdFormat.code and owned by this
     * instance, unlike the static lost eCPMs it is compared with.
     */
    Map<Integer, Integer> adBidCountCache = new HashMap<>();

    /**
     * Returning true makes a loader ignore its cached AnyThink ad and request a fresh one. The
     * lost eCPM comes from the per-format statics; any format not listed, such as native banner,
     * keeps 0 and always returns false.
     */
    private boolean checkLastEcpm(AdPlacementInfo adPlacementInfo, AdFormat adFormat) {
        double lostEcpm = 0;
        if (adFormat == AdFormat.BANNER) {
            lostEcpm = lastBannerAdEcpm;
        } else if (adFormat == AdFormat.INTERSTITIAL) {
            lostEcpm = lastInterAdEcpm;
        } else if (adFormat == AdFormat.REWARD_VIDEO) {
            lostEcpm = lastRewardVideoAdEcpm;
        } else if (adFormat == AdFormat.NATIVE) {
            lostEcpm = lastNativeAdEcpm;
        } else if (adFormat == AdFormat.NATIVE_INTERSTITIAL) {
            lostEcpm = lastNativeInterAdEcpm;
        }
        if (lostEcpm <= 0) return false;

        // Bids at or above the last rejected eCPM are counted; once the count exceeds the max, the bid succeeds
        boolean reachesLostEcpm = adPlacementInfo.ecpm >= lostEcpm;
        // A placement eCPM below the lost value leaves the counter alone. Otherwise the count
        // rises by one, and the call that pushes it past MaxBidFailCount resets it to 0 and
        // returns true; with a limit of 2, the third, sixth and ninth qualifying calls return
        // true.
        if (reachesLostEcpm) {
            int size = 0;
            if (adBidCountCache.containsKey(adFormat.code)) {
                size = adBidCountCache.get(adFormat.code);
            }
            ++size;
            if (size > AdapterUtils.MaxBidFailCount) {
                adBidCountCache.put(adFormat.code, 0);
                return true;
            } else {
                adBidCountCache.put(adFormat.code, size);
            }
        }

        return false;
    }

    @Override
    public String getAdapterVersion() {
        // The adapter version reported to MAX is this fixed string, separate from the AnyThink SDK
        // version below.
        return "5.0.0";
    }

    /**
     * Asks the banner to refresh its view before handing it over; returns null until loadAdViewAd
     * has created one.
     */
    public View getBannerAdView() {
        if (mBannerView != null) {
            mBannerView.timeUpRefreshView();
        }
        return mBannerView;
    }

    /**
     * The native banner's ad in the NativeAdViewBinder view that the TopOn banner's custom render
     * uses. Taking the ad out of mAtNativeBanner empties it until the next load.
     */
    public View getNativeBannerAdView() {
        NativeAd nativeAd = mAtNativeBanner.getNativeAd();
        Context context = getApplicationContext();
        // Renders with the same binder and banner dp size as loadAdViewAd's custom render. Call it
        // only after loadNativeBannerAd reported a loaded ad, since the ad taken from
        // mAtNativeBanner is used without a null check.
        return NativeAdViewBinder.inflateAdView(context, new ATNativeAdInfo(nativeAd.getAdMaterial(), null, null), nativeAd.getAdInfo(), DimenUtils.dpToPx(context, SdkManager.bannerWidthDp), DimenUtils.dpToPx(context, SdkManager.bannerHeightDp));
    }

    /**
     * Each getCurrent*Ecpm reads the top ready ad's eCPM from its AnyThink object and returns 0
     * when that object is missing or has nothing ready; the native variants return a boxed Double.
     */
    public double getCurrentBannerAdEcpm() {
        if (mBannerView != null && mBannerView.checkAdStatus().isReady()) {
            return mBannerView.checkAdStatus().getATTopAdInfo().getEcpm();
        }
        return 0;
    }

    public double getCurrentInterAdEcpm() {
        if (mInterstitialAd != null && mInterstitialAd.checkAdStatus().isReady()) {
            return mInterstitialAd.checkAdStatus().getATTopAdInfo().getEcpm();
        }
        return 0;
    }

    public Double getCurrentNativeAdEcpm() {
        if (mAtNative != null && mAtNative.checkAdStatus().isReady()) {
            return mAtNative.checkAdStatus().getATTopAdInfo().getEcpm();
        }
        return 0.0;
    }

    public Double getCurrentNativeBannerAdEcpm() {
        if (mAtNativeBanner != null && mAtNativeBanner.checkAdStatus().isReady()) {
            return mAtNativeBanner.checkAdStatus().getATTopAdInfo().getEcpm();
        }
        return 0.0;
    }

    public Double getCurrentNativeInterAdEcpm() {
        if (mAtNativeInterstitial != null && mAtNativeInterstitial.checkAdStatus().isReady()) {
            return mAtNativeInterstitial.checkAdStatus().getATTopAdInfo().getEcpm();
        }
        return 0.0;
    }

    public double getCurrentRewardAdEcpm() {
        if (mRewardVideoAd != null && mRewardVideoAd.checkAdStatus().isReady()) {
            return mRewardVideoAd.checkAdStatus().getATTopAdInfo().getEcpm();
        }
        return 0;
    }


    @Override
    public String getSdkVersion() {
        return ATSDK.getSDKVersionName();
    }

    /**
     * Hides the ad view and cancels every pending callback on mainHandler, including scheduled
     * mask removal.
     */
    public void hideNativeInterView() {
        try {
            if (atNativeInterAdView != null) {
                atNativeInterAdView.setVisibility(View.INVISIBLE);
            }
            if (nativeInsertAdContainer != null) {
                nativeInsertAdContainer.setVisibility(View.INVISIBLE);
            }
            if (mainHandler != null) {
                mainHandler.removeCallbacksAndMessages(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a fresh AdPlacementInfo on every call; only id and ecpm are read here, and other
     * fields such as ecpmRatio and forceShow are not set by this method. The key joins them with
     * "-", e.g. id "abc123" and eCPM 1.5 give "abc123-1.5". Bundle.getDouble returns 0.0 when the
     * value is stored as another type, such as a string.
     */
    public AdPlacementInfo initCustomParameter(MaxAdapterResponseParameters parameters) {
        Bundle customParameters = parameters.getCustomParameters();
        AdPlacementInfo adPlacementInfo = new AdPlacementInfo();

        try {
            if (customParameters.containsKey("id")) {
                adPlacementInfo.placementId = customParameters.getString("id");
            }

            if (customParameters.containsKey("ecpm")) {
                adPlacementInfo.ecpm = customParameters.getDouble("ecpm");
            }
            adPlacementInfo.key = adPlacementInfo.placementId + "-" + adPlacementInfo.ecpm;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return adPlacementInfo;
    }

    @Override
    public void initialize(MaxAdapterInitializationParameters parameters, Activity activity, MaxAdapter.OnCompletionListener onCompletionListener) {
        // Only the first call in the process runs the init body; every other call reports the
        // stored status right away.
        if (initialized.compareAndSet(false, true)) {
            status = MaxAdapter.InitializationStatus.INITIALIZING;

            // The activity's application context is preferred, and the adapter's own application
            // context is used when MAX passes no activity.
            Context applicationContext;
            if (activity != null) {
                applicationContext = activity.getApplicationContext();
            } else {
                applicationContext = getApplicationContext();
            }

            // From Android P on, WebView rejects sharing a data directory between processes, so a
            // secondary process (name differs from package) sets its own suffix, which must happen
            // before that process first uses a WebView.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                String processName = Application.getProcessName();
                String packageName = applicationContext.getPackageName();
                if (!packageName.equals(processName)) WebView.setDataDirectorySuffix(processName);
            }

            if (isTestMode) {
                ATSDK.setNetworkLogDebug(true);
                ATSDK.integrationChecking(getApplicationContext());
            }

            try {
                Bundle serverParameters = parameters.getServerParameters();
                appId = serverParameters.getString("app_id");
                appKey = serverParameters.getString("app_key");

                // The custom map is set before ATSDK.init so it is in place when the SDK starts,
                // with the attribution URL as user_id.
                Map<String, Object> map = new HashMap<>();
                map.put("user_id", SdkManager.getAttributionUrl(activity));
                ATSDK.initCustomMap(map);

                ATSDK.init(applicationContext, appId, appKey);
                // Orientation is sampled once at init, so the native interstitial size stays
                // landscape 315 x 288 dp or portrait 340 x 140 dp for every later load, even after
                // rotation.
                if (applicationContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    toponNativeInterLocalMap.put("key_width", DimenUtils.dpToPx(applicationContext, 315.0f));
                    toponNativeInterLocalMap.put("key_height", DimenUtils.dpToPx(applicationContext, 288.0f));
                } else {
                    toponNativeInterLocalMap.put("key_width", DimenUtils.dpToPx(applicationContext, 340.0f));
                    toponNativeInterLocalMap.put("key_height", DimenUtils.dpToPx(applicationContext, 140.0f));
                }

                // The native banner size is fixed at 360 x 75 dp whatever the orientation.
                toponNativeBannerLocalMap.put("key_width", DimenUtils.dpToPx(applicationContext, 360.0f));
                toponNativeBannerLocalMap.put("key_height", DimenUtils.dpToPx(applicationContext, 75.0f));

                status = MaxAdapter.InitializationStatus.INITIALIZED_SUCCESS;
            } catch (Exception e) {
                e.printStackTrace();
                status = MaxAdapter.InitializationStatus.INITIALIZED_FAILURE;
            }

            // The listener is called exactly once per initialize call, with the stored status and
            // a null message, whether init succeeded, failed or had already run.
            onCompletionListener.onCompletion(status, null);
        } else {
            onCompletionListener.onCompletion(status, null);
        }
    }

    /**
     * A new ATBannerView is created for every request, replacing the previous one, which is not
     * destroyed here; adFormat is not read. Placement ids of three characters or fewer are
     * rejected with NO_FILL before anything is built.
     */
    @Override
    public void loadAdViewAd(MaxAdapterResponseParameters parameters, MaxAdFormat adFormat, Activity activity, MaxAdViewAdapterListener listener) {
        AdPlacementInfo adPlacementInfo = initCustomParameter(parameters);
        String placementId = adPlacementInfo.placementId;

        if (placementId.length() <= 3) {
            listener.onAdViewAdLoadFailed(MaxAdapterError.NO_FILL);
            return;
        }

        if (localMap == null) {
            localMap = new HashMap<>();
            localMap.put("key_width", activity.getResources().getDisplayMetrics().widthPixels);
            localMap.put("key_height", DimenUtils.dpToPx(activity, 50.0f));
            // The ad_choices_placement value goes to AnyThink as it stands, alongside a 50 dp
            // height and the full screen width in pixels.
            localMap.put("ad_choices_placement", 3);
        }

        mBannerView = new ATBannerView(activity);
        mBannerView.setPlacementId(placementId);
        mBannerView.setLocalExtra(localMap);
        // Banners that carry a native ad are drawn with NativeAdViewBinder at the banner size from
        // SdkManager.
        mBannerView.setNativeAdCustomRender(new ATNativeAdCustomRender() {
            @Override
            public View getMediationViewFromNativeAd(ATNativeAdInfo atNativeAdInfo, ATAdInfo atAdInfo) {
                return NativeAdViewBinder.inflateAdView(activity, atNativeAdInfo, atAdInfo, DimenUtils.dpToPx(activity, SdkManager.bannerWidthDp), DimenUtils.dpToPx(activity, SdkManager.bannerHeightDp));
            }
        });

        if (mBannerView != null) {
            ATAdStatusInfo atAdStatusInfo = mBannerView.checkAdStatus();
            // Readiness also requires that AdapterUtils.adHasExpired does not consider the last
            // banner load time stale.
            boolean isReady = atAdStatusInfo.isReady() && !AdapterUtils.adHasExpired(AdFormat.BANNER, lastLoadedBannerAdTime);
            if (isReady) {
                boolean canShow = checkEcpm(atAdStatusInfo, adPlacementInfo);
                if (!canShow) {
                    // The rejected placement eCPM is recorded as the banner's lost eCPM;
                    // checkLastEcpm reads it for BANNER, though this loader does not call it.
                    lastBannerAdEcpm = adPlacementInfo.ecpm;
                    listener.onAdViewAdLoadFailed(MaxAdapterError.NO_FILL);
                } else {
                    mBannerView.timeUpRefreshView();
                    listener.onAdViewAdLoaded(mBannerView);
                }
            } else if (atAdStatusInfo.isLoading()) {
                // A load already in flight is reported as NO_FILL here, while the interstitial and
                // native loaders report INVALID_LOAD_STATE.
                listener.onAdViewAdLoadFailed(MaxAdapterError.NO_FILL);
            } else {
                // Each new load gets a listener that captures this request's placement info, so
                // the eCPM check after loading uses the current floor.
                mBannerView.setBannerAdListener(new AdViewListener(listener, adPlacementInfo));
                mBannerView.loadAd();
            }
        } else {
            listener.onAdViewAdLoadFailed(MaxAdapterError.BAD_REQUEST);
        }
    }

    @Override
    public void loadInterstitialAd(MaxAdapterResponseParameters parameters, Activity activity, MaxInterstitialAdapterListener listener) {
        AdPlacementInfo adPlacementInfo = initCustomParameter(parameters);

        String placementId = adPlacementInfo.placementId;
        if (placementId.length() <= 3) {
            listener.onInterstitialAdLoadFailed(MaxAdapterError.NO_FILL);
            return;
        }

        // The interstitial object is created once with the first placement id; later calls reuse
        // it even if MAX sends a different id.
        if (mInterstitialAd == null) {
            mInterstitialAd = new ATInterstitial(activity, placementId);
        }

        ATAdStatusInfo atAdStatusInfo = mInterstitialAd.checkAdStatus();
        // The custom render is reset on every call so it inflates into the current activity,
        // choosing the layout by orientation.
        mInterstitialAd.setNativeAdCustomRender(new ATNativeAdCustomRender() {
            @Override
            public View getMediationViewFromNativeAd(ATNativeAdInfo atNativeAdInfo, ATAdInfo atAdInfo) {
                return NativeAdViewBinder.inflateAdViewForOrientation(activity, atNativeAdInfo, atAdInfo);
            }
        });

        // checkLastEcpm runs before readiness is known, so its counter advances even when nothing
        // is cached.
        boolean lastEcpmHasLosed = checkLastEcpm(adPlacementInfo, AdFormat.INTERSTITIAL);
        boolean isReady = mInterstitialAd.isAdReady() && !lastEcpmHasLosed;
        if (isReady) {
            // A ready ad older than TOPON_AD_VALID_TIME is reloaded instead of reported; the new
            // listener then checks eCPM on the fresh ad.
            boolean cacheIsValid = checkCacheAdValidTime(lastLoadedInterstitialAdTime, AdapterUtils.TOPON_AD_VALID_TIME);
            if (!cacheIsValid) {
                mInterstitialAd.setAdListener(new InterstitialAdListener(listener, adPlacementInfo));
                mInterstitialAd.load();
            } else {
                boolean canShow = checkEcpm(atAdStatusInfo, adPlacementInfo);
                if (!canShow) {
                    lastInterAdEcpm = adPlacementInfo.ecpm;
                    listener.onInterstitialAdLoadFailed(MaxAdapterError.NO_FILL);
                } else {
                    listener.onInterstitialAdLoaded();
                }
            }
        } else if (atAdStatusInfo.isLoading()) {
            listener.onInterstitialAdLoadFailed(MaxAdapterError.INVALID_LOAD_STATE);
        } else {
            mInterstitialAd.setAdListener(new InterstitialAdListener(listener, adPlacementInfo));
            mInterstitialAd.load();
        }
    }

    /**
     * Main-looper handler shared by the click-lock timers; hideNativeInterView and onDestroy clear
     * it entirely.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void loadNativeAd(MaxAdapterResponseParameters parameters, Activity activity, MaxNativeAdAdapterListener listener) {
        AdPlacementInfo adPlacementInfo = initCustomParameter(parameters);
        String placementId = adPlacementInfo.placementId;
        if (placementId.length() <= 3) {
            listener.onNativeAdLoadFailed(MaxAdapterError.NO_FILL);
            return;
        }
        // The listener goes into the ATNative constructor only on first creation; later calls
        // reach AnyThink through setAdListener in the request branch.
        NativeAdListener nativeListener = new NativeAdListener(listener, adPlacementInfo, activity);
        if (mAtNative == null) {
            mAtNative = new ATNative(activity, placementId, nativeListener);
        }

        ATAdStatusInfo atAdStatusInfo = mAtNative.checkAdStatus();
        // The && short-circuits, so checkLastEcpm, and its counter, runs only when a native ad is
        // already cached.
        boolean isReady = atAdStatusInfo.isReady() && !checkLastEcpm(adPlacementInfo, AdFormat.NATIVE);
        if (isReady) {
            boolean canShow = checkEcpm(atAdStatusInfo, adPlacementInfo);
            if (!canShow) {
                lastNativeAdEcpm = adPlacementInfo.ecpm;
                listener.onNativeAdLoadFailed(MaxAdapterError.NO_FILL);
            } else {
                // Loading reports a null MaxNativeAd; renderNativeAd builds the real one from
                // mAtNative afterwards.
                listener.onNativeAdLoaded(null, null);
            }
        } else if (atAdStatusInfo.isLoading()) {
            listener.onNativeAdLoadFailed(MaxAdapterError.INVALID_LOAD_STATE);
        } else {
            mAtNative.setAdListener(nativeListener);
            // Plain native requests send the native interstitial size map, not a native-specific
            // one.
            mAtNative.setLocalExtra(toponNativeInterLocalMap);
            mAtNative.makeAdRequest();
        }
    }

    /**
     * Same flow as loadNativeAd with its own ATNative and interstitial callbacks; the ad is later
     * shown by showNativeInterstitialAd, which renders it in a full-screen container.
     */
    public void loadNativeInterstitialAd(MaxAdapterResponseParameters parameters, Activity activity, MaxInterstitialAdapterListener listener) {
        AdPlacementInfo adPlacementInfo = initCustomParameter(parameters);
        String placementId = adPlacementInfo.placementId;
        if (placementId.length() <= 3) {
            listener.onInterstitialAdLoadFailed(MaxAdapterError.NO_FILL);
            return;
        }
        CustomNativeInterAdListener nativeListener = new CustomNativeInterAdListener(listener, adPlacementInfo, activity);
        if (mAtNativeInterstitial == null) {
            mAtNativeInterstitial = new ATNative(activity, placementId, nativeListener);
        }

        ATAdStatusInfo atAdStatusInfo = mAtNativeInterstitial.checkAdStatus();
        // Computed unconditionally, so the native interstitial counter advances even when nothing
        // is cached.
        boolean lastEcpmHasLosed = checkLastEcpm(adPlacementInfo, AdFormat.NATIVE_INTERSTITIAL);
        boolean isReady = atAdStatusInfo.isReady() && !lastEcpmHasLosed;
        if (isReady) {
            boolean canShow = checkEcpm(atAdStatusInfo, adPlacementInfo);
            if (!canShow) {
                lastNativeInterAdEcpm = adPlacementInfo.ecpm;
                listener.onInterstitialAdLoadFailed(MaxAdapterError.NO_FILL);
            } else {
                listener.onInterstitialAdLoaded();
            }
        } else if (atAdStatusInfo.isLoading()) {
            listener.onInterstitialAdLoadFailed(MaxAdapterError.INVALID_LOAD_STATE);
        } else {
            mAtNativeInterstitial.setAdListener(nativeListener);
            mAtNativeInterstitial.setLocalExtra(toponNativeInterLocalMap);
            mAtNativeInterstitial.makeAdRequest();
        }
    }

    /**
     * Native ads shown as banners. The flow mirrors loadNativeInterstitialAd, with its own ATNative,
     * the native-banner size and banner callbacks; the view comes from getNativeBannerAdView.
     */
    public void loadNativeBannerAd(MaxAdapterResponseParameters parameters, MaxAdFormat adFormat, Activity activity, MaxAdViewAdapterListener listener) {
        AdPlacementInfo adPlacementInfo = initCustomParameter(parameters);
        String placementId = adPlacementInfo.placementId;
        if (placementId.length() <= 3) {
            listener.onAdViewAdLoadFailed(MaxAdapterError.NO_FILL);
            return;
        }
        CustomNativeBannerAdListener nativeListener = new CustomNativeBannerAdListener(listener, adPlacementInfo, activity);
        if (mAtNativeBanner == null) {
            mAtNativeBanner = new ATNative(activity, placementId, nativeListener);
        }

        ATAdStatusInfo atAdStatusInfo = mAtNativeBanner.checkAdStatus();
        // Native banners skip both checkLastEcpm and any expiry check; a cached ready ad only has
        // to pass checkEcpm.
        if (atAdStatusInfo.isReady()) {
            boolean canShow = checkEcpm(atAdStatusInfo, adPlacementInfo);
            if (!canShow) {
                lastNativeBannerAdEcpm = adPlacementInfo.ecpm;
                listener.onAdViewAdLoadFailed(MaxAdapterError.NO_FILL);
            } else {
                listener.onAdViewAdLoaded(null);
            }
        } else if (atAdStatusInfo.isLoading()) {
            listener.onAdViewAdLoadFailed(MaxAdapterError.INVALID_LOAD_STATE);
        } else {
            mAtNativeBanner.setAdListener(nativeListener);
            mAtNativeBanner.setLocalExtra(toponNativeBannerLocalMap);
            mAtNativeBanner.makeAdRequest();
        }
    }

    @Override
    public void loadRewardedAd(MaxAdapterResponseParameters parameters, Activity activityContext, MaxRewardedAdapterListener listener) {
        AdPlacementInfo adPlacementInfo = initCustomParameter(parameters);
        String placementId = adPlacementInfo.placementId;
        if (placementId.length() <= 3) {
            listener.onRewardedAdLoadFailed(MaxAdapterError.NO_FILL);
            return;
        }
        // The rewarded object is created once with the first placement id and reused for later
        // ids.
        if (mRewardVideoAd == null) {
            mRewardVideoAd = new ATRewardVideoAd(activityContext, placementId);
        }

        ATAdStatusInfo atAdStatusInfo = mRewardVideoAd.checkAdStatus();
        // As with plain native, the short-circuit means the lost-eCPM counter moves only when an
        // ad is already ready.
        boolean isReady = mRewardVideoAd.isAdReady() && !checkLastEcpm(adPlacementInfo, AdFormat.REWARD_VIDEO);
        if (isReady) {
            boolean canShow = checkEcpm(atAdStatusInfo, adPlacementInfo);
            if (!canShow) {
                lastRewardVideoAdEcpm = adPlacementInfo.ecpm;
                listener.onRewardedAdLoadFailed(MaxAdapterError.NO_FILL);
            } else {
                listener.onRewardedAdLoaded();
            }
        } else if (atAdStatusInfo.isLoading()) {
            // A load in flight is reported as NO_FILL, so MAX treats it as no fill rather than a
            // bad state.
            listener.onRewardedAdLoadFailed(MaxAdapterError.NO_FILL);
        } else {
            mRewardVideoAd.setAdListener(new RewardedAdListener(listener, adPlacementInfo));
            mRewardVideoAd.load();
        }
    }

    /**
     * Takes the next ad out of mAtNative into mNativeAd, which TopOnNativeAd and onDestroy later
     * use. With none available it reports NO_FILL with mediated code 1 and a message naming the
     * null result.
     */
    public void renderNativeAd(MaxNativeAdAdapterListener listener) {
        mNativeAd = mAtNative.getNativeAd();
        if (mNativeAd == null) {
            MaxErrorImpl noFill = MaxAdapterError.NO_FILL;

            if (listener != null) {
                listener.onNativeAdLoadFailed(new MaxAdapterError(noFill.getErrorCode(), noFill.getErrorMessage(), 1, "getNativeAd = null"));
            }

            return;
        }

        mNativeAd.setNativeEventListener(new ATNativeEventListener() {
            @Override
            public void onAdImpressed(ATNativeAdView atNativeAdView, ATAdInfo atAdInfo) {
                // Only the first impression for a show id is reported to MAX; repeats are logged
                // through SdkManager and otherwise ignored.
                if (!nativeDisplayCache.containsKey(atAdInfo.getShowId())) {
                    nativeDisplayCache.put(atAdInfo.getShowId(), true);
                    if (listener != null) {
                        listener.onNativeAdDisplayed(null);
                    }
                } else {
                    SdkManager.logEvent("Topon原生广告重复展示-" + atAdInfo.getShowId());
                }
            }

            @Override
            public void onAdClicked(ATNativeAdView atNativeAdView, ATAdInfo atAdInfo) {
                if (listener != null) {
                    listener.onNativeAdClicked(null);
                }
            }

            @Override
            public void onAdVideoStart(ATNativeAdView atNativeAdView) {
            }

            @Override
            public void onAdVideoProgress(ATNativeAdView atNativeAdView, int i) {
            }

            @Override
            public void onAdVideoEnd(ATNativeAdView atNativeAdView) {
            }
        });

        final ATNativeMaterial adMaterial = mNativeAd.getAdMaterial();

        final View mainImageView = adMaterial.getAdMediaView();
        // The builder starts on the calling thread with the text fields and media view, which may
        // be null; the background task below fills in the rest.
        final MaxNativeAd.Builder builder = new MaxNativeAd.Builder().setAdFormat(MaxAdFormat.NATIVE).setTitle(adMaterial.getTitle()).setBody(adMaterial.getDescriptionText()).setCallToAction(adMaterial.getCallToActionText()).setMediaView(mainImageView);

        final String iconUrl = adMaterial.getIconImageUrl();
        final String mainImageUrl = adMaterial.getMainImageUrl();
        // Image fetching runs on MAX's caching executor so the icon download with its timeout
        // never blocks the caller's thread.
        getCachingExecutorService().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    MaxNativeAd.MaxNativeAdImage icon = null;
                    if (!TextUtils.isEmpty(iconUrl)) {
                        Future<Drawable> iconFuture = createDrawableFuture(iconUrl, getApplicationContext().getResources());
                        // Waits up to 5 seconds; a timeout or any other throwable skips setIcon,
                        // leaving the ad without an icon, and the build still goes on.
                        Drawable iconDrawable = iconFuture.get(5L, TimeUnit.SECONDS);
                        if (iconDrawable != null) {
                            icon = new MaxNativeAd.MaxNativeAdImage(iconDrawable);
                        }
                    }
                    builder.setIcon(icon);
                } catch (Throwable ignored) {
                }

                // The main-image URL is used only when the network supplied no media view.
                if (mainImageView == null && !TextUtils.isEmpty(mainImageUrl)) {
                    ATNativeImageView mainImage = new ATNativeImageView(getApplicationContext());
                    mainImage.setImage(mainImageUrl);
                    builder.setMediaView(mainImage);
                }

                // Options view preference: network logo view, then the logo bitmap in a plain
                // ImageView, then the AdChoices icon URL; with none of these no options view is
                // set.
                View adLogoView = adMaterial.getAdLogoView();
                if (adLogoView != null) {
                    builder.setOptionsView(adLogoView);
                } else {
                    Bitmap adLogo = adMaterial.getAdLogo();
                    if (adLogo != null) {
                        ImageView adLogoImageView = new ImageView(getApplicationContext());
                        adLogoImageView.setImageBitmap(adLogo);
                        builder.setOptionsView(adLogoImageView);
                    } else {
                        String adChoicesUrl = adMaterial.getAdChoiceIconUrl();
                        if (!TextUtils.isEmpty(adChoicesUrl)) {
                            ATNativeImageView adLogoImageView = new ATNativeImageView(getApplicationContext());
                            adLogoImageView.setImage(adChoicesUrl);
                            builder.setOptionsView(adLogoImageView);
                        }
                    }
                }

                final int mainImageWidth = adMaterial.getMainImageWidth();
                final int mainImageHeight = adMaterial.getMainImageHeight();
                // The aspect ratio is set only for positive sizes; a 1200 x 628 image gives about
                // 1.91.
                if (mainImageWidth > 0 && mainImageHeight > 0) {
                    builder.setMediaContentAspectRatio(mainImageWidth / (float) mainImageHeight);
                }

                // The MaxNativeAd is built and reported on the UI thread after all builder fields
                // are set.
                AppLovinSdkUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MaxNativeAd nativeAd = new TopOnNativeAd(builder, adMaterial);
                        if (listener != null) {
                            listener.onNativeAdLoaded(nativeAd, null);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void showInterstitialAd(MaxAdapterResponseParameters parameters, Activity activityContext, MaxInterstitialAdapterListener listener) {
        // The parameters are parsed only to give the show listener its placement info; swapping
        // listeners means display, click and close events go to the show-time MAX listener.
        AdPlacementInfo adPlacementInfo = initCustomParameter(parameters);
        if (mInterstitialAd != null && mInterstitialAd.isAdReady()) {
            mInterstitialAd.setAdListener(new InterstitialAdListener(listener, adPlacementInfo));
            mInterstitialAd.show(activityContext);
        } else {
            listener.onInterstitialAdDisplayFailed(MaxAdapterError.AD_DISPLAY_FAILED);
        }
    }

    public void showNativeInterAd(Activity activity, ATNative atNative, MaxInterstitialAdapterListener listener) {
        // All view work runs on the UI thread, because this method adds views to the activity.
        AppLovinSdkUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The full-screen container is added to the activity content once per activity and
                // reused while shows come from that activity.
                if (nativeInsertAdContainer == null || nativeInsertAdContainer.getContext() != activity) {
                    nativeInsertAdContainer = new RelativeLayout(activity);
                    ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    activity.addContentView(nativeInsertAdContainer, lp);
                }

                // The AnyThink ad view is reused within the same activity and rebuilt when shows
                // come from a different one.
                if (atNativeInterAdView == null || atNativeInterAdView.getContext() != activity) {
                    atNativeInterAdView = new ATNativeAdView(activity);
                }

                // getNativeAd takes the cached ad out of the ATNative, so a later show needs a new
                // load.
                NativeAd curAd = atNative.getNativeAd();

                if (curAd == null) {
                    nativeInsertAdContainer.setVisibility(View.INVISIBLE);
                    listener.onInterstitialAdDisplayFailed(MaxAdapterError.INVALID_LOAD_STATE);
                    return;
                }

                atNativeInterAdView.setVisibility(View.VISIBLE);
                nativeInsertAdContainer.setVisibility(View.VISIBLE);

                // The previously shown native interstitial is destroyed before the new one
                // replaces it, so only one is held at a time.
                if (mNativeInterAd != null) {
                    mNativeInterAd.destory();
                }
                mNativeInterAd = curAd;
                if (atNativeInterAdView != null) {
                    // The ad view is detached from any old parent before being added full size on
                    // a white background, since a view can have only one parent.
                    nativeInsertAdContainer.removeAllViews();
                    if (atNativeInterAdView.getParent() != null) {
                        ((ViewGroup) atNativeInterAdView.getParent()).removeView(atNativeInterAdView);
                    }
                    atNativeInterAdView.setBackgroundColor(Color.WHITE);
                    nativeInsertAdContainer.addView(atNativeInterAdView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }

                // Portrait and landscape use different self-render layouts, chosen by the
                // activity's current orientation.
                int layoutId = LayoutIds.nativeInterstitial;
                if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    layoutId = LayoutIds.nativeInterstitialLandscape;
                }
                final View selfRenderView = LayoutInflater.from(activity).inflate(layoutId, null);

                // Impressions first apply the click-range rules, then report displayed once per
                // show id; a repeated show id is reported to MAX as a display failure.
                curAd.setNativeEventListener(new ATNativeEventExListener() {
                    @Override
                    public void onAdImpressed(ATNativeAdView atNativeAdView, ATAdInfo atAdInfo) {
                        updateClickRange(mNativeInterAd, selfRenderView);
                        if (!nativeDisplayCache.containsKey(atAdInfo.getShowId())) {
                            nativeDisplayCache.put(atAdInfo.getShowId(), true);
                            if (listener != null) {
                                listener.onInterstitialAdDisplayed();
                            }
                        } else {
                            SdkManager.logEvent("Topon原生插屏广告重复展示-" + atAdInfo.getShowId());
                            if (listener != null) {
                                listener.onInterstitialAdDisplayFailed(MaxAdapterError.AD_DISPLAY_FAILED);
                            }
                        }
                    }

                    @Override
                    public void onAdClicked(ATNativeAdView atNativeAdView, ATAdInfo atAdInfo) {
                        // A click reports both clicked and hidden to MAX but leaves the container
                        // on screen.
                        listener.onInterstitialAdClicked();
                        listener.onInterstitialAdHidden();
                    }

                    @Override
                    public void onAdVideoStart(ATNativeAdView atNativeAdView) {

                    }

                    @Override
                    public void onAdVideoProgress(ATNativeAdView atNativeAdView, int i) {

                    }

                    @Override
                    public void onAdVideoEnd(ATNativeAdView atNativeAdView) {
                    }

                    @Override
                    public void onDeeplinkCallback(ATNativeAdView atNativeAdView, ATAdInfo atAdInfo, boolean b) {
                    }
                });

                // The network's close button removes the AnyThink view, reports hidden and hides
                // the container, clearing pending mask timers.
                curAd.setDislikeCallbackListener(new ATNativeDislikeListener() {
                    @Override
                    public void onAdCloseButtonClick(ATNativeAdView atNativeAdView, ATAdInfo atAdInfo) {

                        if (atNativeAdView.getParent() != null) {
                            ((ViewGroup) atNativeAdView.getParent()).removeView(atNativeAdView);
                            atNativeAdView.removeAllViews();
                        }

                        listener.onInterstitialAdHidden();
                        hideNativeInterView();
                    }
                });
                try {
                    atNativeInterAdView.setVisibility(View.VISIBLE);
                    // Order matters: the views are bound first, then the close handler is set,
                    // then renderAdContainer places selfRenderView inside the AnyThink view before
                    // prepare registers the views for clicks.
                    ATNativePrepareInfo nativePrepareInfo = bindNativeSelfRender(activity, selfRenderView, mNativeInterAd);
                    selfRenderView.findViewById(ViewIds.closeView).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            listener.onInterstitialAdHidden();
                            hideNativeInterView();
                        }
                    });

                    mNativeInterAd.renderAdContainer(atNativeInterAdView, selfRenderView);
                    mNativeInterAd.prepare(atNativeInterAdView, nativePrepareInfo);
                } catch (Exception e) {
                    // A bind or render failure only prints a stack trace; MAX then gets no display
                    // or display-failed callback for this show.
                    e.printStackTrace();
                }
            }
        });
    }

    public void showNativeInterstitialAd(MaxAdapterResponseParameters parameters, Activity activityContext, MaxInterstitialAdapterListener listener) {
        // Shows only when the native interstitial object reports a ready ad; otherwise MAX gets
        // AD_DISPLAY_FAILED at once.
        boolean canShow = mAtNativeInterstitial != null && mAtNativeInterstitial.checkAdStatus().isReady();
        if (canShow) {
            showNativeInterAd(activityContext, mAtNativeInterstitial, listener);
        } else {
            listener.onInterstitialAdDisplayFailed(MaxAdapterError.AD_DISPLAY_FAILED);
        }
    }

    @Override
    public void showRewardedAd(MaxAdapterResponseParameters parameters, Activity activityContext, MaxRewardedAdapterListener listener) {
        AdPlacementInfo adPlacementInfo = initCustomParameter(parameters);
        // Like showInterstitialAd, it swaps in a listener bound to the show-time MAX listener
        // before showing.
        if (mRewardVideoAd != null && mRewardVideoAd.isAdReady()) {
            mRewardVideoAd.setAdListener(new RewardedAdListener(listener, adPlacementInfo));
            mRewardVideoAd.show(activityContext);
        } else {
            listener.onRewardedAdDisplayFailed(MaxAdapterError.AD_DISPLAY_FAILED);
        }
    }

    private void printLogs(AdFormat adFormat, String placementId) {
    }

    /**
     * Releases the banner, the native ads and the pending callbacks on mainHandler.
     */
    @Override
    public void onDestroy() {
        // Pending mask timers are cleared first, then the banner and both held native ads are
        // released.
        mainHandler.removeCallbacksAndMessages(null);
        if (mBannerView != null) mBannerView.destroy();
        if (mNativeAd != null) mNativeAd.destory();
        if (mNativeInterAd != null) mNativeInterAd.destory();
    }

    /**
     * Relays AnyThink banner events to one MAX ad view listener and applies the eCPM check when a
     * load finishes.
     */
    private class AdViewListener implements ATBannerListener {
        final MaxAdViewAdapterListener listener;
        private final AdPlacementInfo toponCustomParameter;

        AdViewListener(MaxAdViewAdapterListener listener, AdPlacementInfo toponCustomParameter) {
            this.listener = listener;
            this.toponCustomParameter = toponCustomParameter;
        }

        @Override
        public void onBannerFailed(AdError adError) {
            // Every AnyThink load failure becomes a plain NO_FILL; the AnyThink error details are
            // not passed on.
            listener.onAdViewAdLoadFailed(MaxAdapterError.NO_FILL);
        }

        @Override
        public void onBannerClicked(ATAdInfo atAdInfo) {
            listener.onAdViewAdClicked();
        }

        @Override
        public void onBannerShow(ATAdInfo atAdInfo) {
            SdkManager.logEvent("Topon-Banner-展示成功");
            listener.onAdViewAdDisplayed();
        }

        @Override
        public void onBannerClose(ATAdInfo atAdInfo) {
            // On close the banner view is detached from its parent and MAX is told the ad view
            // collapsed.
            SdkManager.logEvent(StringRes.get(EmptyStrings.BANNER_CLOSE_MESSAGE));
            if (mBannerView != null && mBannerView.getParent() != null) {
                ((ViewGroup) mBannerView.getParent()).removeView(mBannerView);
            }
            listener.onAdViewAdCollapsed();
        }

        @Override
        public void onBannerAutoRefreshed(ATAdInfo atAdInfo) {
            // Each successful auto refresh is reported as a new display to MAX; failed refreshes
            // are only logged.
            SdkManager.logEvent("Topon-Banne-自动刷新成功");
            listener.onAdViewAdDisplayed();
        }

        @Override
        public void onBannerAutoRefreshFail(AdError adError) {
            SdkManager.logEvent("Topon-Banne-自动刷新失败");
        }

        @Override
        public void onBannerLoaded() {
            // The load time is stamped before the eCPM check, so adHasExpired measures from this
            // load even if the ad is then rejected.
            TpAdapter.lastLoadedBannerAdTime = System.currentTimeMillis();

            ATAdStatusInfo atAdStatusInfo = mBannerView.checkAdStatus();
            boolean isReady = atAdStatusInfo.isReady() && checkEcpm(atAdStatusInfo, toponCustomParameter);
            if (isReady) {
                listener.onAdViewAdLoaded(mBannerView);
            } else {
                lastBannerAdEcpm = toponCustomParameter.ecpm;
                // A rejected fresh banner records its placement eCPM as the banner's lost eCPM and
                // reports NO_FILL.
                listener.onAdViewAdLoadFailed(MaxAdapterError.NO_FILL);
            }
        }
    }

    private class InterstitialAdListener implements ATInterstitialListener {
        private final MaxInterstitialAdapterListener listener;
        private final AdPlacementInfo toponCustomParameter;

        private InterstitialAdListener(MaxInterstitialAdapterListener listener, AdPlacementInfo toponCustomParameter) {
            this.listener = listener;
            this.toponCustomParameter = toponCustomParameter;
        }

        @Override
        public void onInterstitialAdLoaded() {
            // The load time feeds checkCacheAdValidTime in later loadInterstitialAd calls; it is
            // stamped even when the eCPM check rejects the ad.
            TpAdapter.lastLoadedInterstitialAdTime = System.currentTimeMillis();
            ATAdStatusInfo atAdStatusInfo = mInterstitialAd.checkAdStatus();
            boolean isReady = atAdStatusInfo.isReady() && checkEcpm(atAdStatusInfo, toponCustomParameter);
            if (isReady) {
                listener.onInterstitialAdLoaded();
            } else {
                lastInterAdEcpm = toponCustomParameter.ecpm;
                listener.onInterstitialAdLoadFailed(MaxAdapterError.NO_FILL);
            }
        }

        @Override
        public void onInterstitialAdLoadFail(AdError adError) {
            // All AnyThink load errors map to NO_FILL.
            listener.onInterstitialAdLoadFailed(MaxAdapterError.NO_FILL);
        }

        @Override
        public void onInterstitialAdClicked(ATAdInfo atAdInfo) {
            listener.onInterstitialAdClicked();
        }

        @Override
        public void onInterstitialAdShow(ATAdInfo atAdInfo) {
            listener.onInterstitialAdDisplayed();
        }

        @Override
        public void onInterstitialAdClose(ATAdInfo atAdInfo) {
            listener.onInterstitialAdHidden();
        }

        @Override
        public void onInterstitialAdVideoStart(ATAdInfo atAdInfo) {
        }

        @Override
        public void onInterstitialAdVideoEnd(ATAdInfo atAdInfo) {
        }

        @Override
        public void onInterstitialAdVideoError(AdError adError) {
        }
    }

    /**
     * Relays rewarded video events; play start counts as displayed, and the reward comes from the
     * adapter base's configured reward.
     */
    private class RewardedAdListener implements ATRewardVideoListener {
        private final MaxRewardedAdapterListener listener;
        private final AdPlacementInfo toponCustomParameter;
        private boolean hasGrantedReward;

        private RewardedAdListener(MaxRewardedAdapterListener listener, AdPlacementInfo toponCustomParameter) {
            this.listener = listener;
            this.toponCustomParameter = toponCustomParameter;
        }

        @Override
        public void onRewardedVideoAdLoaded() {
            ATAdStatusInfo atAdStatusInfo = mRewardVideoAd.checkAdStatus();
            // The load time is stamped after the status read but before the eCPM check, so it is
            // set whether or not the ad is accepted.
            TpAdapter.lastLoadedRewardAdTime = System.currentTimeMillis();
            boolean isReady = atAdStatusInfo.isReady() && checkEcpm(atAdStatusInfo, toponCustomParameter);
            if (isReady) {
                listener.onRewardedAdLoaded();
            } else {
                lastRewardVideoAdEcpm = toponCustomParameter.ecpm;
                listener.onRewardedAdLoadFailed(MaxAdapterError.NO_FILL);
            }
        }

        @Override
        public void onRewardedVideoAdFailed(AdError adError) {
            listener.onRewardedAdLoadFailed(MaxAdapterError.NO_FILL);
        }

        @Override
        public void onRewardedVideoAdPlayStart(ATAdInfo atAdInfo) {
            listener.onRewardedAdDisplayed();
        }

        @Override
        public void onRewardedVideoAdPlayEnd(ATAdInfo atAdInfo) {
        }

        @Override
        public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo atAdInfo) {
            // A playback failure after show maps to AD_DISPLAY_FAILED.
            listener.onRewardedAdDisplayFailed(MaxAdapterError.AD_DISPLAY_FAILED);
        }

        @Override
        public void onRewardedVideoAdClosed(ATAdInfo atAdInfo) {
            listener.onRewardedAdHidden();
        }

        @Override
        public void onRewardedVideoAdPlayClicked(ATAdInfo atAdInfo) {
            listener.onRewardedAdClicked();
        }

        @Override
        public void onReward(ATAdInfo atAdInfo) {
            // getReward comes from MediationAdapterBase, so the amount is MAX's configured reward,
            // not anything AnyThink reports.
            MaxReward reward = TpAdapter.this.getReward();
            listener.onUserRewarded(reward);
        }
    }

    /**
     * Load callbacks for plain native requests; on success it reports a null ad, leaving
     * renderNativeAd to build the MAX ad.
     */
    private class NativeAdListener implements ATNativeNetworkListener {
        final MaxNativeAdAdapterListener listener;
        private final AdPlacementInfo customAdapterParameter;
        private Context mContext;

        NativeAdListener(MaxNativeAdAdapterListener listener, AdPlacementInfo customAdapterParameter, Context context) {
            this.listener = listener;
            this.customAdapterParameter = customAdapterParameter;
            this.mContext = context;
        }

        @Override
        public void onNativeAdLoaded() {
            // The ready status is checked again after the callback, and a mismatch is reported as
            // INVALID_LOAD_STATE.
            if (!mAtNative.checkAdStatus().isReady()) {
                listener.onNativeAdLoadFailed(MaxAdapterError.INVALID_LOAD_STATE);
                return;
            }

            boolean canShow = checkEcpm(mAtNative.checkAdStatus(), customAdapterParameter);
            if (!canShow) {
                lastNativeAdEcpm = customAdapterParameter.ecpm;
                listener.onNativeAdLoadFailed(MaxAdapterError.NO_FILL);
            } else {
                listener.onNativeAdLoaded(null, null);
            }
        }

        @Override
        public void onNativeAdLoadFail(AdError adError) {
            // Load failures carry code 204, a message from StringRes, mediated code -1 and
            // AnyThink's full error text.
            MaxAdapterError maxAdapterError = new MaxAdapterError(204, StringRes.get(EmptyStrings.NATIVE_LOAD_FAIL_MESSAGE), -1, adError.getFullErrorInfo());
            listener.onNativeAdLoadFailed(maxAdapterError);
        }
    }

    /**
     * Load callbacks for native banners; on success it reports a null view, and the view is later
     * taken from getNativeBannerAdView.
     */
    private class CustomNativeBannerAdListener implements ATNativeNetworkListener {
        final MaxAdViewAdapterListener listener;
        private final AdPlacementInfo toponCustomParameter;
        private Context mContext;

        CustomNativeBannerAdListener(MaxAdViewAdapterListener listener, AdPlacementInfo toponCustomParameter, Context context) {
            this.listener = listener;
            this.toponCustomParameter = toponCustomParameter;
            this.mContext = context;
        }

        @Override
        public void onNativeAdLoadFail(AdError adError) {
            listener.onAdViewAdLoadFailed(MaxAdapterError.NO_FILL);
        }

        @Override
        public void onNativeAdLoaded() {
            boolean isReady = mAtNativeBanner.checkAdStatus().isReady();
            if (!isReady) {
                listener.onAdViewAdLoadFailed(MaxAdapterError.INVALID_LOAD_STATE);
                return;
            }

            boolean canShow = checkEcpm(mAtNativeBanner.checkAdStatus(), toponCustomParameter);
            if (!canShow) {
                // A native banner rejected here reports NO_FILL without recording a lost eCPM.
                listener.onAdViewAdLoadFailed(MaxAdapterError.NO_FILL);
                return;
            }

            listener.onAdViewAdLoaded(null);
        }
    }

    /**
     * Load callbacks for native interstitials; a rejected ad records its placement eCPM as the
     * native interstitial's lost eCPM.
     */
    private class CustomNativeInterAdListener implements ATNativeNetworkListener {
        final MaxInterstitialAdapterListener listener;
        private final AdPlacementInfo toponCustomParameter;
        private Context mContext;

        CustomNativeInterAdListener(MaxInterstitialAdapterListener listener, AdPlacementInfo toponCustomParameter, Context context) {
            this.listener = listener;
            this.toponCustomParameter = toponCustomParameter;
            this.mContext = context;
        }

        @Override
        public void onNativeAdLoadFail(AdError adError) {
            listener.onInterstitialAdLoadFailed(MaxAdapterError.NO_FILL);
        }

        @Override
        public void onNativeAdLoaded() {
            boolean isReady = mAtNativeInterstitial.checkAdStatus().isReady();
            if (!isReady) {
                listener.onInterstitialAdLoadFailed(MaxAdapterError.INVALID_LOAD_STATE);
                return;
            }

            boolean canShow = checkEcpm(mAtNativeInterstitial.checkAdStatus(), toponCustomParameter);
            if (!canShow) {
                lastNativeInterAdEcpm = toponCustomParameter.ecpm;
                listener.onInterstitialAdLoadFailed(MaxAdapterError.NO_FILL);
                return;
            }

            listener.onInterstitialAdLoaded();
        }
    }

    /**
     * MAX native ad built by renderNativeAd; it keeps the material for the ad-from and warning
     * texts, while click registration uses the adapter's current mNativeAd.
     */
    private class TopOnNativeAd extends MaxNativeAd {
        ATNativeMaterial adMaterial;

        public TopOnNativeAd(Builder builder, ATNativeMaterial adMaterial) {
            super(builder);
            this.adMaterial = adMaterial;
        }

        @Override
        public boolean prepareForInteraction(List<View> clickableViews, ViewGroup container) {
            // Registration needs the adapter's mNativeAd from the last renderNativeAd; without it
            // the call logs and returns false.
            if (mNativeAd == null) {
                TpAdapter.this.e("Failed to register native ad views: native ad is null.");
                return false;
            }

            // Only MaxNativeAdView containers are wired up; any other container returns true
            // without registering views.
            if (container instanceof MaxNativeAdView) {

                MaxNativeAdView maxNativeAdView = (MaxNativeAdView) container;
                ATNativeAdView atNativeAdView = new ATNativeAdView(maxNativeAdView.getContext());

                final View mainView = maxNativeAdView.getMainView();

                // The MAX main view is swapped for an AnyThink ad view, and renderAdContainer then
                // puts the main view inside it; a throwable there is rethrown unchecked.
                maxNativeAdView.removeView(mainView);
                maxNativeAdView.addView(atNativeAdView);

                try {
                    mNativeAd.renderAdContainer(atNativeAdView, mainView);
                } catch (Throwable th) {
                    throw new RuntimeException(th);
                }

                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                // Ad-from (8 sp) and warning labels are created only when the material has text
                // and are added to the bottom of the main view only if it is a ViewGroup.
                String adFrom = adMaterial.getAdFrom();
                TextView spFrom = null;
                if (!TextUtils.isEmpty(adFrom)) {
                    spFrom = new TextView(maxNativeAdView.getContext());

                    spFrom.setText(adFrom);
                    spFrom.setTextSize(8);
                    if (mainView instanceof ViewGroup) {
                        ((ViewGroup) mainView).addView(spFrom, lp);
                    }
                }

                String adWarning = adMaterial.getWarning();
                TextView spWarning = null;
                if (!TextUtils.isEmpty(adWarning)) {
                    spWarning = new TextView(maxNativeAdView.getContext());

                    spWarning.setText(adWarning);
                    if (mainView instanceof ViewGroup) {
                        ((ViewGroup) mainView).addView(spWarning, lp);
                    }
                }

                // The prepare info maps MAX's template views to AnyThink roles; a null click list
                // keeps AnyThink's own click handling.
                ATNativePrepareInfo nativePrepareInfo = new ATNativePrepareInfo();
                nativePrepareInfo.setTitleView(maxNativeAdView.getTitleTextView());
                nativePrepareInfo.setDescView(maxNativeAdView.getBodyTextView());
                nativePrepareInfo.setCtaView(maxNativeAdView.getCallToActionButton());
                nativePrepareInfo.setAdLogoView(maxNativeAdView.getOptionsContentViewGroup());
                nativePrepareInfo.setParentView(mainView);
                nativePrepareInfo.setMainImageView(maxNativeAdView.getMediaContentViewGroup());
                nativePrepareInfo.setIconView(maxNativeAdView.getIconImageView());

                nativePrepareInfo.setDomainView(maxNativeAdView.getAdvertiserTextView());
                nativePrepareInfo.setAdFromView(spFrom);
                nativePrepareInfo.setWarningView(spWarning);
                if (clickableViews != null) {
                    nativePrepareInfo.setClickViewList(clickableViews);
                }

                mNativeAd.prepare(atNativeAdView, nativePrepareInfo);
            }

            return true;
        }

        @Override
        public void prepareViewForInteraction(MaxNativeAdView maxNativeAdView) {
            // Collects up to five template views that exist (title, advertiser, body, CTA, icon)
            // as click targets, then delegates to prepareForInteraction.
            List<View> clickableViews = new ArrayList<>(5);
            if (maxNativeAdView.getTitleTextView() != null) clickableViews.add(maxNativeAdView.getTitleTextView());

            if (maxNativeAdView.getAdvertiserTextView() != null) {
                clickableViews.add(maxNativeAdView.getAdvertiserTextView());
            }

            if (maxNativeAdView.getBodyTextView() != null) {
                clickableViews.add(maxNativeAdView.getBodyTextView());
            }

            if (maxNativeAdView.getCallToActionButton() != null) {
                clickableViews.add(maxNativeAdView.getCallToActionButton());
            }
            if (maxNativeAdView.getIconImageView() != null) {
                clickableViews.add(maxNativeAdView.getIconImageView());
            }

            prepareForInteraction(clickableViews, maxNativeAdView);
        }
    }

    /**
     * MAX native ad wrapping its own AnyThink ad, built by CustomNativeAdInfo; unlike
     * TopOnNativeAd it registers the ad it holds rather than the adapter's mNativeAd.
     */
    private class MaxCustomNativeAd extends MaxNativeAd {
        NativeAd nativeAd;
        Context mContext;

        public MaxCustomNativeAd(Builder builder, NativeAd nativeAd, Context context) {
            super(builder);
            this.nativeAd = nativeAd;
            mContext = context;
        }

        @Override
        public void prepareViewForInteraction(MaxNativeAdView maxNativeAdView) {

            ATNativeAdView atNativeAdView = new ATNativeAdView(maxNativeAdView.getContext());

            final View mainView = maxNativeAdView.getMainView();

            maxNativeAdView.removeView(mainView);
            maxNativeAdView.addView(atNativeAdView);
            try {
                nativeAd.renderAdContainer(atNativeAdView, mainView);
            } catch (Throwable th) {
                throw new RuntimeException(th);
            }
            // A view is clickable only when it exists and the matching content is present, e.g.
            // the body view only with non-empty body text; the media group is included when a
            // media view is set.
            List<View> clickableViews = new ArrayList<>(6);
            if (AppLovinSdkUtils.isValidString(getTitle()) && maxNativeAdView.getTitleTextView() != null) {
                clickableViews.add(maxNativeAdView.getTitleTextView());
            }
            if (AppLovinSdkUtils.isValidString(getAdvertiser()) && maxNativeAdView.getAdvertiserTextView() != null) {
                clickableViews.add(maxNativeAdView.getAdvertiserTextView());
            }
            if (AppLovinSdkUtils.isValidString(getBody()) && maxNativeAdView.getBodyTextView() != null) {
                clickableViews.add(maxNativeAdView.getBodyTextView());
            }
            if (AppLovinSdkUtils.isValidString(getCallToAction()) && maxNativeAdView.getCallToActionButton() != null) {
                clickableViews.add(maxNativeAdView.getCallToActionButton());
            }
            if (getIcon() != null && maxNativeAdView.getIconImageView() != null) {
                clickableViews.add(maxNativeAdView.getIconImageView());
            }
            if (getMediaView() != null && maxNativeAdView.getMediaContentViewGroup() != null) {
                clickableViews.add(maxNativeAdView.getMediaContentViewGroup());
            }

            // The prepare info maps the same template roles as TopOnNativeAd but sets no ad-from
            // or warning views.
            ATNativePrepareInfo nativePrepareInfo = new ATNativePrepareInfo();
            nativePrepareInfo.setTitleView(maxNativeAdView.getTitleTextView());
            nativePrepareInfo.setDescView(maxNativeAdView.getBodyTextView());
            nativePrepareInfo.setCtaView(maxNativeAdView.getCallToActionButton());
            nativePrepareInfo.setAdLogoView(maxNativeAdView.getOptionsContentViewGroup());
            nativePrepareInfo.setParentView(mainView);
            nativePrepareInfo.setMainImageView(maxNativeAdView.getMediaContentViewGroup());
            nativePrepareInfo.setIconView(maxNativeAdView.getIconImageView());

            nativePrepareInfo.setClickViewList(clickableViews);

            nativeAd.prepare(atNativeAdView, nativePrepareInfo);
        }
    }

    /**
     * Pairs an AnyThink native ad with its load time and context and can turn it into a
     * MaxCustomNativeAd stored in maxNativeAd.
     */
    private class CustomNativeAdInfo {
        MaxNativeAd maxNativeAd;
        private NativeAd mNativeAd;
        private long lastLoadedTime;
        private Context mContext;

        CustomNativeAdInfo(NativeAd nativeAd, long loadedTime, Context context) {
            this.lastLoadedTime = loadedTime;
            this.mNativeAd = nativeAd;
            this.mContext = context;
        }

        private void bindMaxNativeData() {
            // The build runs on the UI thread because it creates views; maxNativeAd stays null
            // until it finishes, and stays null if any step throws.
            AppLovinSdkUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        MaxNativeAd.Builder builder = new MaxNativeAd.Builder().setAdFormat(MaxAdFormat.NATIVE);

                        IATThirdPartyMaterial material = mNativeAd.getAdMaterial();

                        String title = material.getTitle();
                        String text = material.getDescriptionText();
                        String ctaTitle = material.getCallToActionText();
                        View mainImageView = material.getAdMediaView();
                        String adFrom = material.getAdFrom();
                        View iconImageView = material.getAdIconView();
                        String iconImageUrl = material.getIconImageUrl();

                        // Each text field is set only when non-empty, so MAX sees missing fields
                        // as unset rather than blank.
                        if (!TextUtils.isEmpty(title)) {
                            builder.setTitle(title);
                        }

                        if (!TextUtils.isEmpty(adFrom)) {
                            builder.setAdvertiser(adFrom);
                        }

                        if (!TextUtils.isEmpty(text)) {
                            builder.setBody(text);
                        }

                        if (!TextUtils.isEmpty(ctaTitle)) {
                            builder.setCallToAction(ctaTitle);
                        }

                        // Media preference is the SDK media view, then a playing VideoView, then
                        // an image view from the main image URL.
                        if (mainImageView != null) {
                            builder.setMediaView(mainImageView);
                        } else if (!TextUtils.isEmpty(material.getVideoUrl())) {
                            builder.setMediaView(initializePlayer(mContext, material.getVideoUrl()));
                        } else if (!StringRes.isEmpty(material.getMainImageUrl())) {
                            ATNativeImageView mainImage = new ATNativeImageView(mContext);
                            mainImage.setImage(material.getMainImageUrl());
                            builder.setMediaView(mainImage);
                            // The main image drawable is also passed as MaxNativeAdImage only when
                            // the AppLovin SDK version code reaches the value checked here.
                            if (AppLovinSdk.VERSION_CODE >= 11040399) {
                                builder.setMainImage(new MaxNativeAd.MaxNativeAdImage(mainImage.getDrawable()));
                            }
                        }

                        // The icon uses the SDK's icon view when present, else an image view
                        // loaded from the icon URL, else no icon.
                        if (iconImageView != null) {
                            builder.setIconView(iconImageView);
                        } else if (!TextUtils.isEmpty(iconImageUrl)) {
                            ATNativeImageView atNativeImageView = new ATNativeImageView(mContext);
                            atNativeImageView.setImage(iconImageUrl);
                            builder.setIconView(atNativeImageView);
                        }

                        // Qualified creation binds the inner class to this adapter instance, which
                        // owns the video player helper.
                        maxNativeAd = TpAdapter.this.new MaxCustomNativeAd(builder, mNativeAd, mContext);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
