/*
 * Runs AppLovin MAX advertising for one activity: banners, full-screen interstitial and native ads
 * chosen by price, and a rewarded video, all driven by remote config read through SdkManager.
 * initSdk starts the SDKs once per process. The MAX init callback, or an outside call, then
 * reaches launchPreloadAd, which builds the ad objects from config and preloads them after a
 * delay. Each showInterstitial opens a numbered round in adListMap, and loaded ads report through
 * onAdLoaded, which keeps the highest price first. endRound, called early or by the round timeout,
 * shows the winner. Revenue callbacks send analytics events and keep a running total in
 * SharedPreferences, and several flags and timestamps are static and shared by every instance.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import ads.AdBase;
import ads.AdDispatcher;
import ads.BannerAdLoader;
import ads.InterstitialAdManager;
import ads.NativeAdView;
import ads.NativeBannerAd;
import ads.RewardedVideoAd;

import plugin.AdCallback;
import plugin.AdController;

import app.constants.AdEvent;
import app.constants.AdFormat;
import app.constants.EncodedStrings;
import app.constants.StringTable;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;
import com.bytedance.sdk.openadsdk.api.init.PAGSdk;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.cytatix.ad.NetworkChangeReceiver;
import com.cytatix.ad.SlideInPanel;
import com.unity3d.ads.metadata.MetaData;

import java.lang.reflect.Method;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sdk.core.SdkManager;

import storage.LocalStorage;

import strings.StringRes;

/**
 * Acts both as the AdController the plugin layer calls and as the owner handed to every banner,
 * full-screen and reward ad object it creates. Most lifecycle overrides are empty. The working
 * paths are init, initSdk, showBanner, showInterstitial, showVideo and hideBanner.
 */
public class MaxAdManager implements AdController {
    /**
     * Decoded once when the instance is built and passed to the MAX init configuration builder in
     * initAppLovin.
     */
    private final String sdkKey = StringRes.decode(EncodedStrings.appLovinSdkKey);
    public String adTag = "ApplovinAd";
    public Context context = null;
    public AdCallback callback = null;
    private RelativeLayout rootLayout = null;
    private RelativeLayout bottomLayout = null;
    private RelativeLayout middleLayout = null;
    public RelativeLayout nativeLayout = null;
    private RelativeLayout rewardLayout = null;
    public RelativeLayout contentLayout = null;
    public static Map pendingMap = new HashMap();
    public static int sharedCount = 0;
    public static Map sharedCacheMap = new HashMap<>();
    private static HashMap extraCacheMap = new HashMap<>();
    /**
     * Maps a round index to its bid list. A list means the round is collecting, or pre-collecting
     * for the next show, and a null value means endRound or a native show closed it. Keys are
     * autoboxed Integers, so get(currentIndex) and get(currentIndex + 1) hit the same entries that
     * were put with int arguments.
     */
    private Map adListMap = new HashMap();
    private Map loadedMap = new HashMap();
    /**
     * Round counter. showInterstitial increments it before opening a round, so loads filed under
     * the old currentIndex + 1 become the new round's list.
     */
    int currentIndex = 0;
    Configuration lastConfig = null;
    int orientation = 0;
    boolean sdkInitialized = false;
    boolean adapterReady = false;
    /**
     * AdDispatcher objects in m_banner_configs order, filled by loadBannerConfigs. showBannerAt
     * indexes into it.
     */
    private List bannerAds = new ArrayList();
    /**
     * Full-screen ads in m_interstitial_configs order. Its size is the number of loads that lets
     * onAdLoaded and endRound treat a round as complete, and position 1 is the fallback ad
     * endRound picks.
     */
    private List adList = new ArrayList();
    public static AppLovinSdk appLovinSdk;
    public static boolean isLandscape = false;
    private RewardedVideoAd rewardVideoAd;
    public int bannerWidth = -2;
    public int bannerHeight = -1;
    private boolean videoPending = true;
    public boolean isPaused = false;
    public String adType = StringRes.decode(EncodedStrings.defaultAdType);
    public static Long lastShowTime = 0L;
    public static Long lastLoadTime = 0L;
    public static Long lastClickTime = 0L;
    public static Long bannerLastTime = 0L;
    public static Long interLastTime = 0L;
    public static Long rewardLastTime = 0L;
    public static Long priceThreshold = 0L;
    public static Long lastRequestTime = 0L;
    public static Long retryTime = 0L;
    public static Long timeoutTime = 0L;
    /**
     * Set to 0 by handleNoNetwork, endRound and showAdOfType when nothing could be shown.
     */
    public long lastRefreshTime;
    public static Long refreshIntervalMs = 60000L;
    public static boolean initialized = false;
    /**
     * Static, so initOnce starts the SDKs at most once per process even when several instances
     * exist.
     */
    private static final AtomicBoolean initStarted = new AtomicBoolean();
    private double[] weights = null;

    private double minRevenue = 1E-2;
    public int bidTimeoutSeconds = 1800;
    /**
     * Read from LocalStorage in loadPersistentCounters. It picks the show-count key in modes 0 and
     * 1 of getCurrentAdType and onAdDisplayed.
     */
    public int dailyCount = 0;
    public boolean isReady = false;
    public Activity activity = null;
    public boolean shouldReload = false;
    boolean isShowing = false;
    int loadRetryCount = 0;

    public static double totalRevenue = 0, bannerRevenue = 0, interRevenue = 0;
    /**
     * Bound to the main looper. Only timeoutChecker posts on it in this class, which matters
     * because the checker clears every message on it.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private Runnable timeoutChecker;
    /**
     * Flipped once by onMaxAdLoaded and polled by timeoutChecker to log how long the first MAX
     * load took.
     */
    public final AtomicBoolean adLoaded = new AtomicBoolean();
    /**
     * First-display flags for reportFirstDisplay. compareAndSet lets only the first display of
     * each format group log its time for this instance.
     */
    public final AtomicBoolean bannerShown = new AtomicBoolean();
    public final AtomicBoolean interShown = new AtomicBoolean();
    public final AtomicBoolean rewardShown = new AtomicBoolean();
    public int checkCount = 0;
    long firstDisplayTime;
    /**
     * Longest attribution id seen so far. getUserId replaces it only with a longer one.
     */
    String userId = "";
    boolean isLoadingStarted = false;
    public boolean bannerShowing = false;
    /**
     * Starts true so launchPreloadAd does not replay an empty lastAdJson before any showBanner
     * call. hideBanner sets it back to true.
     */
    public boolean bannerHidden = true;
    String currentAdUnit = "";
    /**
     * These banner values are filled by showBanner from the per-unit entry in adConfigMap, with
     * -999 marking a missing width or height.
     */
    public int bannerWidthDp = -2;
    public int bannerHeightDp = 60;
    public int bannerMarginBottom = 0;
    public int bannerMarginTop = 0;
    public int bannerMarginLeft = 0;
    public int bannerMarginRight = 0;
    public String bannerPosition = StringRes.decode(EncodedStrings.defaultPlaceholder);
    boolean isPreload = false;
    String lastAdJson = "";
    boolean isFirstLoad = true;
    /**
     * Counts disconnected checks in handleNoNetwork. Nothing in this class resets it, so once it
     * passes the threshold each later disconnected check shows the panel again.
     */
    private int noNetworkCount = 0;
    /**
     * State for showing two ads as a pair. isInterstitialPending and pendingAdType (1 for the
     * interstitial, 2 for the native) are set by showInterstitial and consumed by onRetryAd, and
     * twoIntervalCount spaces out how often the pair is tried.
     */
    public boolean isInterstitialPending = false;
    public int twoIntervalCount = 0;
    public int pendingAdType = 0;


    /**
     * Maps an ad unit id to its JSON config. loadAdConfigs fills it and showBanner reads it.
     */
    public Map adConfigMap = new HashMap();
    public JSONObject adConfigJson = new JSONObject();
    /**
     * Yields an eight-digit day string. loadPersistentCounters parses it as an int, and mode 2 of
     * the show-count key uses it as text.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

    int loadTimes = 1;
    int showTimes = 0;
    long clickTime = 0;
    int failCount = 0;
    private long sdkInitTime;
    AdState adState = AdState.NONE;
    /**
     * Cached class for the reflective Pangle revenue call.
     */
    Class pagsClass = null;

    /**
     * Runs from init. The first-day value is written only while the stored one reads 0, so the
     * first recorded day sticks. The day count and total request count are only read here.
     */
    private void loadPersistentCounters() {
        if (LocalStorage.getInt(StringRes.decode(EncodedStrings.firstDayKey)) == 0) {
            LocalStorage.putInt(StringRes.decode(EncodedStrings.firstDayKey), Integer.parseInt(dateFormat.format(new Date())));
        }
        this.dailyCount = LocalStorage.getInt(StringRes.decode(EncodedStrings.dayCountKey));
        this.totalCpRequests = LocalStorage.getInt("app_total_cp_req_count");
    }

