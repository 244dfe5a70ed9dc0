/*
 * Builds a native ad view, loads it through a MAX native ad loader, and shows it in an inner
 * RelativeLayout placed inside the host container passed to setup. setup records the host and adds
 * the inner container at bottom-center. showWithSize makes the host visible, sizes and positions
 * the inner container from the manager's banner fields through updateLayout, and starts a load.
 * The loader calls back into this same object: a loaded ad replaces the previous one and gets a
 * close button wired to destroyAd, a failed load passes control to manager.showBannerAt with the
 * next index, and revenue events go to the manager.
 */
package ads;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder;

import app.ads.MaxAdManager;
import app.constants.AdEvent;
import app.constants.AdFormat;
import app.constants.LogEvents;
import app.constants.StringTable;
import sdk.core.SdkManager;
import res.LayoutIds;
import res.ViewIds;
import util.DimenUtils;
import strings.StringRes;

/**
 * Shows one native ad inside a RelativeLayout given to setup, and gets both load and revenue
 * callbacks. Call setup before loadAd or showWithSize, because those use the activity, manager and
 * containers it stores.
 */
public class NativeBannerAd extends MaxNativeAdListener implements MaxAdRevenueListener {
    /**
     * The view the loader fills; loadAd creates a new one on every call.
     */
    private MaxNativeAdView adView = null;
    private MaxAd currentAd, loadedAd;
    /**
     * reloadOnClick and showCloseButton start true and are overwritten in onNativeAdLoaded only
     * when the matching config key exists.
     */
    private boolean loadPending = false, reloadOnClick = true, showCloseButton = true, destroyed = false;
    private Activity activity;
    private MaxNativeAdLoader adLoader;
    private RelativeLayout adViewContainer, adContainer;
    private MaxAdManager manager = null;
    /**
     * Position of this ad in the manager's banner sequence; stays -1 until setup, and a load
     * failure asks the manager for bannerIndex + 1.
     */
    private int bannerIndex = -1;
    Configuration configuration = null;
    /**
     * Captured once in setup; updateLayout reads this snapshot, so a rotation after setup is not
     * seen unless setup runs again.
     */
    int orientation = 0;

    /**
     * Removes everything from the host, including the inner container and its ad view, then
     * releases the loaded ad through the current loader.
     */
    public void destroyAd() {
        if (adContainer != null && adContainer.getChildCount() > 0) {
            adContainer.removeAllViews();
        }
        // Clearing loadedAd keeps onNativeAdLoaded from destroying the same ad a second time.
        if (loadedAd != null) { adLoader.destroy(loadedAd); loadedAd = null; }
    }

    public void setup(MaxAdManager manager, Activity activity, String adUnitId, int index, RelativeLayout view) {
        bannerIndex = index;
        this.manager = manager;
        this.activity = activity;
        this.adUnitId = adUnitId;
        // adContainer is the caller's host; adViewContainer is created below and becomes its
        // child.
        adContainer = view;
        SdkManager.logEvent(StringRes.get(StringTable.nativeAttemptPrefix) + index);
        configuration = this.activity.getResources().getConfiguration();
        orientation = configuration.orientation;
        adViewContainer = new RelativeLayout(this.activity);
        // Initial size comes from adWidth and adHeight converted from dp, anchored bottom-center;
        // updateLayout later replaces these params.
        adLayoutParams = new RelativeLayout.LayoutParams(DimenUtils.dpToPx(activity, adWidth), DimenUtils.dpToPx(activity, adHeight));
        adLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        adLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        adViewContainer.setLayoutParams(adLayoutParams);
        adContainer.addView(adViewContainer);

    }

    /**
     * Read only by setup's initial layout params; showWithSize writes them, but updateLayout sizes
     * from the manager instead.
     */
    private int adHeight = -2, adWidth = -1;
    private int closeButtonSize = -1;
    private int defaultWidth0 = -1, defaultHeight0 = -1, loadCount = 0;
    private float aspectRatio = -1;
    private String adUnitId = "";
    private int lastErrorCode = -1;
    RelativeLayout.LayoutParams adLayoutParams;
    /**
     * Limits in dp applied by updateLayout.
     */
    int maxHeightDp = 100;
    int maxWidthDp = 450;
    int minHeightDp = 60;
    int minWidthLandscapeDp = 300;

