/*
 * Runs ad loading and display for one host Activity: it starts the Google Mobile Ads SDK on a
 * background thread, lays extra RelativeLayouts over the activity's content, and builds banner,
 * interstitial and reward-video units from remote config read through SdkManager. Calls are
 * expected in order: attach sets activity, context and callback and builds the layouts; initAds
 * starts SDK init and the load-time checks; launchPreloadAd builds the units through
 * startAdLoading and schedules stopPreload. Host requests (requestBanner, showInterstitial,
 * showVideo) look up units in the banner and interstitial lists by position. Each unit receives
 * this manager in its init call, and the public callbacks such as markAdLoaded, onAdDismissed and
 * reportPaidEvent feed results back into the shared counters and flags.
 */
package ad.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import bridge.AdCallback;
import bridge.AdController;

import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.cytatix.ad.NetworkChangeReceiver;
import com.cytatix.ad.SlideInPanel;
import com.unity3d.ads.metadata.MetaData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

import units.AdmobBanner;
import units.AdmobInterstitial;
import units.CustomBanner;
import units.CustomInterstitial;
import units.RewardVideoAd;

import base.BannerAd;
import base.InterstitialAd;

import sdk.core.SdkManager;

import strings.StringRes;

import app.constants.AdEvent;
import app.constants.AdFormat;
import app.constants.EmptyStrings;
import app.constants.StringTable;

public class AdManager implements AdController {
    private final String logTag = StringRes.decode(EmptyStrings.logTag);
    private RewardVideoAd rewardVideoAd;
    private NetworkChangeReceiver networkReceiver;
    private Runnable loadCheckTask;
    public String adPlatform = StringRes.decode(EmptyStrings.adPlatform);
    private RelativeLayout rootLayout;
    public RelativeLayout topLayout;
    public RelativeLayout bannerLayout;
    private RelativeLayout overlayLayout;
    public RelativeLayout contentLayout;
    private long startTime;
    /**
     * Written only in initViews, from the configuration at attach time; doOnConfigurationChanged
     * has no body, so a later rotation does not update it.
     */
    public static boolean isLandscape;
    /**
     * These flags are static, so every AdManager instance in the process shares them.
     */
    public static final AtomicBoolean initStarted = new AtomicBoolean(false);

    public static final AtomicBoolean rewardStarted = new AtomicBoolean(false);
    public static final AtomicBoolean bannerStarted = new AtomicBoolean(false);
    public static final AtomicBoolean interstitialStarted = new AtomicBoolean(false);

    private static final AtomicBoolean loadGuard = new AtomicBoolean(false);

    public AdCallback eventListener = null;
    
    private static HashMap adCache = new HashMap();
    int interstitialCount = 0;
    int pendingCount = 0;
    int requestCount = 0;

    /**
     * Raised by handleNoNetwork on each call made while offline and compared with
     * no_network_check_count; no shown code lowers it.
     */
    private int noNetworkCount = 0;

    /**
     * Dual-interstitial state: isDualShowing is set together with dualAdIndex = 1 when
     * showInterstitial shows the custom unit first, and onAdDismissed sets dualAdIndex to 2 when
     * it chains the second unit.
     */
    public boolean isDualShowing = false;

    /**
     * Counts eligible dual-show calls for the interstitial_two_interval check in showInterstitial.
     */
    public int interstitialCounter = 0;

    public int dualAdIndex = 0;

    /**
     * Maps each ad key string to its JSONObject settings; filled by loadAdConfigs and read by
     * requestBanner, so it stays empty until preloading starts.
     */
    public Map adConfigs = new HashMap();

    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

    public Activity activity = null;
    Configuration configuration = null;
    int orientation = 0;
    boolean isInitialized = false;

    public final AtomicBoolean bannerLoading = new AtomicBoolean();
    public final AtomicBoolean interstitialLoading = new AtomicBoolean();
    public final AtomicBoolean videoLoading = new AtomicBoolean();
    public final AtomicBoolean sdkLoading = new AtomicBoolean();

    /**
     * Filled once by loadBannerConfigs and loadInterstitialConfigs; showBanner and
     * showInterstitialAt index by position in these lists, not by the config index passed to init.
     */
    private List bannerAds = new ArrayList<>();
    private List interstitialAds = new ArrayList<>();

    /**
     * Does nothing while connected. With the default limit of 2, the first two offline calls only
     * count; the third (count 3 > 2) and every offline call after it show the panel and zero
     * lastInterstitialTime.
     */
    private void handleNoNetwork() {
        if (!NetworkChangeReceiver.isConnected) {
            this.noNetworkCount++;
            int checkLimit = 2;
            if (SdkManager.hasConfigKey("no_network_check_count")) {
                checkLimit = SdkManager.getIntConfig("no_network_check_count");
            }
            if (this.noNetworkCount > checkLimit) {
                SlideInPanel.getInstance(this.context).show(this.activity);
                this.lastInterstitialTime = 0L;
            }
        }
    }