    /**
     * Returns at once when the static appLovinSdk is already set. The settings are changed before
     * initialize is called, the init callback may start preloading, and two delayed checks log how
     * long init and the first load take.
     */
    private void initAppLovin(Context context) {
        if (appLovinSdk != null) return;

        AppLovinSdkInitializationConfiguration initConfig = AppLovinSdkInitializationConfiguration
                .builder(sdkKey, context)
                .setMediationProvider("max")
                .build();

        // Settings come from AppLovinSdk.getInstance before appLovinSdk is assigned. getUserId
        // runs here while userId is still empty, so it does not touch the unassigned static.
        AppLovinSdkSettings appLovinSettings = AppLovinSdk.getInstance(context).getSettings();
        // Passes the interstitial, rewarded and native format labels, joined by commas with no
        // spaces, under a decoded key.
        appLovinSettings.setExtraParameter(StringRes.decode(EncodedStrings.extraParamFormatsKey),
                MaxAdFormat.INTERSTITIAL.getLabel()+","+MaxAdFormat.REWARDED.getLabel()+","+MaxAdFormat.NATIVE.getLabel());
        appLovinSettings.setExtraParameter(StringRes.decode(EncodedStrings.extraParamFlagKey), "0");
        appLovinSettings.setUserIdentifier(getUserId());
        appLovinSdk = AppLovinSdk.getInstance(context);

        // COPPA defaults to false and is read from config only when the key exists. The Unity Ads
        // metadata is committed before initialize is called.
        boolean isCOPPAEnabled=false;

        if(SdkManager.hasConfigKey("coppa"))
        {
            isCOPPAEnabled=SdkManager.getBoolConfig("coppa");
        }
        MetaData metaData=new MetaData(context);
        metaData.set("user.nonbehavioral", isCOPPAEnabled);
        metaData.commit();

        // Start time of init, also used as the base for reportFirstDisplay's elapsed seconds.
        sdkInitTime = System.currentTimeMillis();
        appLovinSdk.initialize(initConfig, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                // Set before any other check, so the 5 s check below does not log whatever the
                // outcome.
                sdkInitialized = true;
                long initDuration = System.currentTimeMillis() - sdkInitTime;
                // The callback fires either way, and isInitialized picks which of the two events
                // is logged.
                if (appLovinSdk.isInitialized()) {
                    SdkManager.logEvent("Max\u521d\u59cb\u5316\u6210\u529f");
                } else {
                    SdkManager.logEvent("Max\u521d\u59cb\u5316\u5931\u8d25");
                }

                // Preloading starts here only under GDPR, or when an activity exists and is_ump is
                // present and false. Otherwise launchPreloadAd must be called from elsewhere.
                if(SdkManager.isGdprRequired || (MaxAdManager.this.activity != null && SdkManager.hasConfigKey("is_ump") && !SdkManager.getBoolConfig("is_ump")))
                {
                    MaxAdManager.this.launchPreloadAd();
                }
            }
        });

        // new Handler() uses the calling thread's looper, so initOnce must run on a thread that
        // has one. After 5 s it logs once if the callback has not fired.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!sdkInitialized) {
                    SdkManager.logEvent("Max\u8d85\u8fc7\u4e94\u79d2\u949f\u672a\u521d\u59cb\u5316\u6210\u529f");
                }
            }
        }, 5000);

        // Polls every 5 s. While nothing has loaded it logs a failure mark at 20, 30, 40, 50 and
        // 60 s and stops after the twelfth tick. On the first tick that sees a load it logs a
        // success mark if the time is between 20 and 55 s, then clears mainHandler.
        timeoutChecker = new Runnable() {
            @Override
            public void run() {
                checkCount++;
                int elapsedSeconds = checkCount * 5;
                if (!adLoaded.get()) {
                    if (elapsedSeconds > 15 && elapsedSeconds % 10 == 0) {
                        SdkManager.logEvent("MaxAdLoadedFailTime-" + elapsedSeconds + "s");
                    }

                    // Checks again every 5 seconds and gives up after 60 seconds
                    if (checkCount < 12) {
                        mainHandler.postDelayed(timeoutChecker, 5000);
                    }
                } else {
                    if (checkCount > 3 && checkCount < 12) {
                        SdkManager.logEvent("MaxAdLoadedSuccessTime-" + elapsedSeconds + "s");
                    }
                    // Clears every message on mainHandler, which ends the polling.
                    mainHandler.removeCallbacksAndMessages(null);

                }
            }
        };
        mainHandler.postDelayed(timeoutChecker, 5000);


    }


    /**
     * Builds the MAX impression fields into JSON and calls the static setAdRevenue(JSONObject) on
     * PAGSdk through reflection. Any failure, including a missing method, is swallowed, so the
     * Pangle call cannot break reportRevenue.
     */
    private void reportPangleRevenue(MaxAd ad) {
        try {
            if (this.pagsClass == null) {
                this.pagsClass = PAGSdk.class;
            }
            double revenue = ad.getRevenue();
            // The country code comes from the current MAX configuration, and a failure reading it
            // also lands in the outer catch.
            String countryCode = AppLovinSdk.getInstance(context).getConfiguration().getCountryCode();
            String networkName = ad.getNetworkName();
            String adUnitId = ad.getAdUnitId();
            String format = ad.getFormat().toString();
            String placement = ad.getPlacement();
            String networkPlacement = ad.getNetworkPlacement();
            JSONObject pAngleParams = new JSONObject();
            try {
                pAngleParams.put("revenue", revenue);
                pAngleParams.put("country_code", countryCode);
                pAngleParams.put("network_name", networkName);
                pAngleParams.put("ad_unit_id", adUnitId);
                pAngleParams.put("ad_format", format);
                pAngleParams.put("placement", placement);
                pAngleParams.put("network_placement", networkPlacement);
                pAngleParams.put("device_ad_mediation_platform", "applovin_max_sdk");
            } catch (JSONException e) {
                // A put that throws stops the remaining puts, and the partial object is still
                // sent.
                e.printStackTrace();
            }

            Class<?> pAngleSdk = this.pagsClass;
            Method revenueMethod = pAngleSdk.getMethod("setAdRevenue", JSONObject.class);
            // invoke with a null target works only because the method is static.
            revenueMethod.invoke(null, pAngleParams);
        } catch (Exception ignore) {
        }
    }

    public void saveShowCount(int count,String key) {
        // Stored under a decoded prefix plus the mode key built by onAdDisplayed, the same key
        // getShowCount reads.
        LocalStorage.putInt(StringRes.decode(EncodedStrings.showCountPrefix)+key, count);
    }


    public static String formatNumber(double number, int max) {
        // Grouping is off and at most max fraction digits remain, with the default locale's
        // separator. For example, 1234.5678 with max 2 gives 1234.57 under a dot-decimal locale.
        NumberFormat nf = NumberFormat.getInstance();
        nf.setGroupingUsed(false);
        nf.setMaximumFractionDigits(max);
        return nf.format(number);
    }


    // Returns the alternate type while the stored show count is below the configured limit
    private String getCurrentAdType() {
        String type = StringRes.decode(EncodedStrings.defaultAdType);
        if (SdkManager.hasConfigKey(StringRes.decode(EncodedStrings.showCountModeKey)) && SdkManager.hasConfigKey(StringRes.decode(EncodedStrings.showCountLimitKey))) {
            // A limit of 0 or less keeps the default type. A mode other than 0, 1 or 2 does too,
            // since the key stays empty.
            if (SdkManager.getIntConfig(StringRes.decode(EncodedStrings.showCountLimitKey)) > 0) {
                int limit = SdkManager.getIntConfig(StringRes.decode(EncodedStrings.showCountLimitKey));
                int mode = SdkManager.getIntConfig(StringRes.decode(EncodedStrings.showCountModeKey));
                String key = "";
                // Mode 0 counts only while dailyCount is 0, under key "0". Mode 1 keys by
                // dailyCount and mode 2 by today's date. Example: in mode 2 with limit 3, two
                // alternate shows saved today give 2 < 3, so the alternate type wins, and after
                // the third save the default returns.
                switch (mode) {
                    case 0:
                        key = dailyCount == 0 ? "0" : "";
                        break;
                    case 1:
                        key = String.valueOf(dailyCount);
                        break;
                    case 2:
                        key = dateFormat.format(new Date());
                        break;
                }
                if (!key.isEmpty()) {
                    if (getShowCount(key) < limit) {
                        type = StringRes.decode(EncodedStrings.alternateAdType);
                    }
                }
            }
        }
        return type;
    }

    //任何广告A加载完成后添加到List
    private void addToPriceList(int showIndex, AdBase ad) {
        try {
            // The list for showIndex must exist. A null list throws inside the try and is only
            // logged, so the ad is not filed.
            List priceList = (List) adListMap.get(showIndex);
            int len = priceList.size();
            if (len > 0) {
                AdBase adb = (AdBase) priceList.get(0);
                double price = adb.maxAd.getRevenue();
                double secondPrice = ad.maxAd.getRevenue();

                // With a multiplier above 1, native revenue is scaled for this comparison only.
                // The scaling is skipped if either ad is an interstitial whose network name
                // contains admob or google. Example: a native at 0.4 times 1.5 becomes 0.6, which
                // beats an interstitial at 0.5.
                if (SdkManager.hasConfigKey(StringRes.decode(EncodedStrings.priceMultiplierKey)) && SdkManager.getDoubleConfig(StringRes.decode(EncodedStrings.priceMultiplierKey)) > 1) {
                    double priceMultiplier = SdkManager.getDoubleConfig(StringRes.decode(EncodedStrings.priceMultiplierKey));
                    boolean priceNotGoogle = !(adb instanceof InterstitialAdManager && (adb.maxAd.getNetworkName().toLowerCase().contains("admob") || adb.maxAd.getNetworkName().toLowerCase().contains("google")));
                    boolean secondPriceNotGoogle = !(ad instanceof InterstitialAdManager && (ad.maxAd.getNetworkName().toLowerCase().contains("admob") || ad.maxAd.getNetworkName().toLowerCase().contains("google")));

                    if (priceNotGoogle && secondPriceNotGoogle) {
                        if (adb instanceof NativeAdView) {
                            price = adb.maxAd.getRevenue() * priceMultiplier;
                        }

                        if (ad instanceof NativeAdView) {
                            secondPrice = ad.maxAd.getRevenue() * priceMultiplier;
                        }
                    }
                }

                // Only index 0 is kept as the highest, and the rest stay in arrival order. A new
                // ad that ties or beats the head takes index 0, and the old head moves to the end.
                // Example: prices 0.3, 0.2, 0.9 give [0.3], then [0.3, 0.2], then [0.9, 0.2, 0.3].
                if (price > secondPrice) {
                    priceList.add(ad);
                } else {
                    priceList.set(0, ad);
                    priceList.add(adb);
                }
            } else {
                priceList.add(ad);
            }


            for (int i = 0; i < priceList.size(); i++) {
            }
            adListMap.put(showIndex, priceList);
        } catch (Exception e) {
            e.printStackTrace();
            SdkManager.logEvent("\u52a0\u8f7d\u6210\u529f\u540e\u6dfb\u52a0\u5230\u4ef7\u683c\u7f13\u5b58\u4ea7\u751f\u5f02\u5e38\uff1a" + e.getMessage());
        }
    }

    private static Map cacheMap = new HashMap<>();

    /**
     * Does nothing while connected. The threshold defaults to 2, so the panel first shows on the
     * third disconnected check, and lastRefreshTime is reset along with it.
     */
    private void handleNoNetwork() {
        if (!NetworkChangeReceiver.isConnected) {
            this.noNetworkCount++;
            int threshold = 2;
            if (SdkManager.hasConfigKey("no_network_check_count")) {
                threshold = SdkManager.getIntConfig("no_network_check_count");
            }

            if (this.noNetworkCount > threshold) {
                SlideInPanel.getInstance(this.context).show(this.activity);
                lastRefreshTime = 0L;
            }
        }
    }

    public void loadAdConfigs() {
        // Entries are keyed by ad id, so a later duplicate replaces an earlier one. A bad entry
        // throws into the catch, and the entries after it are not loaded.
        try {
            if (SdkManager.hasConfigKey(StringRes.decode(EncodedStrings.adConfigsKey))) {
                JSONArray configs = SdkManager.getJsonArrayConfig(StringRes.decode(EncodedStrings.adConfigsKey));
                if (configs != null) {
                    for (int i = 0; i < configs.length(); i++) {
                        JSONObject adConfig = (JSONObject) configs.get(i);
                        adConfigMap.put(adConfig.getString(StringRes.decode(EncodedStrings.adIdKey)), adConfig);
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A matching pending message shows the first ready ad of the other type: after the
     * interstitial (pendingAdType 1) it shows a ready native and sets 2, and if none is ready
     * nothing shows. Any other message, or no pending pair, reloads the fallback ad when the value
     * is 1 and then preloads everything.
     */
    public void onRetryAd(int messageValue) {
        if (this.isInterstitialPending && messageValue == this.pendingAdType) {
            this.isInterstitialPending = false;
            for (int i = 0; i < this.adList.size(); i++) {
                if (((AdBase) this.adList.get(i)).isReady()) {
                    AdBase adBase = (AdBase) this.adList.get(i);
                    if (adBase instanceof InterstitialAdManager) {
                        if (this.pendingAdType != 1) {
                            this.pendingAdType = 1;
                            adBase.show();
                            break;
                        }
                    }
                    if (adBase instanceof NativeAdView) {
                        if (this.pendingAdType != 2) {
                            this.pendingAdType = 2;
                            adBase.show();
                            break;
                        }
                    }
                }
            }
        } else {
            if (messageValue == 1) {
                this.showFallbackAd();
            }

            this.preloadAds();
        }
    }

    /**
     * A list for currentIndex means the round opened by openRound is still collecting bids.
     * Once endRound or a native show nulls that entry, later loads are filed under
     * currentIndex + 1. That next round then starts with them already priced.
     */
    public void onAdLoaded(AdBase adBase) {
        if (this.adListMap.get(this.currentIndex) != null) {
            String currentAdType = this.getCurrentAdType();
            if (!((List) this.adListMap.get(this.currentIndex)).contains(adBase)) {
                this.addToPriceList(this.currentIndex, adBase);
                // An interstitial load under the default type ends the round at once, so the first
                // interstitial to load wins without waiting. Under the alternate type it only
                // joins the list. Either way it returns before the all-reported check below.
                if (adBase instanceof InterstitialAdManager) {
                    if (currentAdType.equals(StringRes.decode(EncodedStrings.defaultAdType))) {
                        this.endRound();
                    }

                    return;
                }

                // A native load under the alternate type is shown at once. The round is closed by
                // hand here rather than through endRound, so bidFailCount and isFallbackPending
                // are left unchanged.
                if (adBase instanceof NativeAdView && currentAdType.equals(StringRes.decode(EncodedStrings.alternateAdType))) {
                    this.isIdle = true;
                    this.roundHandler.removeCallbacks(this.roundTimeout);
                    this.adListMap.put(this.currentIndex, null);
                    this.isFallback = true;
                    adBase.show();
                    return;
                }
            }

            // Ends the round early once every ad in adList has a place in the list. A repeated
            // load from an ad already listed skips filing but still reaches this check.
            if (this.adListMap.get(this.currentIndex) != null && ((List) this.adListMap.get(this.currentIndex)).size() == this.adList.size()) {
                this.endRound();
            }

        } else {

            // When the round is closed or not yet open, the load is filed ahead for the next
            // round, which openRound then finds already priced.
            if (!this.adListMap.containsKey(this.currentIndex + 1)) {
                this.adListMap.put(this.currentIndex + 1, new ArrayList());
            }

            if (!((List) this.adListMap.get(this.currentIndex + 1)).contains(adBase)) {
                this.addToPriceList(this.currentIndex + 1, adBase);
            }
        }
    }

    public void refreshNetworkState() {
        // Runs the network check first, then SdkManager decides whether to show a rating prompt
        // for the activity.
        this.handleNoNetwork();
        SdkManager.showRateIfNeeded(activity);
    }

    public void onMaxAdLoaded(MaxAd ad) {
        // Only the first call changes the flag, and later loads are no-ops.
        adLoaded.compareAndSet(false, true);

    }

    public void preloadAds() {
        // Cancels a pending launchPreloadAd timer so preloading does not run twice, then nulls the
        // handler.
        if (this.timeoutHandler != null) {
            this.timeoutHandler.removeCallbacksAndMessages(null);
            this.timeoutHandler = null;
        }

        SdkManager.logEvent(StringTable.stopAdsLog);
        // appLovinSdk must already be assigned by initAppLovin, since it is dereferenced here.
        if (!appLovinSdk.isInitialized()) {
            SdkManager.logEvent(StringRes.decode(EncodedStrings.stopNotInitializedLog));
        }

        // Disabled entries stay in adList, so they still count in the adList.size() comparisons,
        // but they are not preloaded here.
        for (int i = 0; i < this.adList.size(); i++) {
            if (((AdBase) this.adList.get(i)).enabled) {
                ((AdBase) this.adList.get(i)).preload();
            }
        }

    }

    public void updateBannerLayouts() {
        // Re-lays out every banner dispatcher. loadNextBanner calls it when a banner is already
        // showing.
        for (int i = 0; i < this.bannerAds.size(); i++) {
            ((AdDispatcher) this.bannerAds.get(i)).updateLayout();
        }
    }

    public void onAdShown() {
    }

    public void onAdClicked() {
    }

    public void reportRevenue(MaxAd ad) {
        // Sends events in order: first-display timing, the revenue event, the impression event,
        // the optional Pangle call, then the running total. One catch wraps all of it, so an
        // exception in an earlier step skips the later ones.
        try {
            this.reportFirstDisplay(ad);
            double revenue = ad.getRevenue();
            String network = ad.getNetworkName();
            String adUnitId = ad.getAdUnitId();
            String format = ad.getFormat().getDisplayName();
            Bundle params = new Bundle();
            params.putString(StringRes.decode(EncodedStrings.platformKey), StringRes.decode(EncodedStrings.platformValue));
            params.putString(StringRes.decode(EncodedStrings.networkKey), network);
            params.putString(StringRes.decode(EncodedStrings.formatKey), format);
            params.putString(StringRes.decode(EncodedStrings.adUnitKey), adUnitId);
            params.putDouble(StringRes.decode(EncodedStrings.revenueKey), revenue);
            params.putString(StringRes.decode(EncodedStrings.labelKey), StringRes.decode(EncodedStrings.labelValue));
            Map payload = new HashMap();
            payload.put(StringRes.decode(EncodedStrings.paramsKey), params);
            SdkManager.reportCustomEvent(StringRes.decode(EncodedStrings.revenueEvent), payload);

            this.reportImpression(ad);
            if (SdkManager.hasConfigKey("pangle_impression") && SdkManager.getBoolConfig("pangle_impression")) {
                this.reportPangleRevenue(ad);
            }

            // The running total is a float in a preferences file named after its own key. Once it
            // reaches 0.005 it is reported and reset to 0, and otherwise it is stored. Example:
            // 0.003 stored plus 0.0025 is 0.0055, which is reported, while 0.001 instead would
            // store 0.004.
            SharedPreferences prefs = this.context.getApplicationContext().getSharedPreferences(StringRes.decode(EncodedStrings.accumulatedRevenueKey), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            String revenueKey = StringRes.decode(EncodedStrings.accumulatedRevenueKey);
            float accumulatedRevenue = prefs.getFloat(revenueKey, 0.0F);
            accumulatedRevenue = (float) ((double) accumulatedRevenue + revenue);
            if ((double) accumulatedRevenue >= 0.005D) {
                // payload is reused, and its params entry is replaced with the total.
                params = new Bundle();
                params.putDouble(StringRes.decode(EncodedStrings.revenueKey), (double) accumulatedRevenue);
                params.putString(StringRes.decode(EncodedStrings.labelKey), StringRes.decode(EncodedStrings.labelValue));
                payload.put(StringRes.decode(EncodedStrings.paramsKey), params);
                SdkManager.reportCustomEvent(StringRes.decode(EncodedStrings.accumulatedRevenueEvent), payload);
                editor.putFloat(StringRes.decode(EncodedStrings.accumulatedRevenueKey), 0.0F);
            } else {

                editor.putFloat(revenueKey, accumulatedRevenue);
            }

            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void reportFirstDisplay(MaxAd ad) {
        String format = ad.getFormat().getLabel();

        // interval is in whole seconds, since the long division truncates before widening: 12700
        // ms gives 12, which roundUpToFive turns into 15. Interstitial and native share one flag,
        // so only the first full-screen display of either logs.
        double interval = (System.currentTimeMillis() - this.sdkInitTime) / 1000L;
        String eventName = "";
        boolean firstDisplay = false;

        if ((format.equalsIgnoreCase("inter") || format.equalsIgnoreCase("native"))) {
            if (this.interShown.compareAndSet(false, true)) {
                firstDisplay = true;
                eventName = "InterstitialAd";
            }
        } else if (format.equalsIgnoreCase("rewarded")) {
            if (this.rewardShown.compareAndSet(false, true)) {
                firstDisplay = true;
                eventName = "RewardVideoAd";
            }
        } else if(format.equalsIgnoreCase("banner"))
        {
            if(this.bannerShown.compareAndSet(false, true)){
                firstDisplay = true;
                eventName = "BannerAd";
            }
        }

        if (firstDisplay) {
            SdkManager.logEvent("AdFirstDisplayedTime-" + eventName + "-" + this.roundUpToFive(interval) + "s");
        }

    }


    public void reportRevenueEvent(String adReportType, String networkName, String adFormat, String adUnitId, double revenue, String placement, int precision) {
        // Does the same reporting and running total as reportRevenue, with caller-supplied fields.
        // It does not log first display or impressions, and the total's event keeps the fixed
        // decoded label rather than the passed placement.
        Bundle params = new Bundle();
        params.putString(StringRes.decode(EncodedStrings.platformKey), adReportType);
        params.putString(StringRes.decode(EncodedStrings.networkKey), networkName);
        params.putString(StringRes.decode(EncodedStrings.formatKey), adFormat);
        params.putString(StringRes.decode(EncodedStrings.adUnitKey), adUnitId);
        params.putDouble(StringRes.decode(EncodedStrings.revenueKey), revenue);
        params.putString(StringRes.decode(EncodedStrings.labelKey), placement);

        // Only the exact string Admob adds precisionType. Codes 0 to 3 map to the names below, and
        // any other code gives Invalid.
        if (adReportType.equals("Admob")) {
            String precisionType;
            switch (precision) {
                case 0:
                    precisionType = "UNKNOWN";
                    break;
                case 1:
                    precisionType = "ESTIMATED";
                    break;
                case 2:
                    precisionType = "PUBLISHER_PROVIDED";
                    break;
                case 3:
                    precisionType = "PRECISE";
                    break;
                default:
                    precisionType = "Invalid";
                    break;
            }

            params.putString("precisionType", precisionType);
        }


        Map payload = new HashMap();
        payload.put(StringRes.decode(EncodedStrings.paramsKey), params);
        SdkManager.reportCustomEvent(StringRes.decode(EncodedStrings.revenueEvent), payload);
        SharedPreferences prefs = this.context.getApplicationContext().getSharedPreferences(StringRes.decode(EncodedStrings.accumulatedRevenueKey), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        String revenueKey = StringRes.decode(EncodedStrings.accumulatedRevenueKey);
        float accumulatedRevenue = prefs.getFloat(revenueKey, 0.0F);
        accumulatedRevenue = (float) ((double) accumulatedRevenue + revenue);
        if ((double) accumulatedRevenue >= 0.005D) {
            params = new Bundle();
            params.putDouble(StringRes.decode(EncodedStrings.revenueKey), (double) accumulatedRevenue);
            params.putString(StringRes.decode(EncodedStrings.labelKey), StringRes.decode(EncodedStrings.labelValue));
            payload.put(StringRes.decode(EncodedStrings.paramsKey), params);
            SdkManager.reportCustomEvent(StringRes.decode(EncodedStrings.accumulatedRevenueEvent), payload);
            editor.putFloat(StringRes.decode(EncodedStrings.accumulatedRevenueKey), 0.0F);
        } else {
            editor.putFloat(revenueKey, accumulatedRevenue);
        }

        editor.commit();
    }

    public void reportImpression(MaxAd ad) {
        // Reports while the control value is 0, its default when the key is missing. Any other
        // value turns the report off.
        int control = 0;
        if (SdkManager.hasConfigKey(StringRes.decode(EncodedStrings.impressionControlKey))) {
            control = SdkManager.getIntConfig(StringRes.decode(EncodedStrings.impressionControlKey));
        }

        if (control == 0) {
            Bundle params = new Bundle();
            params.putDouble(StringRes.decode(EncodedStrings.impressionRevenueKey), ad.getRevenue());
            Map payload = new HashMap();
            payload.put(StringRes.decode(EncodedStrings.paramsKey), params);
            SdkManager.reportCustomEvent(StringRes.decode(EncodedStrings.impressionEvent), payload);
        }

    }

    public void reportAdRevenue(Map adData) {
        // Uses the same control as reportImpression. adData needs a non-null Double under revenue,
        // since unboxing null throws here with no catch. currency and adPlatform may be absent.
        int control = 0;
        if (SdkManager.hasConfigKey(StringRes.decode(EncodedStrings.impressionControlKey))) {
            control = SdkManager.getIntConfig(StringRes.decode(EncodedStrings.impressionControlKey));
        }

        if (control == 0) {
            Bundle params = new Bundle();
            params.putString("currency", (String) adData.get("currency"));
            params.putDouble("revenue", (Double) adData.get("revenue"));
            params.putString("adPlatform", (String) adData.get("adPlatform"));
            Map payload = new HashMap();
            payload.put(StringRes.decode(EncodedStrings.paramsKey), params);
            SdkManager.reportCustomEvent(StringRes.decode(EncodedStrings.impressionEvent), payload);
        }

    }

    public int roundUpToFive(double value) {
        // Rounds up to a whole number, then up to the next multiple of 5, keeping exact multiples.
        // Examples: 12.1 gives 13 then 15, 15 stays 15, and 0 stays 0.
        int intValue = (int) Math.ceil(value);
        int remainder = intValue / 5;
        return remainder * 5 + (intValue % 5 == 0 ? 0 : 5);
    }

    int totalCpRequests = 0;
    public int pendingCount = 0;

    public void showBannerAt(int index) {
        SdkManager.logEvent(StringRes.decode(EncodedStrings.bannerIndexLog) + index);
        // Reports a request failure when bannerAds is empty or index is at or past its end. This
        // also happens when loadBannerConfigs has not run yet.
        if (this.bannerAds.isEmpty() || index >= this.bannerAds.size()) {
            SdkManager.reportAdResult(AdFormat.BANNER, AdEvent.AD_ID_REQUEST_FAIL);
            SdkManager.logEvent(StringTable.bannerRequestFailLog);
            SdkManager.logEvent(StringTable.bannerRequestFailDetailLog);
            return;
        }
        AdDispatcher bannerAd = (AdDispatcher) this.bannerAds.get(index);
        bannerAd.show();
    }

    public void endRound() {
        // Closes the current round. isIdle goes true and the timeout is cancelled first, so a late
        // roundTimeout does nothing. A non-empty list is shown by type, and an empty one clears
        // the round and runs the network check.
        this.isIdle = true;
        this.isFallbackPending = false;
        this.roundHandler.removeCallbacks(this.roundTimeout);
        List priceList = (List) this.adListMap.get(this.currentIndex);
        this.isBidFailed = false;
        SdkManager.logEvent(StringTable.refreshStartLog);
        if (priceList != null && priceList.size() != 0) {
            String currentAdType = this.getCurrentAdType();
            // For the alternate type, shows the best-placed native and marks the show as a
            // fallback. showAdOfType reads adListMap for this round, so the null must be written
            // only after it.
            if (currentAdType.equals(StringRes.decode(EncodedStrings.alternateAdType))) {
                this.isFallback = true;
                this.showAdOfType(StringRes.decode(EncodedStrings.alternateAdType));
                this.adListMap.put(this.currentIndex, null);
            } else {
                // Only complete rounds count: when every ad reported and an interstitial still
                // won, bidFailCount grows. Past bidFailLimit, with two or more ads, adList[1] is
                // kept for showFallbackAd and the count restarts. Example: a limit of 3 sets it on
                // the fourth such round.
                if (this.adListMap.get(this.currentIndex) != null && ((List) this.adListMap.get(this.currentIndex)).size() == this.adList.size()) {
                    AdBase adBase = (AdBase) priceList.get(0);
                    if (adBase instanceof InterstitialAdManager) {
                        ++this.bidFailCount;
                        // After too many wins of the default ad, the second configured ad is kept as fallback
                        if (this.bidFailLimit > 0 && this.bidFailCount > this.bidFailLimit && this.adList.size() > 1) {
                            this.isFallbackPending = true;
                            this.fallbackAd = (AdBase) this.adList.get(1);
                            this.bidFailCount = 0;
                        }
                    }
                }

                // For the default type, clears the round and shows index 0, the highest price
                // addToPriceList kept.
                this.adListMap.put(this.currentIndex, null);
                this.isFallback = false;
                SdkManager.logEvent(StringTable.showBestAdLog);
                AdBase adBase = (AdBase) priceList.get(0);
                adBase.show();
            }
        } else {

            // No bids arrived before the close, so the round is cleared and later loads go to the
            // next one.
            SdkManager.logEvent(StringTable.noAdCachedLog);
            SdkManager.logEvent(StringTable.interstitialNoAdLog);
            this.adListMap.put(this.currentIndex, null);
            this.lastRefreshTime = 0L;
            this.refreshNetworkState();
        }
    }

    public void showAdOfType(String adType) {
        // Walks the current round's list, which must be non-null, from index 0 in list order and
        // shows the first ad of the wanted type. If none matches, nothing shows and the network
        // check runs.
        List priceList = (List) this.adListMap.get(this.currentIndex);
        for (int i = 0; i < priceList.size(); i++) {
            if (adType.equals(StringRes.decode(EncodedStrings.alternateAdType)) && priceList.get(i) instanceof NativeAdView) {
                AdBase adb = (AdBase) priceList.get(i);
                adb.show();
                return;
            }

            if (adType.equals(StringRes.decode(EncodedStrings.defaultAdType)) && priceList.get(i) instanceof InterstitialAdManager) {
                AdBase adb = (AdBase) priceList.get(i);
                adb.show();
                return;
            }
        }

        this.lastRefreshTime = 0L;
        this.refreshNetworkState();
    }

    /**
     * Counts every display passed to onAdDisplayed.
     */
    int totalShowCount = 0;

    public void loadNextBanner() {

        // When the banner-enabled flag is present and false, it still calls showBannerAt(0) and
        // returns, skipping the showing check. A banner that is already showing is only re-laid
        // out. Otherwise index 0 is shown, and the first call also clears isFirstLoad.
        if (SdkManager.hasConfigKey(StringRes.decode(EncodedStrings.bannerEnabledKey)) && !SdkManager.getBoolConfig(StringRes.decode(EncodedStrings.bannerEnabledKey))) {
            SdkManager.logEvent(StringTable.bannerLoadLog);
            showBannerAt(0);
            return;
        }

        if (bannerShowing) {
            updateBannerLayouts();
            return;
        }


        if (this.isFirstLoad) {
            isFirstLoad = false;
            showBannerAt(0);
        } else {
            showBannerAt(0);
        }
        SdkManager.logEvent(StringTable.bannerLoadLog);
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    /**
     * isIdle is true when no round is waiting. openRound clears it, and endRound or a
     * native show sets it again.
     */
    boolean isIdle = true;
    boolean isRefreshing = true;
    /**
     * Both handlers are built on the constructing thread's looper. roundHandler carries
     * roundTimeout between openRound and endRound.
     */
    Handler roundHandler = new Handler() {
    };
    Handler retryHandler = new Handler() {
    };
    /**
     * Fires after the delay openRound posts and closes the round only if it is still open. The
     * seconds in the log come from their own key with a default of 3, not from the delay openRound
     * used.
     */
    Runnable roundTimeout = new Runnable() {
        public void run() {
            Double value = 3.0;

            if (SdkManager.hasConfigKey(StringRes.decode(EncodedStrings.timeoutLogSecondsKey))) {
                value = SdkManager.getDoubleConfig(StringRes.decode(EncodedStrings.timeoutLogSecondsKey));
            }
            if (!MaxAdManager.this.isIdle) {
                SdkManager.logEvent(StringRes.decode(EncodedStrings.timeoutLogPrefix) + Math.round(value) + StringRes.decode(EncodedStrings.timeoutLogSuffix));
                MaxAdManager.this.endRound();
            }
        }
    };

    public void openRound() {
        // Opens the round for currentIndex, keeping any list pre-collected by onAdLoaded. While
        // isPaused is true no ad is asked to tryShow, but the timeout is still posted, so the
        // round ends with whatever is listed.
        this.isIdle = false;
        if (!this.adListMap.containsKey(this.currentIndex)) {
            this.adListMap.put(this.currentIndex, new ArrayList());
        }

        for (int i = 0; i < this.adList.size() && !this.isPaused; ++i) {
            ((AdBase) this.adList.get(i)).tryShow();
        }
        Double value = 3.0;

        if (SdkManager.hasConfigKey(StringRes.decode(EncodedStrings.timeoutSecondsKey))) {
            value = SdkManager.getDoubleConfig(StringRes.decode(EncodedStrings.timeoutSecondsKey));
        }

        // Converts seconds to milliseconds: 2.5 configured gives 2500 ms, and the default is 3000
        // ms.
        value = value * 1000;
        this.roundHandler.postDelayed(this.roundTimeout, Math.round(value));
    }

    /**
     * Clearing bannerHidden lets launchPreloadAd replay this JSON if the request came before
     * preloading. Fields assigned before a parse failure keep their new values.
     */
    @Override
    public void showBanner(String adJson) {
        bannerHidden = false;
        lastAdJson = adJson;
        if (!MaxAdManager.appLovinSdk.isInitialized()) {
            SdkManager.logEvent(StringRes.decode(EncodedStrings.bannerNotInitializedLog));
        }
        SdkManager.reportAdResult(AdFormat.BANNER, AdEvent.AD_ID_REQUEST);
        SdkManager.logEvent(StringTable.bannerRequestLog);
        try {
            // getString throws when the id is missing. The catch logs it, and bannerHidden and
            // lastAdJson were already updated above.
            JSONObject jsonObject = new JSONObject(adJson);
            currentAdUnit = jsonObject.getString(StringRes.decode(EncodedStrings.adIdKey));
            // Per-unit settings come from adConfigMap, which loadAdConfigs fills first. Missing
            // width or height values become -999, and the rest fall back to 0 or the default
            // position.
            if (adConfigMap.containsKey(currentAdUnit)) {
                JSONObject itemConfig = (JSONObject) adConfigMap.get(currentAdUnit);
                if (itemConfig.has(StringRes.decode(EncodedStrings.refreshSecondsKey))) {
                    bannerHeightDp = itemConfig.getInt(StringRes.decode(EncodedStrings.refreshSecondsKey));
                } else {
                    bannerHeightDp = -999;
                }
                if (itemConfig.has(StringRes.decode(EncodedStrings.loadWidthKey))) {
                    bannerWidthDp = itemConfig.getInt(StringRes.decode(EncodedStrings.loadWidthKey));
                } else {
                    bannerWidthDp = -999;
                }
                if (itemConfig.has(StringRes.decode(EncodedStrings.displayLimitKey))) {
                    bannerMarginBottom = itemConfig.getInt(StringRes.decode(EncodedStrings.displayLimitKey));
                } else {
                    bannerMarginBottom = 0;
                }
                if (itemConfig.has(StringRes.decode(EncodedStrings.showWindowKey))) {
                    bannerMarginTop = itemConfig.getInt(StringRes.decode(EncodedStrings.showWindowKey));
                } else {
                    bannerMarginTop = 0;
                }
                if (itemConfig.has(StringRes.decode(EncodedStrings.clickLimitKey))) {
                    bannerMarginLeft = itemConfig.getInt(StringRes.decode(EncodedStrings.clickLimitKey));
                } else {
                    bannerMarginLeft = 0;
                }
                if (itemConfig.has(StringRes.decode(EncodedStrings.maxShowsKey))) {
                    bannerMarginRight = itemConfig.getInt(StringRes.decode(EncodedStrings.maxShowsKey));
                } else {
                    bannerMarginRight = 0;
                }
                if (itemConfig.has(StringRes.decode(EncodedStrings.placeholderKey))) {
                    bannerPosition = itemConfig.getString(StringRes.decode(EncodedStrings.placeholderKey));
                } else {
                    bannerPosition = StringRes.decode(EncodedStrings.defaultPlaceholder);
                }
            } else {

                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    bannerWidthDp = -999;
                } else {
                    bannerWidthDp = -999;
                }
                bannerHeightDp = -999;
                bannerMarginBottom = 0;
                bannerMarginRight = 0;
                bannerMarginLeft = 0;
                bannerMarginTop = 0;
                bannerPosition = StringRes.decode(EncodedStrings.defaultPlaceholder);

            }
            // isPreload changes only when the key is present and otherwise keeps its last value.
            if (jsonObject.has(StringRes.decode(EncodedStrings.preloadKey))) {
                isPreload = jsonObject.getBoolean(StringRes.decode(EncodedStrings.preloadKey));
            }

            // With admob_banner_id configured, the banner-enabled and bannerShowing checks in
            // loadNextBanner are skipped.
            if (SdkManager.hasConfigKey("admob_banner_id")) {
                showBannerAt(0);
            } else {
                loadNextBanner();
            }

        } catch (Exception e) {
            e.printStackTrace();
            SdkManager.logEvent(StringRes.decode(EncodedStrings.adJsonErrorLog) + e.getMessage());
        }
    }

    public void onAdDisplayed(String adType) {
        // Counts every display. showCountSinceClick grows only for shows that are neither fallback
        // nor bid-failed.
        totalShowCount++;
        if (!isFallback && !isBidFailed) {
            showCountSinceClick++;
        }

        if (adType.equals(StringRes.decode(EncodedStrings.alternateAdType))) {
            // The key must be built the same way as in getCurrentAdType, or the saved counts and
            // the limit check read different entries.
            if (SdkManager.hasConfigKey(StringRes.decode(EncodedStrings.showCountModeKey))) {
                int mode = SdkManager.getIntConfig(StringRes.decode(EncodedStrings.showCountModeKey));
                String key = "";
                switch (mode) {
                    case 0:
                        key = dailyCount == 0 ? "0" : "";
                        break;
                    case 1:
                        key = String.valueOf(dailyCount);
                        break;
                    case 2:
                        key = dateFormat.format(new Date());
                        break;
                }

                if (!key.isEmpty()) {
                    int count = getShowCount(key);
                    saveShowCount(++count, key);
                }
            }

            // With isBidFailed set, the click counter resets, and 1.5 s later the first
            // InterstitialAdManager in adList is asked to show with no readiness check.
            if (this.isBidFailed) {
                this.showCountSinceClick = 0;
                (new Handler()).postDelayed(new Runnable() {
                    public void run() {

                        for (int i = 0; i < MaxAdManager.this.adList.size(); i++) {
                            if (MaxAdManager.this.adList.get(i) instanceof InterstitialAdManager) {
                                ((AdBase) MaxAdManager.this.adList.get(i)).show();
                                break;
                            }
                        }
                    }
                }, 1500L);
            }
        }

    }


    @Override
    public void doApplication(Context context) {
        this.context = context;
    }

    /**
     * The remaining application hooks do nothing.
     */
    @Override
    public void doAttachBaseContext(Context base) {

    }

    @Override
    public void doOnLowMemory() {

    }

    @Override
    public void doOnTerminate() {

    }

    @Override
    public void doOnTrimMemory() {

    }

    @Override
    public void doOnConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void initSdk(Context ctx) {
        // Registers a network receiver on the given context on each call, then starts the SDKs,
        // which initOnce allows only once.
        new NetworkChangeReceiver().register(ctx);
        this.initOnce(ctx);
    }

    @Override
    public void init(Context context, AdCallback adCallback) {
        // A null context returns without any setup. A non-null one must be an Activity or the cast
        // throws, and the layouts are built before the counters are read.
        if (context == null) return;
        activity = (Activity) context;
        this.context = context;
        this.callback = adCallback;

        createLayouts(context);
        this.loadPersistentCounters();
    }

    private void createLayouts(Context context) {

        // rootLayout fills the activity and holds, in drawing order, the bottom and middle banner
        // layers, then the native layer, then the reward layer. contentLayout is added after
        // rootLayout, so it draws above all of them. Banners go into bottomLayout and full-screen
        // ads into nativeLayout.
        this.rootLayout = new RelativeLayout(context);
        // params is reused for contentLayout's addContentView below, and both fill the parent.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        ((Activity) context).addContentView(this.rootLayout, params);
        this.bottomLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The same params object is shared by bottomLayout and middleLayout.
        param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        this.middleLayout = new RelativeLayout(context);
        this.nativeLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams nativeParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        this.rewardLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams rewardParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        this.lastConfig = context.getResources().getConfiguration();
        // Captured once here and read by showBanner.
        this.orientation = this.lastConfig.orientation;
        isLandscape = this.orientation == Configuration.ORIENTATION_LANDSCAPE;
        this.bottomLayout.setLayoutParams(param);
        this.middleLayout.setLayoutParams(param);
        this.rootLayout.addView(this.bottomLayout);
        this.rootLayout.addView(this.middleLayout);
        this.rootLayout.addView(this.nativeLayout, nativeParam);
        this.rootLayout.addView(this.rewardLayout, rewardParam);
        this.contentLayout = new RelativeLayout(context);
        ((Activity) context).addContentView(this.contentLayout, params);
    }


    @Override
    public void gotoMiniGameIntent() {

    }

    @Override
    public void gotoYSIntent() {

    }

    private void onAdMobStatus(InitializationStatus initializationStatus) {
        // Marks the AdMob adapters ready once MobileAds reports its status.
        adapterReady = true;
        Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
        for (String adapterClass : statusMap.keySet()) {
            AdapterStatus status = statusMap.get(adapterClass);
        }
    }

    private void initAdMob(final Context context) {
        startAdMobInit(context);
    }

    /**
     * Guards launchPreloadAd, and no code in this class clears it once set.
     */
    private boolean isPreLoaded = false;

    /**
     * Reset only in onAdDisplayed's bid-failed branch.
     */
    int showCountSinceClick = 0;

    /**
     * Holds launchPreloadAd's delayed preload. preloadAds cancels and nulls it.
     */
    private Handler timeoutHandler = new Handler();

    private void startAdMobInit(final Context context) {

        // AdMob starts only when admob_banner_id is configured, and MobileAds.initialize then runs
        // on a new background thread.
        if (SdkManager.hasConfigKey("admob_banner_id")) {
            new Thread(() -> initMobileAds(context)).start();
        }
    }

    private void initMobileAds(final Context context) {
        MobileAds.initialize(context, status -> onAdMobStatus(status));
    }


    public void initOnce(Context context) {
        // The static flag lets only the first caller run init, AppLovin before AdMob.
        if (initStarted.compareAndSet(false, true)) {

            initAppLovin(context);
            initAdMob(context);
        }
    }

    @Override
    public void showVideo() {
        // init must have set callback and initAppLovin must have set appLovinSdk, since both are
        // dereferenced. Without a reward object, which initRewardAd creates only for a configured
        // id, the failure goes to the callback at once.
        if (!MaxAdManager.appLovinSdk.isInitialized()) {
            SdkManager.logEvent(StringRes.decode(EncodedStrings.videoNotInitializedLog));
        }

        videoPending = true;
        SdkManager.reportAdResult(AdFormat.REWARD_VIDEO, AdEvent.AD_ID_REQUEST);
        SdkManager.logEvent(StringTable.videoRequestLog);
        if (rewardVideoAd != null) {
            rewardVideoAd.show();
        } else {
            SdkManager.logEvent(StringTable.videoNotReadyLog);
            SdkManager.logEvent(StringRes.decode(EncodedStrings.videoMissingLog));
            this.callback.onAdFailed("Video", StringRes.decode(EncodedStrings.videoMissingMessage));
        }
    }

    public void onAdCompleted() {
    }

    public void onAdDismissed() {
    }

    /**
     * Hides every banner dispatcher, empties bottomLayout and resets the flags, so a later
     * showBanner starts fresh.
     */
    @Override
    public void hideBanner(String pkg) {
        // Every dispatcher is hidden before bottomLayout is emptied. pkg is not read.
        for (AdDispatcher adDispatcher : (List<AdDispatcher>) bannerAds) {
            adDispatcher.hide();
        }

        if (this.bottomLayout != null && this.bottomLayout.getChildCount() > 0) {
            this.bottomLayout.removeAllViews();
        }

        this.bannerShowing = false;
        this.bannerHidden = true;
    }

    /**
     * Counts complete rounds won by an interstitial since the last swap, not only consecutive
     * ones. fallbackAd is set by endRound and consumed by showFallbackAd, and isFallback marks a
     * native-first show for onAdDisplayed.
     */
    int bidFailCount = 0;
    boolean isFallbackPending = false;
    AdBase fallbackAd = null;
    boolean isFallback = false;
    boolean isBidFailed = false;

    public void showFallbackAd() {
        // Reloads the chosen fallback once and clears it. If reload throws, the fields are cleared
        // only after it, so they stay set and a later call tries again.
        try {
            if (this.isFallbackPending && this.fallbackAd != null) {
                this.fallbackAd.reload();
                this.fallbackAd = null;
                this.isFallbackPending = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public String getUserId() {
        // SdkManager.getAttributionUrl must return non-null, since its length is read. Example:
        // with userId empty, a 10-character id is stored but not pushed. A later 20-character one
        // is stored and set on appLovinSdk, while a shorter one is ignored.
        String id = SdkManager.getAttributionUrl(context);
        if (id.length() > userId.length()) {
            if (!userId.isEmpty()) {
                appLovinSdk.getSettings().setUserIdentifier(id);
            }

            userId = id;
        }

        return userId;
    }

    public int getShowCount(String key) {
        // Reads the count saveShowCount wrote under the same prefixed key.
        return LocalStorage.getInt(StringRes.decode(EncodedStrings.showCountPrefix)+key);
    }

    public void loadBannerConfigs() {
        try {
            JSONArray bannerConfigs = SdkManager.getJsonArrayConfig("m_banner_configs");
            // Runs only while bannerAds is empty, so once it has filled the list later calls do
            // nothing. A null config array also does nothing.
            if (bannerConfigs != null && this.bannerAds.size() == 0) {
                SdkManager.logEvent(StringRes.decode(EncodedStrings.bannerConfigCountLog) + bannerConfigs.length());
                String typeLabels = "";

                for (int i = 0; i < bannerConfigs.length(); i++) {
                    AdDispatcher dispatcher = new AdDispatcher(this);
                    JSONObject cfg = bannerConfigs.getJSONObject(i);
                    String adUnitKey = cfg.getString(StringRes.decode(EncodedStrings.adTypeKey));
                    dispatcher.adUnitKey = adUnitKey;
                    // Alternate entries fill the dispatcher's fallback slot with a NativeBannerAd,
                    // and default entries fill its primary slot. An unknown type still adds a
                    // dispatcher with neither. Each ad gets its config position i and
                    // bottomLayout.
                    if (adUnitKey.equals(StringRes.decode(EncodedStrings.alternateAdType))) {
                        typeLabels = typeLabels + StringRes.decode(EncodedStrings.alternateTypeLabel);
                        NativeBannerAd fallbackAd = new NativeBannerAd();
                        fallbackAd.setup(this, (Activity) this.context, cfg.getString(StringRes.decode(EncodedStrings.adUnitIdKey)), i, this.bottomLayout);
                        dispatcher.fallbackAd = fallbackAd;
                    } else if (adUnitKey.equals(StringRes.decode(EncodedStrings.defaultAdType))) {
                        typeLabels = typeLabels + StringRes.decode(EncodedStrings.defaultTypeLabel);
                        BannerAdLoader primaryAd = new BannerAdLoader();
                        primaryAd.initialize(this, (Activity) this.context, cfg.getString(StringRes.decode(EncodedStrings.adUnitIdKey)), i, this.bottomLayout);
                        dispatcher.primaryAd = primaryAd;
                    }

                    this.bannerAds.add(dispatcher);
                }

                // substring keeps the text before the last comma. If typeLabels has no comma,
                // lastIndexOf is -1 and substring throws into the catch, after every dispatcher is
                // already in bannerAds.
                typeLabels = typeLabels.substring(0, typeLabels.lastIndexOf(","));
                SdkManager.logEvent(StringRes.decode(EncodedStrings.bannerTypesLog) + typeLabels);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    int loadWeight = 0;
    /**
     * A bidFailLimit of 0, its default, turns off the fallback swap in endRound.
     */
    int bidFailLimit = 0;
    /**
     * In seconds, and 3 unless ni_banner_show_time is configured.
     */
    public Double bannerShowTime = 3d;

    /**
     * Nothing guards against a second call, which would add the ads again. adList follows config
     * order, and endRound takes its fallback from position 1. Entries default to enabled with
     * weight 1.0, and unknown types are skipped.
     */
    public void loadInterstitialConfigs() {
        try {
            JSONArray interstitialConfigs = SdkManager.getJsonArrayConfig("m_interstitial_configs");
            // A missing type key or a bad entry throws into the catch. Earlier ads stay in adList,
            // and later ones, as well as bidFailLimit and bannerShowTime, are not read.
            if (interstitialConfigs != null) {
                for (int i = 0; i < interstitialConfigs.length(); i++) {
                    JSONObject cfg = interstitialConfigs.getJSONObject(i);
                    String adUnitKey = cfg.getString(StringRes.decode(EncodedStrings.adTypeKey));
                    boolean enabled = true;
                    if (cfg.has(StringRes.decode(EncodedStrings.enabledKey))) {
                        enabled = cfg.getBoolean(StringRes.decode(EncodedStrings.enabledKey));
                    }

                    double weight = 1.0D;
                    if (cfg.has(StringRes.decode(EncodedStrings.weightKey))) {
                        weight = cfg.getDouble(StringRes.decode(EncodedStrings.weightKey));
                    }

                    AdBase adBase;
                    // Both types attach to nativeLayout. The index passed is the config position,
                    // which matches the adList position only when every earlier entry had a known
                    // type.
                    if (adUnitKey.equals(StringRes.decode(EncodedStrings.alternateAdType))) {
                        adBase = new NativeAdView();
                        adBase.weight = weight;
                        adBase.enabled = enabled;
                        ((NativeAdView) adBase).init(this, (Activity) this.context, cfg.getString(StringRes.decode(EncodedStrings.adUnitIdKey)), i, this.nativeLayout);
                        this.adList.add(adBase);
                    } else if (adUnitKey.equals(StringRes.decode(EncodedStrings.defaultAdType))) {
                        adBase = new InterstitialAdManager();
                        adBase.weight = weight;
                        adBase.enabled = enabled;
                        ((InterstitialAdManager) adBase).setup(this, (Activity) this.context, cfg.getString(StringRes.decode(EncodedStrings.adUnitIdKey)), i, this.nativeLayout);
                        this.adList.add(adBase);
                    }
                }


                // These two values are read only when the config array exists.
                if (SdkManager.hasConfigKey("ni_bid_fail_count")) {
                    this.bidFailLimit = SdkManager.getIntConfig("ni_bid_fail_count");
                }

                if (SdkManager.hasConfigKey("ni_banner_show_time")) {
                    bannerShowTime = SdkManager.getDoubleConfig("ni_banner_show_time");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }



    /**
     * Without a configured id no object is created, and showVideo reports the failure itself.
     */
    public void initRewardAd() {
        if (this.rewardVideoAd == null) {
            if (SdkManager.hasConfigKey("m_reward_video_id")) {
                this.rewardVideoAd = new RewardedVideoAd();
                this.rewardVideoAd.init((Activity) this.context, this, SdkManager.getStringConfig("m_reward_video_id"));
            }

        }
    }

    public void hideView() {
        // Does nothing while hiddenView is null. INVISIBLE keeps the view's layout space.
        if (this.hiddenView != null) {
            this.hiddenView.setVisibility(View.INVISIBLE);
        }

    }

    View hiddenView = null;

    /**
     * Ad configs must load before showBanner reads adConfigMap, and the ad lists must exist before
     * the replayed request.
     */
    public void initLoad() {
        this.initRewardAd();
        // Set before the configs load, and the config methods catch their own exceptions, so it
        // stays true even if loading fails.
        this.isLoadingStarted = true;
        this.loadAdConfigs();
        this.loadBannerConfigs();
        this.loadInterstitialConfigs();
    }

    @Override
    public void showInterstitial() {
        // While a round is open, only the network and rate check runs and no second round starts.
        // Otherwise currentIndex advances, and the optional two-ad path may show an interstitial
        // and return. In every other case openRound runs, unless an exception is caught first.
        SdkManager.reportAdResult(AdFormat.INTERSTITIAL, AdEvent.AD_ID_REQUEST);
        SdkManager.logEvent(StringTable.interstitialRequestLog);
        if (!MaxAdManager.appLovinSdk.isInitialized()) {
            SdkManager.logEvent(StringRes.decode(EncodedStrings.interstitialNotInitializedLog));
        }

        if (this.isIdle == false) {
            this.refreshNetworkState();
        } else {

            ++this.currentIndex;

            try {
                this.isInterstitialPending = false;
                if (SdkManager.hasConfigKey("interstitial_two") && SdkManager.getJsonObjectConfig("interstitial_two").length() > 0) {
                    boolean isDefaultReady = false;
                    String interstitialNetwork = "";
                    String nativeNetwork = "";
                    // interstitialNetwork takes the network of the ready InterstitialAdManager and
                    // nativeNetwork that of the ready NativeAdView.
                    int loaded = 0;
                    // Counts every ready ad, so the pair needs exactly two ready: with three
                    // configured and all ready, canInterTwo is false.
                    for (int i = 0; i < this.adList.size(); i++) {
                        if (((AdBase) this.adList.get(i)).isReady()) {
                            ++loaded;
                            if (this.adList.get(i) instanceof InterstitialAdManager) {
                                isDefaultReady = true;
                                interstitialNetwork = ((AdBase) this.adList.get(i)).getNetworkName();
                            } else if (this.adList.get(i) instanceof NativeAdView) {
                                nativeNetwork = ((AdBase) this.adList.get(i)).getNetworkName();
                            }
                        }
                    }

                    if (isDefaultReady == false) {
                        SdkManager.logEvent("\u63d2\u5c4f\u8c03\u7528\u6210\u529f\u4f46\u662f\u9ed8\u8ba4\u63d2\u5c4f\u672a\u9884\u52a0\u8f7d\u6210\u529f");
                    }

                    boolean canInterTwo = loaded == 2;
                    JSONObject interTwo = SdkManager.getJsonObjectConfig("interstitial_two");
                    boolean interTwoValue = true;
                    // The first key matching either loaded network decides whether both ads may be shown
                    if (!TextUtils.isEmpty(nativeNetwork)) {
                        Iterator iterator = interTwo.keys();

                        while (iterator.hasNext()) {

                            String key = (String) iterator.next();
                            if (interstitialNetwork.toLowerCase().contains(key.toLowerCase())) {
                                interTwoValue = interTwo.getInt(key) != 0;
                                break;
                            }
                            if (nativeNetwork.toLowerCase().contains(key.toLowerCase())) {
                                interTwoValue = interTwo.getInt(key) != 0;
                                break;
                            }
                        }
                    }

                    if (SdkManager.hasConfigKey("interstitial_two") && canInterTwo && interTwoValue) {
                        boolean occasional = true;

                        // With an interval N above 0, the pair is tried on every (N + 1)th
                        // eligible call. For N = 2, counts 0, 1 and 2 give false, false, true.
                        if (SdkManager.hasConfigKey("interstitial_two_interval") && SdkManager.getIntConfig("interstitial_two_interval") > 0) {
                            occasional = (this.twoIntervalCount + 1) % (SdkManager.getIntConfig("interstitial_two_interval") + 1) == 0;
                            ++this.twoIntervalCount;
                        }

                        if (occasional) {
                            for (int i = 0; i < this.adList.size(); i++) {
                                AdBase adBase = (AdBase) this.adList.get(i);
                                if (adBase.isReady() && adBase instanceof InterstitialAdManager) {
                                    // Marks the interstitial as shown first and returns without
                                    // opening a round. onRetryAd later shows the native.
                                    this.pendingAdType = 1;
                                    this.isInterstitialPending = true;
                                    adBase.show();
                                    return;
                                }
                            }
                        }
                    }
                }

                this.openRound();
            } catch (Exception e) {
                // A caught exception may leave currentIndex advanced with no round opened.
                e.printStackTrace();
            }

        }
    }

    /**
     * These activity lifecycle hooks do nothing, so pausing or resuming does not touch isPaused,
     * the handlers or any ad.
     */
    @Override
    public void doDestroy() {


    }

    @Override
    public void gameExit() {

    }

    @Override
    public void doPause() {

    }

    @Override
    public void doResume() {
    }

    @Override
    public void doRestart() {

    }

    @Override
    public void doStart() {

    }

    @Override
    public void doStop() {

    }

    /**
     * Runs once per instance. The preload timeout defaults to 8 s, and a configured value is used
     * when above -1, so 0 posts preloadAds with no delay. When it fires, preloadAds preloads every
     * enabled ad.
     */
    @Override
    public void launchPreloadAd() {
        if (!this.isPreLoaded) {
            this.isPreLoaded = true;
            this.initLoad();
            Double preloadSeconds = 8.0;
            if (SdkManager.hasConfigKey(StringRes.decode(EncodedStrings.preloadTimeoutKey))) {
                if (SdkManager.getDoubleConfig(StringRes.decode(EncodedStrings.preloadTimeoutKey)) > -1) {
                    preloadSeconds = SdkManager.getDoubleConfig(StringRes.decode(EncodedStrings.preloadTimeoutKey));
                }
            }

            // preloadAds nulls timeoutHandler, so it is recreated here.
            if (this.timeoutHandler == null) {
                this.timeoutHandler = new Handler();
            }

            this.timeoutHandler.postDelayed(new Runnable() {
                public void run() {
                    MaxAdManager.this.preloadAds();
                }
            }, Math.round(preloadSeconds * 1000));
            // Replays the banner request that arrived before preloading, now that adConfigMap and
            // bannerAds exist.
            if (!this.bannerHidden) {
                this.showBanner(this.lastAdJson);
            }

        }
    }

    /**
     * Three load states. This class only initializes adState to NONE.
     */
    public enum AdState {
        NONE,
        START,
        FINISH
    }
}
