/*
 * Shows a native ad from the MAX SDK as a centred card inside a host RelativeLayout, and reports
 * loads, revenue, clicks and hides to a MaxAdManager. init must run first: it adds an invisible
 * full-size root to the parent, fixes sizes from the screen, and wires the loader's revenue and ad
 * listeners. load and tryShow request an ad, and onNativeAdLoaded caches the view and the ad and
 * sets ready. showAd or collapseToBanner then consume that ad by placing its view in the root, and
 * hideAd clears the views and timers and asks the host for a retry. Many display options are read
 * from SdkManager config at show time and override the defaults set in the constructor.
 */
package ads;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.applovin.mediation.AdapterUtils;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import app.ads.MaxAdManager;
import app.constants.AdEvent;
import app.constants.AdFormat;
import app.constants.EmptyStrings;
import app.constants.StringTable;
import res.DrawableIds;
import res.LayoutIds;
import res.ViewIds;
import sdk.core.SdkManager;
import util.DimenUtils;
import strings.StringRes;

public class NativeAdView extends AdBase {
    /**
     * Holds only the delayed hide posted by collapseToBanner. Both showAd and hideAd clear it with
     * removeCallbacksAndMessages(null), so anything else posted here would be dropped too.
     */
    Handler handler;
    private Activity activity;
    private MaxNativeAdLoader nativeAdLoader;
    private RelativeLayout container;
    /**
     * Set once in init from the orientation at that moment. It picks the layout in createAdView
     * and the card and container sizes when the ad is shown.
     */
    boolean landscape;
    Configuration config;
    private RelativeLayout adRoot;
    Runnable countdownRunnable;
    /**
     * Time of the last request that got past the throttle in load(). tryShow's direct loadAd call
     * does not update it.
     */
    long lastLoadTime;
    /**
     * Card size in dp, starting at 380 by 440. init clamps the width to the screen width and uses
     * a height of 320 in landscape.
     */
    private int maxHeight;
    private int maxWidth;
    private MaxNativeAdView adView;
    /**
     * The empty view handed to the loader on each request; the filled view arrives in
     * onNativeAdLoaded and is kept in adView.
     */
    private MaxNativeAdView pendingView;
    private String placement;
    /**
     * Drives the one-second close-button countdown; hideAd clears it.
     */
    Handler countdownHandler;
    private boolean enabled;
    RelativeLayout customContainer;
    /**
     * Click-lock seconds computed by clickLockSeconds when the ad is shown; 0 means taps on the
     * click area are forwarded at once.
     */
    private double delay;
    private boolean closeOnClick;
    /**
     * Last loaded ad. It is destroyed through the loader when a newer ad arrives.
     */
    private MaxAd currentAd;
    private boolean showMedia;
    int retryCount;
    private boolean requireConsent;
    private int defaultLimit;
    private int unusedCount;
    private float unusedRatio;
    private int defaultCode;
    /**
     * True when load() started the request, which stops onNativeAdLoaded from telling the host;
     * tryShow sets it false before requesting.
     */
    private boolean loading;
    /**
     * Set to this in init so the anonymous listener can pass this instance to the host.
     */
    private NativeAdView selfRef;
    /**
     * True from onNativeAdLoaded until showAd or collapseToBanner consumes the ad. The boxed
     * Boolean is unboxed wherever it is tested, so it must not become null.
     */
    private Boolean ready;
    private MaxAdManager host;
    private int unusedMode;
    private int position;
    private int unusedSize;
    private int unusedLevel;
    private int closeButtonSize;
    /**
     * Milliseconds since the epoch when the current ad loaded; 0 before any load and after a paid
     * impression.
     */
    private long loadedAt;
    /**
     * Set from the "ni_show_style" config in createAdView, where a value of 1 selects the
     * alternate layouts. In showAd, true leads to buildDefaultView and false to buildCustomView.
     */
    boolean useCustomLayout;
    int orientation;
    /**
     * Seconds left before the close button appears, counted down by the runnable in the view
     * builders.
     */
    int countdown;