    public void loadAd() {
        // Maps each role of the native ad to a view id, so every id must exist in the
        // LayoutIds.nativeAd layout.
        MaxNativeAdViewBinder binder = new MaxNativeAdViewBinder.Builder(LayoutIds.nativeAd)
                .setTitleTextViewId(ViewIds.title)
                .setMediaContentViewGroupId(ViewIds.mediaContainer)
                .setCallToActionButtonId(ViewIds.callToAction)
                .setOptionsContentViewGroupId(ViewIds.optionsContainer)
                .setBodyTextViewId(ViewIds.body)
                .setIconImageViewId(ViewIds.icon)
                .setAdvertiserTextViewId(ViewIds.advertiser)
                .build();
        // Each call builds a fresh view and loader, so adLoader always refers to the loader of the
        // latest request, and destroyAd and onNativeAdLoaded release ads through it.
        adView = new MaxNativeAdView(binder, activity);
        adLoader = new MaxNativeAdLoader(adUnitId, activity);
        // This object receives both revenue and load callbacks from the loader.
        adLoader.setRevenueListener(this);
        adLoader.setNativeAdListener(this);
        if (adView != null) {
            adLoader.loadAd(adView);
            SdkManager.logEvent(LogEvents.NATIVE_LOAD_STARTED);
        } else {
            SdkManager.logEvent(LogEvents.NATIVE_VIEW_MISSING);
        }

    }