    /**
     * Adds rootLayout as a full-screen content view over the activity, then contentLayout as a
     * second one, which therefore stacks above rootLayout. The cast needs an Activity; attach
     * catches any exception thrown here.
     */
    private void initViews(Context context) {
        this.rootLayout = new RelativeLayout(context);
        ViewGroup.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        ((Activity) context).addContentView(this.rootLayout, layoutParams);
        this.bannerLayout = new RelativeLayout(context);
        ViewGroup.LayoutParams bottomParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        ((RelativeLayout.LayoutParams) bottomParams).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        this.overlayLayout = new RelativeLayout(context);
        this.topLayout = new RelativeLayout(context);
        ViewGroup.LayoutParams topParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        ViewGroup.LayoutParams spareParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // The orientation is captured once here; requestBanner compares against this stored value.
        this.configuration = context.getResources().getConfiguration();
        this.orientation = this.configuration.orientation;
        isLandscape = this.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
        this.bannerLayout.setLayoutParams(bottomParams);
        this.overlayLayout.setLayoutParams(bottomParams);
        this.rootLayout.addView(this.bannerLayout);
        this.rootLayout.addView(this.overlayLayout);
        // topLayout is added last, so it draws above the banner and overlay layouts.
        this.rootLayout.addView(this.topLayout, topParams);
        this.contentLayout = new RelativeLayout(context);
        ((Activity) context).addContentView(this.contentLayout, layoutParams);
    }

    private void setupExtra(Context context) {
    }