    /**
     * Only sets defaults; no view, loader or host exists until init is called. The -1 values mean
     * "not configured", and closeButtonSize -1 makes the builders fall back to 23 dp.
     */
    public NativeAdView() {
        handler = new Handler();
        adView = null;
        adRoot = null;
        lastLoadTime = 0;
        orientation = 0;
        position = -1;
        host = null;
        selfRef = null;
        container = null;
        customContainer = null;
        activity = null;
        countdown = 0;
        countdownHandler = new Handler();
        pendingView = null;
        placement = "";
        landscape = false;
        config = null;
        useCustomLayout = false;
        loadedAt = 0;
        requireConsent = false;
        showMedia = true;
        closeButtonSize = -1;
        unusedSize = -1;
        unusedCount = -1;
        unusedRatio = -1;
        defaultCode = -2;
        defaultLimit = -1;
        unusedMode = -1;
        unusedLevel = 0;
        maxWidth = 380;
        maxHeight = 440;
        ready = false;
        loading = false;
        enabled = true;
        closeOnClick = true;
        delay = 0;
        retryCount = 0;
    }

    // Returns false once the loaded ad is older than the configured timeout.
    private boolean isFresh() {
        long currentTime = System.currentTimeMillis();
        // The host's bid timeout is the default, and the config key below replaces it when
        // present.
        long timeoutSeconds = host.bidTimeoutSeconds;
        if(SdkManager.hasConfigKey(StringRes.get(EmptyStrings.adExpireSeconds))) {
            timeoutSeconds = SdkManager.getIntConfig(StringRes.get(EmptyStrings.adExpireSeconds));
        }
        // Whole seconds are compared, so with a 3600 s timeout an ad 3600.9 s old counts as 3600
        // and is still usable; only 3601 s and over expires it. loadedAt holds the load time,
        // and a paid impression resets it to 0, so an ad already shown always counts as expired.
        if ((currentTime - loadedAt) / 1000 > timeoutSeconds) {
            SdkManager.logEvent(StringRes.get(EmptyStrings.adExpired));
            return false;
        }
        return true;
    }

    /**
     * Re-reads the style config on every request, so a config change applies from the next load.
     * The binder maps the SDK's asset slots (title, media, body, icon, advertiser, options, call
     * to action) onto view ids in the chosen layout.
     */
    private MaxNativeAdView createAdView() {
        if (SdkManager.hasConfigKey("ni_show_style")) {
            useCustomLayout = SdkManager.getIntConfig("ni_show_style") == 1;
        }
        int layoutId;
        if (useCustomLayout) {
            layoutId = landscape ? LayoutIds.nativeAltLandscape : LayoutIds.nativeAltPortrait;
        } else {
            layoutId = landscape ? LayoutIds.nativeLandscape : LayoutIds.nativePortrait;
        }

        MaxNativeAdViewBinder binder = new MaxNativeAdViewBinder.Builder(layoutId)
            .setTitleTextViewId(ViewIds.title)
            .setMediaContentViewGroupId(ViewIds.mediaContent)
            .setCallToActionButtonId(ViewIds.callToAction)
            .setOptionsContentViewGroupId(ViewIds.optionsContent)
            .setBodyTextViewId(ViewIds.body)
            .setIconImageViewId(ViewIds.icon)
            .setAdvertiserTextViewId(ViewIds.advertiser)
            .build();
        return new MaxNativeAdView(binder, activity);
    }