    /**
     * Clamps height from manager.bannerHeightDp into 60..100 dp, for example 40 becomes 60, 80
     * stays 80 and 150 becomes 100. Width comes from manager.bannerWidthDp. Above 450 it is capped at
     * 450. In landscape it is raised to at least 300, so 200 becomes 300 there but stays 200 in
     * portrait.
     */
    public void updateLayout() {
        // A width of zero or less becomes -1; in landscape the clamp below then raises it to 300
        // dp.
        int width = manager.bannerWidthDp > 0 ? manager.bannerWidthDp : -1, height;
        if (manager.bannerHeightDp <= maxHeightDp) {
            height = manager.bannerHeightDp < minHeightDp ? minHeightDp : manager.bannerHeightDp;
        } else height = maxHeightDp;
        if (width <= maxWidthDp) {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                width = width < minWidthLandscapeDp ? minWidthLandscapeDp : width;
            }
        } else width = maxWidthDp;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DimenUtils.dpToPx(activity, width), DimenUtils.dpToPx(activity, height));
        // manager.bannerPosition must not be null, because a Java string switch on null throws. Any
        // other value adds no rule, which leaves the container at the top-left.
        switch (manager.bannerPosition) {
            case "bottom_center":
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                break;
            case "bottom_left":
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                break;
            case "bottom_right":
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                break;
            case "top_center":
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                break;
            case "top_left":
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                break;
            case "top_right":
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                break;
            default:
        }
        // Margins come from the manager in dp and are converted to pixels like the size.
        layoutParams.setMargins(DimenUtils.dpToPx(activity, manager.bannerMarginLeft), DimenUtils.dpToPx(activity, manager.bannerMarginTop), DimenUtils.dpToPx(activity, manager.bannerMarginRight), DimenUtils.dpToPx(activity, manager.bannerMarginBottom));
        // Only the inner container's params change; the host keeps its own layout.
        adViewContainer.setLayoutParams(layoutParams);
    }

    /**
     * Makes the host visible, lays out the inner container, then requests a new ad.
     */
    public void showWithSize(int width, int height) {
        SdkManager.logEvent(LogEvents.NATIVE_SHOW_REQUESTED);
        adWidth = width;
        adHeight = height;

        loadPending = false;
        if (adContainer != null) {
            adContainer.setVisibility(View.VISIBLE);
        }
        // Layout is applied before the request so the container has its size and position before
        // the ad arrives; onNativeAdLoaded applies it again.
        updateLayout();
        loadAd();
    }

    @Override
    public void onAdRevenuePaid(MaxAd ad) {
        double revenue = ad.getRevenue();
        manager.reportRevenue(ad);
        manager.onAdShown();
        SdkManager.reportAdResult(AdFormat.BANNER, AdEvent.AD_ID_REQUEST_SUCCESS);
        SdkManager.logEvent(LogEvents.NATIVE_REVENUE_PAID);
        SdkManager.logEvent(LogEvents.BANNER_SHOWN);
    }

    @Override
    public void onNativeAdClicked(MaxAd ad) {
        SdkManager.logEvent(LogEvents.NATIVE_CLICKED);
        // A click starts a new load, and the ad that arrives replaces the clicked one in
        // onNativeAdLoaded.
        if (reloadOnClick) {
            SdkManager.logEvent(StringRes.get(StringTable.nativeClickReload));
            this.loadAd();
        }
    }

    @Override
    public void onNativeAdLoadFailed(String adUnitId, MaxError error) {
        SdkManager.logEvent(LogEvents.NATIVE_LOAD_FAILED);
        // No retry happens here. The manager shows the next banner entry.
        manager.showBannerAt(bannerIndex + 1);
    }

    @Override
    public void onNativeAdLoaded(MaxNativeAdView nativeAdView, MaxAd ad) {
        SdkManager.logEvent(LogEvents.NATIVE_LOADED);
        if (SdkManager.hasConfigKey(StringRes.get(StringTable.showCloseButtonKey))) {
            showCloseButton = SdkManager.getBoolConfig(StringRes.get(StringTable.showCloseButtonKey));
        }

        if (SdkManager.hasConfigKey(StringRes.get(StringTable.closeButtonSizeKey))) {
            closeButtonSize = SdkManager.getIntConfig(StringRes.get(StringTable.closeButtonSizeKey));
        }

        if (SdkManager.hasConfigKey(StringRes.get(StringTable.reloadOnClickKey))) {
            reloadOnClick = SdkManager.getBoolConfig(StringRes.get(StringTable.reloadOnClickKey));
        }
        if (loadedAd != null) {
            adLoader.destroy(loadedAd);
        }
        loadedAd = ad;
        if (adViewContainer != null && adViewContainer.getChildCount() > 0) {
            adViewContainer.removeAllViews();
        }
        // Emptying the host also removes the inner container, which is added back below, so the
        // host ends with just that one child.
        if (adContainer.getChildCount() > 0 || adViewContainer == null) {
            adContainer.removeAllViews();
        }
        updateLayout();

        adContainer.addView(adViewContainer);
        if (nativeAdView != null) {
            adViewContainer.addView(nativeAdView);
        }
        // Hide the media area when the ad brings no media content
        ViewGroup mediaContainer = nativeAdView.findViewById(ViewIds.mediaContainer);
        if (mediaContainer.getChildCount() == 0) {
            nativeAdView.findViewById(ViewIds.mediaContainer).setVisibility(View.GONE);
        }
        if (showCloseButton) {
            // Looked up in the inner container after the ad view is added, since these views sit
            // inside the inflated native layout.
            RelativeLayout closeContainer = adViewContainer.findViewById(ViewIds.closeContainer);
            Button closeButtonView = adViewContainer.findViewById(ViewIds.closeButton);
            // A size of -1 keeps the layout's own size; a config value of 24 sets both width and
            // height to dpToPx(24).
            if (closeButtonSize > -1) {
                closeContainer.getLayoutParams().width = DimenUtils.dpToPx(activity, closeButtonSize);
                closeContainer.getLayoutParams().height = DimenUtils.dpToPx(activity, closeButtonSize);
            }
            closeButtonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing removes and releases the ad; no new load is started.
                    destroyAd();
                }
            });
        } else {
            // With the close button off, its whole container is hidden.
            adViewContainer.findViewById(ViewIds.closeContainer).setVisibility(View.GONE);
        }
    }

}