    /**
     * The Unity Ads metadata flag is committed before init starts, with coppa defaulting to false
     * when the key is missing. MobileAds.initialize runs on a new thread; the plain new Handler()
     * binds to the calling thread's looper, so this must be called on a thread that has one.
     */
    private void initAdSdk(Context context) {
        boolean coppaEnabled = SdkManager.hasConfigKey("coppa") ? SdkManager.getBoolConfig("coppa") : false;
        MetaData metaData = new MetaData(context);
        metaData.set("user.nonbehavioral", coppaEnabled);
        metaData.commit();
        this.startTime = System.currentTimeMillis();
        new Thread(() -> initMobileAds(context)).start();
        // Five seconds after start, logs a timeout event if onSdkInitialized has not yet set
        // isInitialized.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isInitialized) {
                    SdkManager.logEvent(StringTable.initTimeoutEvent);
                }

            }
        }, 5 * 1000);
        // Checks every 5 seconds, for up to a minute, whether an ad has loaded and logs how long it took.
        this.loadCheckTask = new Runnable() {
            @Override
            public void run() {
                // Each run covers 5 seconds more: run 4 is 20 s. Failures are logged at 20, 30,
                // 40, 50 and 60 s (over 15 and a multiple of 10); successes only on runs 4 to 11,
                // so 20 to 55 s.
                loadCheckCount++;
                int seconds = loadCheckCount * 5;
                if (!isAdLoaded) {
                    if (seconds > 15 && seconds % 10 == 0) {
                        SdkManager.logEvent("AdmobAdLoadedFailTime-" + seconds + "s");
                    }
                    // Rescheduling stops after run 12, so the checks last at most 60 seconds.
                    if (loadCheckCount < 12) {
                        getMainHandler(AdManager.this).postDelayed(getLoadCheckTask(AdManager.this), 5 * 1000);
                    }
                } else {
                    if (loadCheckCount > 3 && loadCheckCount < 12) {
                        SdkManager.logEvent("AdmobAdLoadedSuccessTime-" + seconds + "s");
                    }
                    // Clears every pending post on mainHandler, which ends the check chain once
                    // markAdLoaded has set isAdLoaded.
                    getMainHandler(AdManager.this).removeCallbacksAndMessages(null);
                }
            }
        };

        // mainHandler is declared further down, but all field initializers run before any method,
        // so it is already set here.
        this.mainHandler.postDelayed(this.loadCheckTask, 5 * 1000);

    }

    /**
     * Bound to the main looper, so the load checks run on the UI thread whichever thread calls
     * initAdSdk.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    static Handler getMainHandler(AdManager adManager) {
        return adManager.mainHandler;
    }

    static Runnable getLoadCheckTask(AdManager adManager) {
        return adManager.loadCheckTask;
    }

    /**
     * Runs as the completion callback of MobileAds.initialize. It sets the flag read by the
     * timeout check and by the before-init logging in the request methods.
     */
    private void onSdkInitialized(InitializationStatus initializationStatus) {
        isInitialized = true;
        Map<String, AdapterStatus> adapterStatusMap = initializationStatus.getAdapterStatusMap();
        for (String adapterName : adapterStatusMap.keySet()) {
            AdapterStatus status = adapterStatusMap.get(adapterName);
        }
        System.currentTimeMillis();
        SdkManager.logEvent(StringRes.decode(EmptyStrings.initCompleteEvent));
        // Preloading starts here only when GDPR is flagged as required, or when an activity is
        // attached and is_ump is configured false. Otherwise launchPreloadAd has to be called from
        // elsewhere.
        if ((SdkManager.isGdprRequired) || (activity != null && SdkManager.hasConfigKey("is_ump") && !SdkManager.getBoolConfig("is_ump"))) {
            launchPreloadAd();
        }
    }

    private void initMobileAds(final Context context) {
        MobileAds.initialize(context, status -> AdManager.this.onSdkInitialized(status));
    }

    public boolean isVideoPending = false;

    public boolean isFirstRequest = true;

    /**
     * Refreshes every banner in list order; used by showBannerFlow when isVideoPending is true.
     */
    public void showBanners() {
        for (int i = 0; i < this.bannerAds.size(); i++) {
            BannerAd bannerAd = (BannerAd) this.bannerAds.get(i);
            bannerAd.refresh();
        }
    }

    /**
     * Converts micros to currency units: 2500 micros gives 0.0025. The precision codes 0 to 3
     * follow the SDK's AdValue precision constants; any other code reports "Invalid".
     */
    public void reportPaidEvent(AdapterResponseInfo adapterResponseInfo, AdValue adValue, String adUnitId, String adFormatName) {
        Bundle bundle = new Bundle();
        double revenue = ((double) adValue.getValueMicros()) / 1000000.0d;
        bundle.putDouble(StringRes.decode(EmptyStrings.valueKey), revenue);
        bundle.putString(StringRes.decode(EmptyStrings.currencyKey), "USD");
        String precision = "Invalid";
        int precisionType = adValue.getPrecisionType();
        if (precisionType == 0) {
            precision = "UNKNOWN";
        } else if (precisionType == 1) {
            precision = "ESTIMATED";
        } else if (precisionType == 2) {
            precision = "PUBLISHER_PROVIDED";
        } else if (precisionType == 3) {
            precision = "PRECISE";
        }
        bundle.putString("precisionType", precision);
        bundle.putString(StringRes.decode(EmptyStrings.adPlatformKey), "Admob");
        bundle.putString(StringRes.decode(EmptyStrings.adSourceKey), adapterResponseInfo.getAdSourceName());
        bundle.putString(StringRes.decode(EmptyStrings.adUnitIdKey), adUnitId);
        bundle.putString(StringRes.decode(EmptyStrings.adFormatKey), adFormatName);
        HashMap payload = new HashMap();
        payload.put(StringRes.decode(EmptyStrings.paramsKey), bundle);
        // The same payload map is reused below, so the accumulated report replaces the params
        // entry after this event has been sent.
        SdkManager.reportCustomEvent(StringRes.decode(EmptyStrings.paidEventName), payload);
        // Revenue is accumulated in preferences and reported once the total reaches the threshold.
        SharedPreferences sharedPreferences = this.context.getApplicationContext()
                .getSharedPreferences(StringRes.decode(EmptyStrings.revenuePrefsKey), Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        // The sum goes through float because the preference is stored as a float. Example: stored
        // 0.003 plus 0.0025 gives 0.0055, which reaches the 0.005 threshold, so it is reported and
        // reset to 0; stored 0.001 plus 0.0025 gives 0.0035, which is saved for next time.
        double totalRevenue = (float) (revenue
                + ((double) sharedPreferences.getFloat(StringRes.decode(EmptyStrings.revenuePrefsKey), 0.0f)));
        if (totalRevenue >= 0.005d) {
            Bundle bundle2 = new Bundle();
            bundle2.putDouble(StringRes.decode(EmptyStrings.valueKey), totalRevenue);
            bundle2.putString(StringRes.decode(EmptyStrings.currencyKey), StringRes.decode(EmptyStrings.accumulatedCurrency));
            payload.put(StringRes.decode(EmptyStrings.paramsKey), bundle2);
            SdkManager.reportCustomEvent(StringRes.decode(EmptyStrings.accumulatedRevenueEvent), payload);
            edit.putFloat(StringRes.decode(EmptyStrings.revenuePrefsKey), 0.0f);
        } else {
            edit.putFloat(StringRes.decode(EmptyStrings.revenuePrefsKey), (float) totalRevenue);
        }
        // commit writes synchronously, so the running total is on disk before the method returns.
        edit.commit();
    }

    /**
     * Sends the revenue event only when the switch key is absent or set to 0, using the ad's own
     * currency code rather than the fixed USD of reportPaidEvent.
     */
    public void reportRevenue(AdValue adValue) {
        if (!SdkManager.hasConfigKey(StringRes.decode(EmptyStrings.revenueReportSwitchKey)) ||
                SdkManager.getIntConfig(StringRes.decode(EmptyStrings.revenueReportSwitchKey)) == 0) {
            Bundle bundle = new Bundle();
            double revenue = ((double) adValue.getValueMicros()) / 1000000.0f;
            bundle.putString("currency", adValue.getCurrencyCode());
            bundle.putDouble("revenue", revenue);
            bundle.putString("adPlatform", "Admob");
            HashMap params = new HashMap();
            params.put(StringRes.decode(EmptyStrings.paramsKey), bundle);
            SdkManager.reportCustomEvent(StringRes.decode(EmptyStrings.revenueEvent), params);
        }
    }

    /**
     * An empty list or an index at or past the list size is reported as a failed banner request
     * instead of shown.
     */
    public void showBanner(int index) {
        SdkManager.logEvent(StringRes.decode(EmptyStrings.showBannerLogPrefix) + index);
        if (bannerAds.isEmpty() || index >= bannerAds.size()) {
            SdkManager.reportAdResult(AdFormat.BANNER, AdEvent.AD_ID_REQUEST_FAIL);
            SdkManager.logEvent(StringTable.bannerFailEvent);
            SdkManager.logEvent(StringTable.bannerFailDetailEvent);
        } else {
            ((BannerAd) bannerAds.get(index)).show();
        }
    }

    /**
     * With the switch key absent or true, a pending video refreshes all banners and otherwise only
     * the first is shown; with the switch false, the first banner is always shown.
     */
    public void showBannerFlow() {
        if (!SdkManager.hasConfigKey(StringRes.decode(EmptyStrings.bannerFlowSwitchKey)) || SdkManager
                .getBoolConfig(StringRes.decode(EmptyStrings.bannerFlowSwitchKey))) {
            if (isVideoPending) {

                showBanners();
            } else {

                showBanner(0);
                SdkManager.logEvent(StringTable.bannerShowEvent);
            }
        } else {
            SdkManager.logEvent(StringTable.bannerShowEvent);
            showBanner(0);
        }
    }

    /**
     * When no unit exists at that position, it reports the failure and offers the rate prompt
     * instead.
     */
    public void showInterstitialAt(int index) {
        if (this.interstitialAds.isEmpty() || index >= this.interstitialAds.size()) {
            SdkManager.reportAdResult(AdFormat.INTERSTITIAL, AdEvent.AD_ID_REQUEST_FAIL);
            SdkManager.logEvent(StringTable.interstitialFailEvent);
            SdkManager.showRateIfNeeded(activity);
        } else {

            ((InterstitialAd) this.interstitialAds.get(index)).requestShow();

        }
    }


    @Override
    public void handleIntent(Intent intent) {
    }

    /**
     * The config must contain the ad-key string, or JSONException is caught below and
     * showBannerFlow is not reached. Settings come from the matching adConfigs entry, with -999
     * for missing reload and delay values and 0 for missing counts and timeouts.
     */
    @Override
    public void requestBanner(String configJson) {
        this.isFirstRequest = false;
        // Kept so launchPreloadAd can replay this request once preloading starts. isFirstRequest
        // false is what enables that replay.
        this.lastConfig = configJson;
        if (!isInitialized) {
            SdkManager.logEvent(StringRes.decode(EmptyStrings.bannerBeforeInitEvent));
        }
        SdkManager.reportAdResult(AdFormat.BANNER, AdEvent.AD_ID_REQUEST);
        SdkManager.logEvent(StringTable.bannerRequestEvent);
        try {
            JSONObject configObj = new JSONObject(configJson);
            this.adKey = configObj.getString(StringRes.decode(EmptyStrings.adKeyName));
            if (adConfigs.containsKey(this.adKey)) {
                JSONObject json =
                        ((JSONObject) adConfigs.get(this.adKey));
                if (json.has(StringRes.decode(EmptyStrings.reloadSecKey))) {
                    this.reloadSec = json.getInt(StringRes.decode(EmptyStrings.reloadSecKey));
                } else {
                    this.reloadSec = -999;
                }
                if (json.has(StringRes.decode(EmptyStrings.showDelayKey))) {
                    this.showDelay = json.getInt(StringRes.decode(EmptyStrings.showDelayKey));
                } else {
                    this.showDelay = -999;
                }
                if (json.has(StringRes.decode(EmptyStrings.minCountKey))) {
                    this.minCount = json.getInt(StringRes.decode(EmptyStrings.minCountKey));
                } else {
                    this.minCount = 0;
                }
                if (json.has(StringRes.decode(EmptyStrings.maxCountKey))) {
                    this.maxCount = json.getInt(StringRes.decode(EmptyStrings.maxCountKey));
                } else {
                    this.maxCount = 0;
                }
                if (json.has(StringRes.decode(EmptyStrings.loadTimeoutKey))) {
                    this.loadTimeout = json.getInt(StringRes.decode(EmptyStrings.loadTimeoutKey));
                } else {
                    this.loadTimeout = 0;
                }
                if (json.has(StringRes.decode(EmptyStrings.maxTimeoutKey))) {
                    this.maxTimeout = json.getInt(StringRes.decode(EmptyStrings.maxTimeoutKey));
                } else {
                    this.maxTimeout = 0;
                }
                if (json.has(StringRes.decode(EmptyStrings.adTypeKey))) {
                    this.adType = json.getString(StringRes.decode(EmptyStrings.adTypeKey));
                } else {
                    this.adType = StringRes.decode(EmptyStrings.defaultAdType);
                }
            } else {

                // Both orientations get the same -999 delay when the key has no adConfigs entry,
                // as it always has before loadAdConfigs runs.
                if (this.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    this.showDelay = -999;
                } else {
                    this.showDelay = -999;
                }

                this.reloadSec = -999;

                this.minCount = 0;
                this.maxTimeout = 0;
                this.loadTimeout = 0;
                this.maxCount = 0;
                this.adType = StringRes.decode(EmptyStrings.defaultAdType);
            }
            // isEnabled is overwritten only when the request carries the key; otherwise it keeps
            // the value from the last request that had it.
            if (configObj.has(StringRes.decode(EmptyStrings.enabledKey))) {
                this.isEnabled = configObj.getBoolean(StringRes.decode(EmptyStrings.enabledKey));
            }
            showBannerFlow();
        } catch (Exception e) {
            e.printStackTrace();
            SdkManager.logEvent(StringRes.decode(EmptyStrings.bannerErrorPrefix) + e.getMessage());
        }
    }

    /**
     * A null context returns before anything is set. The cast to Activity sits outside the try, so
     * a non-Activity context throws here; only errors from initViews are caught.
     */
    @Override
    public void attach(Context activityContext, AdCallback listener) {
        if (activityContext == null) {
            return;
        }
        this.activity = (Activity) activityContext;
        this.context = activityContext;
        this.eventListener = listener;

        try {
            initViews(activityContext);
        } catch (Exception e) {

            SdkManager.logEvent(StringTable.initViewErrorEvent);
            SdkManager.logEvent("\u5f02\u5e38-InitViewErro-" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Destroys every banner and clears isVideoPending, so the next showBannerFlow shows only the
     * first banner.
     */
    @Override
    public void hideBanner(String handler) {
        destroyBanners();
        this.isVideoPending = false;

    }

    @Override
    public void doApplication(Context context) {
        this.context = context;
    }

    @Override
    public void doAttachBaseContext(Context context) {
    }

    /**
     * Unregisters only when a receiver exists; doPause does the same and doResume registers it
     * again.
     */
    @Override
    public void doDestroy() {
        if (this.networkReceiver != null) {
            this.networkReceiver.unregister(this.context);
        }
    }

    @Override
    public void doOnConfigurationChanged(Configuration config) {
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
    public void doPause() {
        if (this.networkReceiver != null) {
            this.networkReceiver.unregister(this.context);
        }
    }

    @Override
    public void doRestart() {
    }

    /**
     * Every resume forces SdkManager's debug mode off.
     */
    @Override
    public void doResume() {
        SdkManager.isDebugMode = false;
        if (this.isPaused) {
            this.isPaused = false;
        }
        if (this.networkReceiver != null) {
            this.networkReceiver.register(this.context);
        }
    }

    @Override
    public void doStart() {
    }

    @Override
    public void doStop() {
    }

    /**
     * SDK init comes first; setupExtra has no body.
     */
    @Override
    public void initAds(Context context) {
        initAdSdk(context);
        setupExtra(context);
    }

    @Override
    public void gameExit() {
    }

    @Override
    public void gotoMiniGameIntent() {
    }

    @Override
    public void gotoYSIntent() {
    }

    public void logMessage(String message) {
        SdkManager.logEvent(message);
    }

    public boolean isBannerShown = false;

    /**
     * The destroyed banners stay in the list, so loadBannerConfigs, which needs an empty list,
     * will not rebuild them.
     */
    public void destroyBanners() {
        for (BannerAd bannerAd : (List<BannerAd>) this.bannerAds) {
            bannerAd.destroy();
        }
    }

    private double[] priceSteps = null;

    private double revenueThreshold = 0.01d;

    public int retryIndex = 0;
    public boolean isPaused = false;

    /**
     * isPreloading is set true here and never reset, so only the first call does anything.
     * Example: a configured value of 2.5 schedules stopPreload after 2500 ms; a missing value or
     * one of -1 or less uses 8 seconds.
     */
    @Override
    public void launchPreloadAd() {
        if (!this.isPreloading) {

            this.isPreloading = true;
            double defaultSeconds = 8.0d;

            double preloadSeconds;
            if (SdkManager.hasConfigKey(StringRes.decode(EmptyStrings.preloadTimeoutKey))
            && SdkManager.getDoubleConfig(StringRes.decode(EmptyStrings.preloadTimeoutKey)).doubleValue() > -1.0d) {
                preloadSeconds = SdkManager.getDoubleConfig(StringRes.decode(EmptyStrings.preloadTimeoutKey)).doubleValue();
            } else {
                preloadSeconds = defaultSeconds;
            }
            // stopPreload nulls this handler, so it is recreated here; new Handler() needs a
            // looper on the calling thread.
            if (this.preloadHandler == null) {
                this.preloadHandler = new Handler();
            }
            this.preloadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopPreload();
                }
            }, (long) (Math.round(preloadSeconds * 1000.0d)));

            // The replay below comes after loading, so requestBanner sees the adConfigs that
            // loadAdConfigs has just filled.
            startAdLoading();
            if (!this.isFirstRequest) {
                requestBanner(lastConfig);
            }
        }
    }

    boolean adsStarted = false;

    /**
     * Builds the units from config. The reward video, interstitial and banner builders skip work
     * when their unit or list already exists, while loadAdConfigs overwrites any key it reads
     * again.
     */
    public void startAdLoading() {
        this.adsStarted = true;
        initRewardVideo();
        loadAdConfigs();
        loadBannerConfigs();
        loadInterstitialConfigs();
    }

    /**
     * Runs only when the list is empty, so repeated calls add no duplicates. Entries with an
     * unknown type are skipped, and an exception stops the loop but keeps the banners already
     * added.
     */
    public void loadBannerConfigs() {
        try {
            JSONArray configs = SdkManager.getJsonArrayConfig("a_banner_configs");
            if (configs != null && this.bannerAds.size() == 0) {
                SdkManager.logEvent(StringRes.decode(EmptyStrings.bannerConfigCountPrefix) + configs.length());
                for (int n = 0; n < configs.length(); n++) {
                    JSONObject config = configs.getJSONObject(n);
                    String adType = config.getString(StringRes.decode(EmptyStrings.configTypeKey));
                    if (adType.equals(StringRes.decode(EmptyStrings.admobTypeValue))) {
                        AdmobBanner banner = new AdmobBanner();
                        this.bannerAds.add(banner);
                        banner.init(this.context, this, config.getString(StringRes.decode(EmptyStrings.configIdKey)),
                                n);
                    } else if (adType.equals(StringRes.decode(EmptyStrings.customTypeValue))) {
                        CustomBanner customBanner = new CustomBanner();
                        this.bannerAds.add(customBanner);
                        customBanner.init(this.context, this, config.getString(StringRes.decode(EmptyStrings.configIdKey)),
                                n);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An interstitial is added only after its init returns, unlike banners, which are added before
     * init. Entries default to enabled when the enabled key is absent.
     */
    public void loadInterstitialConfigs() {
        try {
            JSONArray configs = SdkManager.getJsonArrayConfig("a_interstitial_configs");
            if (configs != null && this.interstitialAds.size() == 0) {

                for (int n = 0; n < configs.length(); n++) {
                    JSONObject obj = configs.getJSONObject(n);
                    String adType = obj.getString(StringRes.decode(EmptyStrings.configTypeKey));
                    boolean entryEnabled = true;
                    if (obj.has(StringRes.decode(EmptyStrings.interstitialEnabledKey))) {
                        entryEnabled = obj.getBoolean(StringRes.decode(EmptyStrings.interstitialEnabledKey));
                    }
                    if (adType.equals(StringRes.decode(EmptyStrings.admobTypeValue))) {
                        AdmobInterstitial inter = new AdmobInterstitial();
                        inter.enabled = entryEnabled;
                        inter.init((Activity) this.context, this, obj.getString(StringRes.decode(EmptyStrings.configIdKey)), n);
                        this.interstitialAds.add(inter);
                    } else if (adType.equals(StringRes.decode(EmptyStrings.customTypeValue))) {
                        CustomInterstitial custom = new CustomInterstitial();
                        custom.enabled = entryEnabled;
                        custom.init((Activity) this.context, this, obj.getString(StringRes.decode(EmptyStrings.configIdKey)), n);
                        this.interstitialAds.add(custom);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Entries are keyed by the ad-key string; a duplicate key keeps the later entry.
     */
    public void loadAdConfigs() {
        try {
            if (SdkManager.hasConfigKey(StringRes.decode(EmptyStrings.adConfigsKey))) {
                JSONArray configs = SdkManager.getJsonArrayConfig(StringRes.decode(EmptyStrings.adConfigsKey));
                if (configs != null) {
                    for (int n = 0; n < configs.length(); n++) {
                        JSONObject config = (JSONObject) configs.get(n);
                        this.adConfigs.put(config.getString(StringRes.decode(EmptyStrings.adKeyName)),
                                config);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The unit is created even without a_reward_video_id; only its init is skipped in that case,
     * and showVideo still calls show on it.
     */
    public void initRewardVideo() {
        if (this.rewardVideoAd == null) {
            this.rewardVideoAd = new RewardVideoAd();
            if (SdkManager.hasConfigKey("a_reward_video_id")) {
                this.rewardVideoAd.init((Activity) this.context, this,
                        SdkManager.getStringConfig("a_reward_video_id"), 0);
            }
        }
    }

    /**
     * Created when the manager is constructed, so construction must happen on a thread with a
     * looper.
     */
    private Handler preloadHandler = new Handler();
    private boolean isPreloading = false;

    public int loadCheckCount = 0;

    /**
     * Banner settings written by requestBanner; these initial values hold only until the first
     * request.
     */
    Double minPrice = 3.0;
    int showDelay = -2;
    int reloadSec = 60;
    int minCount = 0;
    int maxCount = 0;
    int loadTimeout = 0;
    int maxTimeout = 0;
    String adType = StringRes.decode(EmptyStrings.defaultAdType);
    String adKey = "";
    boolean isEnabled = false;
    String lastConfig = "";

    /**
     * With no reward unit, failure goes to eventListener, which attach sets; without attach this
     * call throws NullPointerException.
     */
    @Override
    public void showVideo() {
        if (!isInitialized) {
            SdkManager.logEvent(StringRes.decode(EmptyStrings.videoBeforeInitEvent));
        }
        SdkManager.reportAdResult(AdFormat.REWARD_VIDEO, AdEvent.AD_ID_REQUEST);
        SdkManager.logEvent(StringTable.videoRequestEvent);
        if (this.rewardVideoAd != null) {
            this.rewardVideoAd.show();
            return;
        }

        SdkManager.logEvent(StringTable.videoFailEvent);
        SdkManager.logEvent(StringRes.decode(EmptyStrings.noRewardAdEvent));
        this.eventListener.onAdFailed("Video", StringRes.decode(EmptyStrings.noRewardAdMessage));
    }

    int maxRetries = 1;
    int sessionCount = 0;

    boolean isInterstitialEnabled = true;

    boolean isVideoEnabled = true;
    boolean isTestMode = false;

    public boolean isInterstitialPending = false;

    Class activityClass = null;
    public long lastInterstitialTime = 0;

    /**
     * Chaining happens only when the dual flag is set and adIndex equals dualAdIndex. After the
     * custom unit (index 1) is dismissed, the loop skips custom units and shows the first ready
     * AdmobInterstitial, setting index 2 and returning. isDualShowing is already false by then, so
     * that unit's dismissal falls through to stopPreload.
     */
    public void onAdDismissed(int adIndex) {
        if (!this.isDualShowing || adIndex != this.dualAdIndex) {
            
        } else {
            this.isDualShowing = false;
            for (int i = 0; i < this.interstitialAds.size(); i++) {
                InterstitialAd interstitialAd = (InterstitialAd) this.interstitialAds.get(i);
                if (interstitialAd.isReady()) {
                    if (!(interstitialAd instanceof CustomInterstitial) || this.dualAdIndex == 1) {
                        if ((interstitialAd instanceof AdmobInterstitial) && this.dualAdIndex != 2) {
                            this.dualAdIndex = 2;
                            
                            interstitialAd.show();
                            return;
                        }
                    } else {
                        this.dualAdIndex = 1;
                         
                        interstitialAd.show();
                        return;
                    }
                }
            }

        }
        // Reached on every dismissal that does not chain a second interstitial.
        stopPreload();
        // The banner is shown again only when the config key is true and a video is pending.
        if (SdkManager.hasConfigKey(StringRes.decode(EmptyStrings.bannerAfterInterstitialKey)) && SdkManager
                .getBoolConfig(StringRes.decode(EmptyStrings.bannerAfterInterstitialKey)) && this.isVideoPending) {
            showBannerFlow();
        }
    }

    /**
     * Used when interstitials are disabled: it counts offline attempts and offers the rate prompt.
     */
    public void retryInterstitial() {
        handleNoNetwork();
        SdkManager.showRateIfNeeded(this.activity);
    }


    boolean isAdLoaded = false;



    /**
     * The load-check task reads this flag on its next 5-second run and stops rescheduling itself.
     */
    public void markAdLoaded() {
        this.isAdLoaded = true;
    }

    /**
     * The counter and timestamp are updated before any show attempt, including attempts that end
     * in showInterstitialAt reporting a failure.
     */
    @Override
    public void showInterstitial() {
        SdkManager.reportAdResult(AdFormat.INTERSTITIAL, AdEvent.AD_ID_REQUEST);
        SdkManager.logEvent(StringTable.interstitialRequestEvent);
        if (!isInitialized) {
            SdkManager.logEvent(StringRes.decode(EmptyStrings.interstitialBeforeInitEvent));
        }

        if (!isInterstitialEnabled) {
            retryInterstitial();
        } else {
            int readyCount = 0;
            String admobId = "";
            String customId = "";
            this.interstitialCount++;
            this.lastInterstitialTime = System.currentTimeMillis();
            try {
                this.isDualShowing = false;
                if (SdkManager.hasConfigKey("interstitial_two")) {
                    JSONObject config = SdkManager.getJsonObjectConfig("interstitial_two");
                    // An empty interstitial_two object skips dual logic and goes straight to
                    // showInterstitialAt(0).
                    if (config.length() > 0) {

                        boolean isCustomFound = false;
                        for (int n = 0; n < this.interstitialAds.size(); n++) {
                            InterstitialAd interstitialAd = (InterstitialAd) this.interstitialAds.get(n);
                            if (interstitialAd.isReady()) {
                                readyCount++;
                                if (interstitialAd instanceof CustomInterstitial) {
                                    isCustomFound = true;
                                    customId = interstitialAd.getAdUnitId();
                                } else if (interstitialAd instanceof AdmobInterstitial) {
                                    admobId = interstitialAd.getAdUnitId();
                                    
                                }
                            }
                        }
                        if (!isCustomFound) {
                            SdkManager.logEvent("\u63d2\u5c4f\u8c03\u7528\u6210\u529f\u4f46\u662f\u9ed8\u8ba4\u63d2\u5c4f\u672a\u9884\u52a0\u8f7d\u6210\u529f");
                        }
                        // Only exactly two ready units qualify; with three ready, both is false.
                        boolean both = readyCount == 2;
                        // The first config key found in a ready ad's id decides; without a match the dual show is allowed.
                        boolean allowed = true;
                        Iterator it = config.keys();
                        while (it.hasNext()) {
                            String key = (String) it.next();
                            // When no ready AdmobInterstitial supplied an id, the first key allows
                            // the dual show. Example: config {"abc": 0} with an admob id
                            // containing "ABC" compares in lower case, matches and sets allowed to
                            // false.
                            if (!TextUtils.isEmpty(admobId)) {
                                if (admobId.toLowerCase().contains(key.toLowerCase())) {

                                    allowed = config.getInt(key) != 0;
                                    break;
                                }
                                if (customId.toLowerCase().contains(key.toLowerCase())) {
                                    allowed = config.getInt(key) != 0;
                                    break;
                                }
                            } else {
                                allowed = true;
                                break;
                            }
                        }
                        if (SdkManager.hasConfigKey("interstitial_two") && both &&
                                allowed) {
                            boolean isDualShow = true;
                            // The dual show fires on every (interval + 1)th eligible call.
                            // Example: interval 2 and counter 0 gives 1 % 3, 2 % 3 and then 3 % 3
                            // == 0, so the third call fires. With the key missing or 0 or below,
                            // every eligible call fires.
                            if (SdkManager.hasConfigKey("interstitial_two_interval") && SdkManager
                                    .getIntConfig("interstitial_two_interval") > 0) {
                                isDualShow = (this.interstitialCounter + 1) %
                                        (SdkManager.getIntConfig("interstitial_two_interval") + 1) == 0;

                                // The counter advances only on calls where both and allowed are true.
                                this.interstitialCounter++;

                            }
                            if (isDualShow) {
                                // Shows the first ready CustomInterstitial and returns; when none
                                // is ready, control falls through to showInterstitialAt(0).
                                for (int index = 0; index < this.interstitialAds.size(); index++) {
                                    InterstitialAd ad = (InterstitialAd) this.interstitialAds.get(index);
                                    if (ad.isReady() && ad instanceof CustomInterstitial) {
                                        this.dualAdIndex = 1;
                                        this.isDualShowing = true;
                                        
                                        ad.show();
                                        SdkManager.logEvent("\u89e6\u53d1\u4e86\u53cc\u63d2\u5c4f\u7b56\u7565");
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
                showInterstitialAt(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Can run several times: from the preload timer and after each unchained dismissal. Removing
     * the callbacks cancels a pending timer, and each call tells every interstitial that
     * preloading has finished.
     */
    public void stopPreload() {
        if (this.preloadHandler != null) {
            this.preloadHandler.removeCallbacksAndMessages(null);
            this.preloadHandler = null;
        }
        
        SdkManager.logEvent(StringTable.preloadDoneEvent);
        if (!isInitialized) {
            SdkManager.logEvent(StringRes.decode(EmptyStrings.preloadBeforeInitEvent));
        }
        for (int n = 0; n < this.interstitialAds.size(); n++) {
            InterstitialAd interstitialAd = (InterstitialAd) this.interstitialAds.get(n);
            interstitialAd.onPreloadFinished();

        }
    }

    /**
     * Set by attach or doApplication. The unit builders cast it to Activity, so attach must have
     * supplied an Activity before startAdLoading runs.
     */
    public Context context = null;

    boolean isWaiting = false;

    boolean isLoading = false;

    int pendingLoadCount = 0;

}