    // Seconds during which taps on the click area are ignored, chosen per ad network.
    private double clickLockSeconds() {
        // Returns 0, meaning no lock, when the config key is absent or when anything in the block
        // throws, such as a null currentAd or a non-numeric value.
        try {
            if (SdkManager.hasConfigKey(StringRes.get(EmptyStrings.clickLockConfig))) {
                String networkName = currentAd.getNetworkName();
                // Default lock: 8 s when the network name contains either of the two names
                // checked, otherwise 3 s.
                double lockSeconds = networkName.toLowerCase().contains("admob") ||
                                     networkName.toLowerCase().contains("google")
                                     ? 8 : 3;

                JSONObject jsonObject = SdkManager.getJsonObjectConfig(StringRes.get(EmptyStrings.clickLockConfig));
                // The first JSON key found, case-insensitively, inside the network name replaces
                // the default. For example, a network "XBidding" with config {"bidding":5} gives
                // 5.
                for (Iterator<String> it = jsonObject.keys(); it.hasNext(); ) {
                    String key = it.next();
                    if (networkName.toLowerCase().contains(key.toLowerCase())) {
                        lockSeconds = jsonObject.getDouble(key);
                        break;
                    }
                }

                // "all_lock" overrides both the default and any per-network match. With
                // {"bidding":5,"all_lock":2} the result is 2.
                if (jsonObject.has("all_lock")) {
                    lockSeconds = jsonObject.getDouble("all_lock");
                }
                return lockSeconds;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Must be called once before any other method, on the UI thread, because it creates views and
     * Handlers bind to the calling thread's looper. It stores the host, activity, ad unit id, slot
     * position and parent container that every later step uses.
     */
    public void init(final MaxAdManager manager, Activity act,
                     String adUnitId, int pos, RelativeLayout parent) {
        selfRef = this;
        position = pos;
        host = manager;
        activity = act;
        placement = adUnitId;
        container = parent;
        config = activity.getResources().getConfiguration();
        orientation = config.orientation;
        // The root fills the parent and holds whichever ad view is shown; showAd and
        // collapseToBanner swap its layout params.
        adRoot = new RelativeLayout(activity);
        RelativeLayout.LayoutParams rootParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        adRoot.setLayoutParams(rootParams);
        container.addView(adRoot);
        // The full-size root stays invisible until showAd fills it.
        adRoot.setVisibility(View.INVISIBLE);
        // Converts the screen width to dp. For example, 1080 px at density 3.0 gives 360 dp, so
        // maxWidth drops from 380 to 360.
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        double screenWidth = dm.widthPixels / dm.density;
        if (screenWidth < maxWidth) {
            maxWidth = (int) screenWidth;
        }
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            maxHeight = 320;
        }
        landscape = orientation == Configuration.ORIENTATION_LANDSCAPE;
        // One loader per instance, bound to the ad unit id; both listeners below run for every ad
        // it loads.
        nativeAdLoader = new MaxNativeAdLoader(placement, activity);
        nativeAdLoader.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd ad) {
                // Revenue per impression times 1000 gives a per-thousand figure; a revenue of
                // 0.002 stores 2.0 in the shared static field.
                AdapterUtils.lastInterstitialAdEcpm = ad.getRevenue() * 1000;
                manager.reportRevenue(ad);
                host.onAdShown();
                SdkManager.reportAdResult(AdFormat.INTERSTITIAL, AdEvent.AD_ID_REQUEST_SUCCESS);
                SdkManager.logEvent(StringTable.nativeRevenuePaid);
                SdkManager.logEvent(StringTable.revenuePaid);
                final JSONObject params = new JSONObject();
                try {
                    params.put(StringRes.get(EmptyStrings.countryCode),
                        MaxAdManager.appLovinSdk.getConfiguration().getCountryCode());
                    params.put(StringRes.get(EmptyStrings.networkName), ad.getNetworkName());
                    params.put(StringRes.get(EmptyStrings.adUnitId), ad.getAdUnitId());
                    params.put(StringRes.get(EmptyStrings.adFormat), ad.getFormat().getLabel());
                    params.put(StringRes.get(EmptyStrings.placement), ad.getPlacement());
                    params.put(StringRes.get(EmptyStrings.creativeId), ad.getCreativeId());
                    params.put(StringRes.get(EmptyStrings.revenue), ad.getRevenue());
                } catch (JSONException e) {
                }
                host.onAdDisplayed(StringRes.get(EmptyStrings.nativeInterstitialTag));
                // Zeroing the load time makes isFresh report this ad as expired, so the next
                // tryShow() requests a fresh one.
                loadedAt = 0;
                // Counts paid native impressions in the shared SdkManager counter.
                SdkManager.reviewCount++;
            }
        });
        nativeAdLoader.setNativeAdListener(new MaxNativeAdListener() {
            @Override
            public void onNativeAdClicked(MaxAd ad) {
                SdkManager.logEvent(StringTable.nativeClicked);
                manager.onAdClicked();
                if (closeOnClick) {
                    hideAd();
                }
            }

            @Override
            public void onNativeAdLoadFailed(String adUnitId, MaxError error) {
                SdkManager.logEvent(StringTable.nativeLoadFailed);
            }

            @Override
            public void onNativeAdLoaded(MaxNativeAdView view, MaxAd ad) {
                // Releases the previous ad through its loader before the reference is replaced.
                if (currentAd != null) {
                    nativeAdLoader.destroy(currentAd);
                }
                // Fills the inherited maxAd field as well as this class's own reference to the ad.
                maxAd = ad;
                adView = view;
                currentAd = ad;
                ready = true;
                // load() sets loading so a background preload only caches the ad. tryShow() clears it
                // so the host is told as soon as the requested ad arrives.
                if (!loading) {
                    manager.onAdLoaded(selfRef);
                }
                SdkManager.logEvent(StringTable.nativeLoaded);
                SdkManager.logEvent(StringTable.adLoaded);
                // The freshness clock starts here, after the host has already been told about the
                // ad.
                loadedAt = System.currentTimeMillis();
                manager.onMaxAdLoaded(ad);
            }
        });
    }

    /**
     * Builds a new binder view for each request. It leaves loading and lastLoadTime alone, so
     * callers must set them first.
     */
    public void loadAd() {
        SdkManager.logEvent(StringTable.nativeLoadRequested);
        pendingView = createAdView();
        nativeAdLoader.loadAd(pendingView);
    }

    @Override
    public String getNetworkName() {
        if (isReady()) {
            return currentAd.getNetworkName();
        }
        return "";
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public void load() {
        if (ready && isFresh()) {
            return;
        }
        long now = System.currentTimeMillis();
        // Throttles requests to one per 5 whole seconds. A call 4.9 s after the last one gives 4
        // and is skipped, while one at 5.0 s goes through.
        if ((now - lastLoadTime) / 1000 < 5) {
            return;
        }
        lastLoadTime = now;
        loading = true;
        loadAd();
    }

    @Override
    public void collapseToBanner() {
        if (!ready) {
            return;
        }
        ready = false;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
            DimenUtils.dpToPx(activity, 320),
            DimenUtils.dpToPx(activity, 50));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The banner layout must contain the media, collapsible and content views, or findViewById
        // returns null here.
        adView.findViewById(ViewIds.mediaContent).setVisibility(View.GONE);
        adView.findViewById(ViewIds.collapsibleContent).setVisibility(View.GONE);
        
        LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams)
            adView.findViewById(ViewIds.contentLayout).getLayoutParams();
        titleParams.topMargin = 0;
        
        // Shrinks the root itself to the strip; showAd restores it to full size.
        adRoot.setLayoutParams(params);
        if (adRoot.getChildCount() > 0) {
            adRoot.removeAllViews();
        }
        adRoot.addView(adView);
        // This is posted on handler, so hideAd and the next showAd cancel it. Otherwise the hide
        // runs bannerShowTime seconds later.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideAd();
            }
        }, (long) (host.bannerShowTime * 1000));
    }

    @Override
    public void tryShow() {
        SdkManager.logEvent(StringTable.nativeLoadRequested);
        if (ready && isFresh()) {
            host.onAdLoaded(this);
            SdkManager.logEvent(StringTable.nativeShowCached);
        } else {
            // A loadRatio config of 0 or less sends the request through load(), which keeps the 5
            // s throttle and sets loading so the host is not notified. Otherwise the request
            // bypasses the throttle, and the host is told as soon as the ad arrives.
            if (SdkManager.hasConfigKey(StringRes.get(EmptyStrings.loadRatio)) &&
                SdkManager.getDoubleConfig(StringRes.get(EmptyStrings.loadRatio)) <= 0) {
                load();
            } else {
                loading = false;
                loadAd();
            }
        }
    }

    @Override
    public void showAd() {
        if (SdkManager.hasConfigKey(StringRes.get(EmptyStrings.closeOnClick))) {
            closeOnClick = SdkManager.getBoolConfig(StringRes.get(EmptyStrings.closeOnClick));
        }
        if (SdkManager.hasConfigKey(StringRes.get(EmptyStrings.closeButtonSize))) {
            closeButtonSize = SdkManager.getIntConfig(StringRes.get(EmptyStrings.closeButtonSize));
        }
        if (SdkManager.hasConfigKey(StringRes.get(EmptyStrings.requireConsent))) {
            requireConsent = SdkManager.getBoolConfig(StringRes.get(EmptyStrings.requireConsent));
        }
        if (SdkManager.hasConfigKey(StringRes.get(EmptyStrings.showMedia))) {
            showMedia = SdkManager.getBoolConfig(StringRes.get(EmptyStrings.showMedia));
        }
        // Marking the ad consumed and pausing the host happen before the try block, so they stay
        // in effect even if building the views throws.
        ready = false;
        host.isPaused = true;
        // A collapsed banner's pending hide must not remove this ad.
        handler.removeCallbacksAndMessages(null);
        try {
            host.hideView();
            if (adRoot != null) {
                // Full size again, in case collapseToBanner left it a bottom strip.
                adRoot.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                RelativeLayout.LayoutParams adViewParams = null;
                if (adRoot.getChildCount() > 0) {
                    adRoot.removeAllViews();
                }
                if (useCustomLayout) {
                    adRoot.addView(adView);
                } else {
                    // A landscape card is 310 dp tall, and a portrait one uses maxHeight. The
                    // inner card gets the same maxWidth so the content fills the centred view.
                    if (landscape) {
                        adViewParams = new RelativeLayout.LayoutParams(
                            DimenUtils.dpToPx(activity, maxWidth),
                            DimenUtils.dpToPx(activity, 310));
                    } else {
                        adViewParams = new RelativeLayout.LayoutParams(
                            DimenUtils.dpToPx(activity, maxWidth),
                            DimenUtils.dpToPx(activity, maxHeight));
                    }
                    adViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    RelativeLayout contentView = adView.findViewById(ViewIds.adCard);
                    ViewGroup.LayoutParams contentParams = contentView.getLayoutParams();
                    contentParams.width = DimenUtils.dpToPx(activity, maxWidth);
                    contentView.setLayoutParams(contentParams);
                    adRoot.addView(adView, adViewParams);
                }
                adRoot.setVisibility(View.VISIBLE);
                // clickLockSeconds never returns a negative value by itself, so the click area is
                // bound unless the config holds a negative lock.
                delay = clickLockSeconds();
                if (delay >= 0) {
                    bindClickHandler();
                }
            }
            // The close button is added after the ad view because both builders look up views in
            // adRoot or the card.
            if (useCustomLayout) {
                buildDefaultView();
            } else {
                buildCustomView();
            }
        } catch (Exception e) {
            e.printStackTrace();
            SdkManager.logEvent("原生插屏展示时产生异常-" + e.getMessage());
        }
    }

    /**
     * Makes a tap anywhere in the layout's click area act as a tap on the ad's call-to-action
     * button once the lock has passed.
     */
    public void bindClickHandler() {
        // The lock is measured from the moment of binding, which is when the ad is shown.
        final long startTime = System.currentTimeMillis();
        adRoot.findViewById(ViewIds.clickArea).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Whole seconds are compared against delay. With a 2.5 s lock, a tap at 2.9 s
                // gives 2 and is ignored, while one at 3.0 s gives 3 and is forwarded, so
                // fractional locks round up.
                if (delay > 0 && (System.currentTimeMillis() - startTime) / 1000 < delay) {
                    return;
                }
                adView.getCallToActionButton().performClick();
            }
        });
    }

    /**
     * Undoes showAd and collapseToBanner. It is called by the close button, by an ad click when
     * closeOnClick is set, and by the delayed banner hide.
     */
    public void hideAd() {
        try {
            host.isPaused = false;
            if (handler != null) {
                // Cancels a pending banner hide so that it cannot fire after the ad is gone.
                handler.removeCallbacksAndMessages(null);
            }
            if (adRoot != null && adRoot.getChildCount() > 0) {
                adRoot.removeAllViews();
            }
            if (customContainer != null && customContainer.getChildCount() > 0) {
                customContainer.removeAllViews();
            }
            // Stops a running close-button countdown; the countdown field keeps whatever value it
            // had reached.
            countdownHandler.removeCallbacksAndMessages(null);
            // Asks the host to retry with code 2 before the root is hidden.
            host.onRetryAd(2);
            adRoot.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
            SdkManager.logEvent("原生插屏隐藏时产生异常-" + e.getMessage());
        }
    }

    /**
     * Close button for the standard card. The button is placed either inside the card or in a
     * separate container over it, depending on the closePosition config, which defaults to "out".
     */
    private void buildCustomView() {
        RelativeLayout custom = (RelativeLayout)
            LayoutInflater.from(activity).inflate(LayoutIds.closeButton, null);
        RelativeLayout closeWrapper = custom.findViewById(ViewIds.closeWrapper);
        Button closeButton = custom.findViewById(ViewIds.closeButton);
        // Close button size in dp: the configured size, or 23 when it is not configured.
        int size = closeButtonSize > -1 ? closeButtonSize : 23;
        String position = "out";
        if(SdkManager.hasConfigKey(StringRes.get(EmptyStrings.closePosition))) {
            position = SdkManager.getStringConfig(StringRes.get(EmptyStrings.closePosition));
        }
        if(SdkManager.hasConfigKey(StringRes.get(EmptyStrings.closeCountdown))) {
            countdown = SdkManager.getIntConfig(StringRes.get(EmptyStrings.closeCountdown));
        }
        if (position.equals(StringRes.get(EmptyStrings.closePositionDetached))) {
            closeWrapper.setBackgroundResource(DrawableIds.closeBgFloating);
            // The close button sits in its own container next to the card, one per slot.
            int id = -(ViewIds.closeContainer + this.position);
            if (container.findViewById(id) == null) {
                customContainer = new RelativeLayout(activity);
                customContainer.setId(id);
                // The container is wider in landscape at 400 dp, and taller than the card by two
                // button heights plus 10 dp. With the 23 dp default and portrait sizes that is 440
                // + 56 = 496 dp.
                RelativeLayout.LayoutParams containerParams =
                    new RelativeLayout.LayoutParams(
                        DimenUtils.dpToPx(activity, landscape ? 400 : maxWidth),
                        DimenUtils.dpToPx(activity, maxHeight + (size * 2 + 10)));
                containerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                container.addView(customContainer, containerParams);
            }
            if (customContainer != null) {
                if(customContainer.getChildCount() > 0) {
                    customContainer.removeAllViews();
                }
                RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(
                    DimenUtils.dpToPx(activity, size),
                    DimenUtils.dpToPx(activity, size));
                closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                if(SdkManager.hasConfigKey(StringRes.get(EmptyStrings.closeSide)) &&
                    SdkManager.getStringConfig(StringRes.get(EmptyStrings.closeSide))
                            .equals(StringRes.get(EmptyStrings.closeSideRight))) {
                    closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                } else {
                    closeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                }
                customContainer.addView(custom, closeParams);
            }
            // Pushes the media down so the floating button does not cover it: 15 dp in landscape,
            // 26 dp in portrait.
            LinearLayout.LayoutParams mediaParams = (LinearLayout.LayoutParams)
                adRoot.findViewById(ViewIds.mediaContent).getLayoutParams();
            mediaParams.topMargin = DimenUtils.dpToPx(activity, landscape ? 15 : 26);
        } else {
            closeWrapper.setBackgroundResource(DrawableIds.closeBgCard);
            RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(
                DimenUtils.dpToPx(activity, size),
                DimenUtils.dpToPx(activity, size));
            closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            if(SdkManager.hasConfigKey(StringRes.get(EmptyStrings.closeSide)) &&
                SdkManager.getStringConfig(StringRes.get(EmptyStrings.closeSide))
                        .equals(StringRes.get(EmptyStrings.closeSideRight))) {
                closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            } else {
                closeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            }
            LinearLayout.LayoutParams mediaParams = (LinearLayout.LayoutParams)
                adRoot.findViewById(ViewIds.mediaContent).getLayoutParams();
            // In this branch the button is a child of the card's own layout, placed at its top
            // corner.
            mediaParams.topMargin = DimenUtils.dpToPx(activity, 26);
            RelativeLayout card = adRoot.findViewById(ViewIds.adCard);
            card.addView(custom, closeParams);
        }
        // Hide the close button until the countdown reaches one.
        if(countdown > 0) {
            // Views are looked up from the whole parent container, which covers both adRoot and
            // the floating container.
            container.findViewById(ViewIds.closeWrapper).setVisibility(View.INVISIBLE);
            container.findViewById(ViewIds.countdownLayout).setVisibility(View.VISIBLE);
            if(container.findViewById(ViewIds.countdownText) != null) {
                ((TextView)container.findViewById(ViewIds.countdownText)).setText(countdown + "");
            }
            // Each tick reposts itself a second later and lowers the number shown, until it runs
            // while the value is 1. For a countdown of 3, the display goes 3, 2, 1 and the button
            // appears 3 s after the show.
            countdownRunnable = new Runnable() {
                @Override
                public void run() {
                    if (countdown == 1) {
                        countdownHandler.removeCallbacksAndMessages(null);
                        container.findViewById(ViewIds.closeWrapper).setVisibility(View.VISIBLE);
                        container.findViewById(ViewIds.countdownLayout).setVisibility(View.INVISIBLE);
                    } else {
                        countdownHandler.postDelayed(this, 1000);
                        countdown--;
                        if(container.findViewById(ViewIds.countdownText) != null) {
                            ((TextView)container.findViewById(ViewIds.countdownText)).setText(countdown + "");
                        }
                    }
                }
            };
            countdownHandler.postDelayed(countdownRunnable, 1000);
        }
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideAd();
            }
        });
    }

    /**
     * Close button for the alternate layout. It always uses the floating background and sits
     * directly in adRoot at fixed offsets rather than inside the card.
     */
    private void buildDefaultView() {
        RelativeLayout custom = (RelativeLayout)
            LayoutInflater.from(activity).inflate(LayoutIds.closeButton, null);
        RelativeLayout closeWrapper = custom.findViewById(ViewIds.closeWrapper);
        closeWrapper.setBackgroundResource(DrawableIds.closeBgFloating);
        Button closeButton = custom.findViewById(ViewIds.closeButton);
        int size = closeButtonSize > -1 ? closeButtonSize : 23;
        // Without the config key, countdown keeps its value from the previous show, which is 1
        // after a countdown that finished.
        if(SdkManager.hasConfigKey(StringRes.get(EmptyStrings.closeCountdown))) {
            countdown = SdkManager.getIntConfig(StringRes.get(EmptyStrings.closeCountdown));
        }
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(
            DimenUtils.dpToPx(activity, size),
            DimenUtils.dpToPx(activity, size));
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        if(SdkManager.hasConfigKey(StringRes.get(EmptyStrings.closeSide)) &&
            SdkManager.getStringConfig(StringRes.get(EmptyStrings.closeSide))
                    .equals(StringRes.get(EmptyStrings.closeSideRight))) {
            closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // The offsets differ by side: 12 dp from the right or 22 dp from the left.
            closeParams.rightMargin = DimenUtils.dpToPx(activity, 12);
        } else {
            closeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            closeParams.leftMargin = DimenUtils.dpToPx(activity, 22);
        }
        // The top offset is 32 dp in landscape and 42 dp otherwise, using the orientation captured
        // in init.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            closeParams.topMargin = DimenUtils.dpToPx(activity, 32);
        } else {
            closeParams.topMargin = DimenUtils.dpToPx(activity, 42);
        }
        adRoot.addView(custom, closeParams);
        // Hide the close button until the countdown reaches one.
        if(countdown > 0) {
            container.findViewById(ViewIds.closeWrapper).setVisibility(View.INVISIBLE);
            container.findViewById(ViewIds.countdownLayout).setVisibility(View.VISIBLE);
            if(container.findViewById(ViewIds.countdownText) != null) {
                ((TextView)container.findViewById(ViewIds.countdownText)).setText(countdown + "");
            }
            // Same countdown as in buildCustomView. The button and countdown views come from the
            // inflated close-button layout added just above.
            countdownRunnable = new Runnable() {
                @Override
                public void run() {
                    if (countdown == 1) {
                        countdownHandler.removeCallbacksAndMessages(null);
                        container.findViewById(ViewIds.closeWrapper).setVisibility(View.VISIBLE);
                        container.findViewById(ViewIds.countdownLayout).setVisibility(View.INVISIBLE);
                    } else {
                        countdownHandler.postDelayed(this, 1000);
                        countdown--;
                        if(container.findViewById(ViewIds.countdownText) != null) {
                            ((TextView)container.findViewById(ViewIds.countdownText)).setText(countdown + "");
                        }
                    }
                }
            };
            countdownHandler.postDelayed(countdownRunnable, 1000);
        }
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAd();
            }
        });
    }
}
