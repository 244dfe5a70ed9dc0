/*
 * Connects an AppLovin MAX mediation setup to the AdPlatform lifecycle and ad calls, and reads
 * every limit from remote config through JniBridge. onApplicationCreate prepares and starts the
 * SDK and fetches config. onActivityCreate stacks overlay layouts on the activity and arms an init
 * timer, and initNativeBanner turns config arrays into banner and video slot lists. An
 * interstitial request passes frequency gates and asks each video slot to load; the slots report
 * back through onAdLoaded, which ranks them per round in priceCache until showBestAd shows one.
 * Banners run either as an index-ordered waterfall or as a timed bid through requestBannerBids and
 * pickBestBanner, and trackRevenue reports each paid impression.
 */
package com.cytatix.ad.applovin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;
import com.cytatix.api.AdCallback;
import com.cytatix.api.AdPlatform;
import com.cytatix.api.ConfigListener;
import com.cytatix.configs.AdError;
import com.cytatix.configs.AdEvent;
import com.cytatix.configs.AdType;
import com.cytatix.configs.EncodedStrings;
import com.cytatix.configs.LogMessages;
import com.cytatix.jni.JniBridge;
import com.cytatix.storage.LocalStorage;
import com.cytatix.util.StringUtils;
import com.mbridge.msdk.out.reveue.MBridgeRevenueManager;
import com.mbridge.msdk.out.reveue.MBridgeRevenueParamsEntityForMax;

import java.net.URLEncoder;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApplovinAd implements AdPlatform {

    public static final AtomicBoolean sdkInitFlag = new AtomicBoolean();
    /**
     * Static, so every instance shares it. initAdList replaces it with an empty list, and
     * showBanner reads an entry by index only when the list is non-null and long enough.
     */
    static List<BannerAd> bannerAds = null;
    public static Map<String, Long> lastShownTimes = new HashMap<>();
    public static Map<String, Object> adsByPlacement = new HashMap<>();
    public static Map<String, Object> cachedNativeAds = new HashMap<>();
    public static Long lastInterstitialTime = 0L;
    public static Long lastRewardTime = 0L;
    public static Long lastBannerTime = 0L;
    public static Long adCacheDuration = 1200000L;
    public static boolean isBannerHandedOut = false;

    /**
     * Formats without thousands separators and with at most precision fraction digits, using the
     * default locale and NumberFormat's half-even rounding. For example, formatNumber(1234.5678,
     * 2) gives 1234.57 where the locale uses a dot as decimal separator, and formatNumber(2.0, 3)
     * gives 2 because trailing zeros are not padded.
     */
    public static String formatNumber(double number, int precision){
        NumberFormat nf = NumberFormat.getInstance();
        nf.setGroupingUsed(false);
        nf.setMaximumFractionDigits(precision);
        return nf.format(number);
    }
    /**
     * Both keys are decoded once, when the instance is built, rather than on each use.
     */
    private final String mediationKey = StringUtils.decode(EncodedStrings.MEDIATION_KEY);
    public String adUnitKey = StringUtils.decode(EncodedStrings.AD_UNIT_KEY);
    /**
     * onApplicationCreate sets this and onActivityCreate replaces it. Slot loading, the exit
     * dialog and the app-open manager cast it to Activity, so they need the activity context that
     * onActivityCreate stores.
     */
    public Context context = null;
    public AdCallback callback = null;
    /**
     * All four are created in onActivityCreate and are null before it. bottomLayout hosts the
     * banner slot loaders, middleLayout hosts the video slot loaders, and showFloatBanner and
     * hideFloatIcon show or hide floatLayout.
     */
    private RelativeLayout rootLayout = null, bottomLayout = null, middleLayout = null, floatLayout = null;
    /**
     * Keyed by interstitial round (interstitialCount). Each list holds the slots loaded for that
     * round, with the highest weighted revenue at index 0. After a show the round is mapped to
     * null, which tells onAdLoaded to file later loads under the next round.
     */
    private Map<Integer, List<AdSlot>> priceCache = new HashMap<>();
    private Map<Integer, List<AdSlot>> spareCache = new HashMap<>();
    /**
     * showInterstitial increments interstitialCount before its delay, interval and skip gates, so
     * a rejected call still moves to a new round number. The count is also the key into
     * priceCache.
     */
    int interstitialCount = 0,  sessionCount=0;
    Configuration configuration = null;
    int  orientation = 0;
    /**
     * Set true in the SDK init callback. The shown methods ask AppLovinSdk.isInitialized directly
     * instead of reading this flag.
     */
    boolean sdkInitialized = false;
    private double[] weights = null;
    private List<InterstitialSlot> interstitialSlots = new ArrayList<>();
    private List<BannerSlot> bannerSlots = new ArrayList<>();
    private List<?> pendingAds = new ArrayList<>();
    private List<AdSlot> videoAds = new ArrayList<>();
    private List<AdSlot> fallbackAds = new ArrayList<>();
    int lowestPrice = -2, highestPrice = -1;
    private boolean videoRequested = true;
    /**
     * When true, startLoadingVideo stops issuing slot requests partway through its loop.
     */
    public boolean adShowing = false;
    public String placementId = StringUtils.decode(EncodedStrings.AD_TYPE_SECONDARY);
    private double minRevenue = 0.01;

    private AppOpenManager appOpenManager = null;
    public int refreshInterval = 1800;
    public int launchCount = 0;
    int lastIndex = -1;
    Map sessionCache = new HashMap<>();
    Map userInfo = null;
    JSONObject userJson = null;
    int userStep = 0;
    String userLevelValue = "", userId = "", registerDate = "";
    int retryCount = 0;
    boolean isTestMode = false;
    /**
     * initAppOpenManager creates this once. showVideo delegates playback to it, and reports a
     * failure through the callback while it is still null.
     */
    private AppOpenAdManager videoAdController;
    private boolean isBannerShown = false, isRewardShown = false;
    public boolean hasCachedAds = false;
    public boolean isPausedAds = false;
    AppLovinSdkSettings sdkSettings;
    String adType = "";
    /**
     * Banner settings for the current loadBanner call. Values come from the matching configByType
     * entry, and any field that entry lacks is reset to its default, so nothing carries over from
     * an earlier banner type.
     */
    int bannerWidth = -2, refreshSeconds = 60, fillRate = 0, timeoutSeconds = 0, priority = 0, sortOrder = 0;
    String bannerStyle = StringUtils.decode(EncodedStrings.DEFAULT_BANNER_STYLE);
    /**
     * Overwritten only when the loadBanner params contain the auto-load field, so otherwise the
     * value from an earlier call persists. loadOnStart reads it to choose between restarting the
     * waterfall and re-showing cached banners.
     */
    boolean autoLoad = false;
    /**
     * loadConfigs fills this from the banner config array, keyed by each entry's banner-type
     * value. loadBanner looks up its requested type here.
     */
    public Map<String, JSONObject> configByType = new HashMap<>();
    public int defaultRefresh = 60;
    /**
     * Exit mode 1 in gameExit sets isRewardedExit, and gameExit returns early while isGameExit is
     * true.
     */
    private boolean isGameExit = false, isRewardedExit = false;
    private List<String> pendingKeys = new ArrayList<>();

    @Override
    public void attachBaseContext(Context context) {

    }

    @Override
    public void onApplicationCreate(Context context) {

        // Stores the application context; onActivityCreate later replaces it with the activity.
        this.context = context;
        // Both showing flags are cleared at process start, so no interstitial or video counts as
        // on screen.
        JniBridge.interstitialShowing = false;
        JniBridge.videoShowing = false;
        // From Android P onward, several processes of one app cannot share a WebView data
        // directory. Any secondary process therefore gets its own directory suffix, named after
        // the process, before a WebView is created in it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = Application.getProcessName();
            if (!context.getPackageName().equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }
        // The mediation provider is set before the settings are read, and set again just before
        // initializeSdk.
        AppLovinSdk.getInstance(context).setMediationProvider("max");
        sdkSettings = AppLovinSdk.getInstance(context).getSettings();
        // Passes the interstitial, rewarded, native and banner format labels as one comma-joined
        // extra parameter, in that order, with no spaces between labels.
        sdkSettings.setExtraParameter(StringUtils.decode(EncodedStrings.EXTRA_PARAM_FORMAT), MaxAdFormat.INTERSTITIAL.getLabel()
                + "," + MaxAdFormat.REWARDED.getLabel() + "," + MaxAdFormat.NATIVE.getLabel() + "," + MaxAdFormat.BANNER.getLabel());
        sdkSettings.setExtraParameter(StringUtils.decode(EncodedStrings.EXTRA_PARAM_FLAG), "0");
        // The start time is shared with JniBridge. showInterstitial's start-delay gate later
        // measures the time since this moment.
        sdkStartTime = System.currentTimeMillis();
        JniBridge.appStartTime = sdkStartTime;
        JniBridge.log(LogMessages.APP_INIT);
        JniBridge.log(LogMessages.SDK_INIT_START);
        JniBridge.configLoaded = false;
        // Config arrives asynchronously. On success, afterConfigLoaded runs unless the app channel
        // equals one decoded channel value; a failure is ignored.
        JniBridge.fetchConfig(context, new ConfigListener() {
            @Override
            public void onSuccess(JSONObject params) {
                if(!JniBridge.getAppInfo().channel.equals(StringUtils.decode(EncodedStrings.SPECIAL_CHANNEL))){
                    JniBridge.afterConfigLoaded(context);
                }
            }

            @Override
            public void onFailure(JSONObject params) {

            }
        });
        // The user identifier is the URL-encoded JSON that buildUserParams builds from the app id,
        // channel and user fields.
        AppLovinSdk.getInstance(sdkSettings, context).setUserIdentifier(buildUserParams());

        // 按配置设置年龄限制用户标识
        if (JniBridge.hasConfig(StringUtils.decode(EncodedStrings.KEY_AGE_RESTRICTED))) {
            // Applied only when the config contains the key; otherwise the SDK keeps its own
            // default.
            AppLovinPrivacySettings.setIsAgeRestrictedUser(JniBridge.getConfigBoolean(StringUtils.decode(EncodedStrings.KEY_AGE_RESTRICTED)), context);
        }
        AppLovinSdk.getInstance(context).setMediationProvider("max");
        // The callback sets sdkInitialized and logs success or failure according to isInitialized.
        // The elapsed seconds it computes are not passed on.
        AppLovinSdk.getInstance(context).initializeSdk(new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                // AppLovin SDK is initialized
                sdkInitialized = true;
                long adTimes = (System.currentTimeMillis() - sdkStartTime) / 1000;
                if (AppLovinSdk.getInstance(context).isInitialized()) {

                    JniBridge.log(StringUtils.decode(EncodedStrings.MSG_SDK_INITIALIZED));
                } else {
                    JniBridge.log(StringUtils.decode(EncodedStrings.MSG_SDK_INIT_FAILED));
                }
            }
        });
        // A no-argument Handler posts to the Looper of the calling thread. After five seconds it
        // only logs if the SDK has not finished initializing, and it does not retry.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!AppLovinSdk.getInstance(context).isInitialized()) {
                    JniBridge.log(LogMessages.SDK_INIT_SLOW);
                }
            }
        }, 5000);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {

    }

    @Override
    public void onNewIntent(Intent data) {

    }

    @Override
    public void doResume() {
        // Cleared here and set in doStop, so JniBridge.inBackground is true between doStop and the
        // next doResume.
        JniBridge.inBackground = false;

    }

    @Override
    public void doStart() {

    }

    @Override
    public void doStop() {
        JniBridge.inBackground = true;
    }

    @Override
    public void doPause() {

    }

    @Override
    public void doRestart() {

    }

    @Override
    public void doDestroy() {

    }

    @Override
    public void doOnTerminate() {

    }

    @Override
    public void doOnLowMemory() {

    }

    @Override
    public void doOnTrimMemory() {

    }

    @Override
    public void onActivityCreate(Context context, AdCallback callBack) {

        // The context is cast to Activity below and by later loading calls, so this method must
        // receive an Activity.
        this.context = context;
        callback = callBack;
        // rootLayout is added at full size over the existing content view. Its children are added
        // in the order bottom, middle, float, so each later one draws above the earlier ones.
        rootLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        ((Activity) context).addContentView(rootLayout, rootParams);
        bottomLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Only the bottom layout is pinned to the parent's bottom edge; the middle and float
        // layouts fill the root.
        bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        middleLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams middleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        floatLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams floatParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        configuration = context.getResources().getConfiguration();
        orientation = configuration.orientation;
        // The first-launch date is written once, as an eight-digit yyyyMMdd integer, and only
        // while the stored value is still 0.
        if (LocalStorage.getInt(StringUtils.decode(EncodedStrings.STORE_FIRST_DATE))==0) {
            LocalStorage.putInt(StringUtils.decode(EncodedStrings.STORE_FIRST_DATE), Integer.parseInt(dateFormat.format(new Date())));
        }
        // launchCount is read before the stored value is incremented, so the first launch sees 0.
        // Count mode 0 in resolveAdType and onAdShown relies on that.
        launchCount = LocalStorage.getInt(StringUtils.decode(EncodedStrings.STORE_LAUNCH_COUNT));
        LocalStorage.putInt(StringUtils.decode(EncodedStrings.STORE_LAUNCH_COUNT), launchCount + 1);
        bottomLayout.setLayoutParams(bottomParams);
        rootLayout.addView(bottomLayout);
        rootLayout.addView(middleLayout, middleParams);
        rootLayout.addView(floatLayout, floatParams);
        LocalStorage.putLong(StringUtils.decode(EncodedStrings.STORE_LAST_ACTIVE_TIME), System.currentTimeMillis());
        JniBridge.log(LogMessages.ACTIVITY_INIT);
        // Arms the init timeout once and creates the app-open manager. Both need the activity
        // context stored above.
        scheduleTimeout();

    }

    /**
     * 收益缓存处理
     *
     * @param round
     * @param data
     */
    private void cacheByRevenue(int round, AdSlot data) {
        try {
            // The round's list must already exist. startLoadingVideo and onAdLoaded create it
            // before calling here.
            List<AdSlot> list = priceCache.get(round);
            if (list.size() > 0) {
                AdSlot existingData = list.get(0);
                // 根据加权收益判断是否替换
                if (existingData.ad.getRevenue() * existingData.weight > data.ad.getRevenue() * data.weight) {
                    // Only index 0 is kept ordered. A weaker newcomer is appended, and a stronger
                    // or equal one takes index 0 while the old head moves to the end. Example: a
                    // head worth 0.02 × 1 = 0.02 against a newcomer worth 0.015 × 2 = 0.03, so the
                    // newcomer becomes head.
                    list.add(data);
                } else {
                    list.set(0, data);
                    list.add(existingData);
                }
            } else {
                list.add(data);
            }
            for (int i = 0; i < list.size(); i++) {
            }
            priceCache.put(round, list);

        } catch (Exception e) {
            // Any exception here is only logged, and the load is then not counted in the round.
            e.printStackTrace();
            JniBridge.log("加载成功后添加到价格缓存产生异常：" + e.getMessage());
        }
    }

    /**
     * 动态展示类型
     *
     * @return
     */
    private String resolveAdType() {
        // Defaults to the secondary type. The main type is chosen only when count mode and a
        // positive maximum are both configured and the stored count for this period's key is below
        // that maximum.
        String type = StringUtils.decode(EncodedStrings.AD_TYPE_SECONDARY);
        boolean needInsertAd = JniBridge.hasConfig(StringUtils.decode(EncodedStrings.KEY_COUNT_MODE)) && JniBridge.hasConfig(StringUtils.decode(EncodedStrings.KEY_MAX_MAIN_COUNT)) && JniBridge.getConfigInt(StringUtils.decode(EncodedStrings.KEY_MAX_MAIN_COUNT)) > 0;
        if (needInsertAd) {
            int maxCount = JniBridge.getConfigInt(StringUtils.decode(EncodedStrings.KEY_MAX_MAIN_COUNT));
            int countMode = JniBridge.getConfigInt(StringUtils.decode(EncodedStrings.KEY_COUNT_MODE));
            String key = "";
            // Mode 0 keys on the first launch only (key 0 on the first launch, otherwise empty).
            // Mode 1 keys on the launch number and mode 2 on today's yyyyMMdd date. Any other mode
            // leaves the key empty, which keeps the secondary type. Example: mode 1, maximum 2,
            // launchCount 5 and a stored count of 1 under key 5 gives the main type.
            switch (countMode) {
                case 0:
                    key = launchCount == 0 ? "0" : "";
                    break;
                case 1:
                    key = String.valueOf(launchCount);
                    break;
                case 2:
                    key = dateFormat.format(new Date());
                    break;
            }
            // onAdShown derives the same key when it increments the count, so these two switch
            // blocks must stay in step.
            if (!key.isEmpty() && getShownCount(key) < maxCount) {
                type = StringUtils.decode(EncodedStrings.AD_TYPE_MAIN);
            }
        }
        return type;
    }

    /**
     * 保存广告展示次数
     *
     * @param count
     */
    public void saveCount(int count, String key) {
        // Counts are stored per key under a shared prefix, so each launch or day chosen by
        // resolveAdType has its own counter.
        LocalStorage.putInt(StringUtils.decode(EncodedStrings.STORE_SHOWN_COUNT_PREFIX) + key, count);
    }

    /**
     * 获取广告展示次数
     *
     * @param key 计数键
     */
    public int getShownCount(String key) {
        return LocalStorage.getInt(StringUtils.decode(EncodedStrings.STORE_SHOWN_COUNT_PREFIX) + key);
    }

    @Override
    public void loadBanner(String params) {

        // Any banner load clears the pause that hideBanner sets.
        isPausedAds = false;
        // Only logs when the SDK is not ready; the load continues regardless.
        if (!AppLovinSdk.getInstance(context).isInitialized()) {
            JniBridge.log(StringUtils.decode(EncodedStrings.MSG_SDK_NOT_READY_BANNER));
        }
        JniBridge.trackAdEvent(AdType.BANNER, AdEvent.AD_ID_REQUEST);
        JniBridge.log(LogMessages.BANNER_REQUEST);
        try {
            JSONObject obj = new JSONObject(params);
            // A missing banner-type field throws here, and the catch below abandons the whole
            // load.
            adType = obj.getString(StringUtils.decode(EncodedStrings.PARAM_BANNER_TYPE));
            if (configByType.containsKey(adType)) {
                JSONObject targetConfig = configByType.get(adType);
                if (targetConfig.has(StringUtils.decode(EncodedStrings.CONFIG_REFRESH))) {
                    refreshSeconds = targetConfig.getInt(StringUtils.decode(EncodedStrings.CONFIG_REFRESH));
                } else {
                    refreshSeconds = 60;
                }
                if (targetConfig.has(StringUtils.decode(EncodedStrings.CONFIG_WIDTH))) {
                    bannerWidth = targetConfig.getInt(StringUtils.decode(EncodedStrings.CONFIG_WIDTH));
                } else {
                    bannerWidth = -2;
                }
                if (targetConfig.has(StringUtils.decode(EncodedStrings.CONFIG_FILL_RATE))) {
                    fillRate = targetConfig.getInt(StringUtils.decode(EncodedStrings.CONFIG_FILL_RATE));
                } else {
                    fillRate = 0;
                }
                if (targetConfig.has(StringUtils.decode(EncodedStrings.CONFIG_TIMEOUT))) {
                    timeoutSeconds = targetConfig.getInt(StringUtils.decode(EncodedStrings.CONFIG_TIMEOUT));
                } else {
                    timeoutSeconds = 0;
                }
                if (targetConfig.has(StringUtils.decode(EncodedStrings.CONFIG_PRIORITY))) {
                    priority = targetConfig.getInt(StringUtils.decode(EncodedStrings.CONFIG_PRIORITY));
                } else {
                    priority = 0;
                }
                if (targetConfig.has(StringUtils.decode(EncodedStrings.CONFIG_SORT_ORDER))) {
                    sortOrder = targetConfig.getInt(StringUtils.decode(EncodedStrings.CONFIG_SORT_ORDER));
                } else {
                    sortOrder = 0;
                }
                if (targetConfig.has(StringUtils.decode(EncodedStrings.CONFIG_STYLE))) {
                    bannerStyle = targetConfig.getString(StringUtils.decode(EncodedStrings.CONFIG_STYLE));
                } else {
                    bannerStyle = StringUtils.decode(EncodedStrings.DEFAULT_BANNER_STYLE);
                }
            } else {
                // Without a type config the width depends on orientation: 320 in landscape, -1
                // otherwise. Every other setting takes its default.
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    bannerWidth = 320;
                } else {
                    bannerWidth = -1;
                }
                refreshSeconds = 60;
                fillRate = 0;
                sortOrder = 0;
                priority = 0;
                timeoutSeconds = 0;
                bannerStyle = StringUtils.decode(EncodedStrings.DEFAULT_BANNER_STYLE);
            }
            if(obj.has(StringUtils.decode(EncodedStrings.PARAM_AUTO_LOAD))){
                autoLoad = obj.getBoolean(StringUtils.decode(EncodedStrings.PARAM_AUTO_LOAD));
            }
            // With the bidding flag on, all banner slots bid against each other. Otherwise
            // loadOnStart runs the interstitialSlots waterfall.
            if (JniBridge.hasConfig(StringUtils.decode(EncodedStrings.KEY_BANNER_BIDDING)) && JniBridge.getConfigBoolean(StringUtils.decode(EncodedStrings.KEY_BANNER_BIDDING))) {
                requestBannerBids();
            } else {
                loadOnStart();
            }
        } catch (Exception e) {
            e.printStackTrace();
            JniBridge.log(StringUtils.decode(EncodedStrings.MSG_BANNER_ERROR) + e.getMessage());
        }

    }

    @Override
    public void showFloatBanner(String adId) {

        // Stores the id that showBanner passes to the first banner entry.
        currentAdId = adId;
        if(floatLayout!=null) {
            floatLayout.setVisibility(View.VISIBLE);
        }
        showBanner(0);
    }

    @Override
    public void hideBanner(String adType) {
        // Does nothing unless the hide flag is configured true. Then every slot is hidden and the
        // bottom views are removed. hasCachedAds is also cleared, so the next load fetches fresh
        // banners instead of re-showing old ones.
        if (JniBridge.hasConfig(StringUtils.decode(EncodedStrings.KEY_BANNER_HIDE)) && JniBridge.getConfigBoolean(StringUtils.decode(EncodedStrings.KEY_BANNER_HIDE))) {
            for (InterstitialSlot item : interstitialSlots) {
                item.hide();
            }
            for (BannerSlot item : bannerSlots) {
                item.hide();
            }
            if(bottomLayout!=null&&bottomLayout.getChildCount()>0){
                bottomLayout.removeAllViews();
            }
            hasCachedAds = false;
            isPausedAds = true;
        }
    }

    @Override
    public void gotoYSIntent() {

    }

    @Override
    public void gotoMiniGameIntent() {

    }

    @Override
    public void initNativeInterstitial() {

    }

    @Override
    public void initNativeBanner() {
        // configByType must be filled before any loadBanner call reads it, so the configs load
        // first.
        loadConfigs();
        // 初始化广告
        if (JniBridge.hasConfig(StringUtils.decode(EncodedStrings.KEY_BANNER_BIDDING)) && JniBridge.getConfigBoolean(StringUtils.decode(EncodedStrings.KEY_BANNER_BIDDING))) {
            loadBanners();
        } else {
            loadInterstitials();
        }
        // Video slots load after the banner slots. loadVideoAds ends by calling onInitTimeout,
        // which preloads the auto-load slots.
        loadVideoAds();
        initAdList();

    }

    // 加载活动广告位
    public void loadInterstitials() {

        try {
            JSONArray array = JniBridge.getConfigArray(StringUtils.decode(EncodedStrings.KEY_BANNER_UNITS));
            // Returns when no array is configured or the slots were already built, so repeated
            // calls do not create duplicate loaders.
            if (array == null || interstitialSlots.size() != 0) return;
            JniBridge.log(StringUtils.decode(EncodedStrings.MSG_WATERFALL_COUNT) + array.length());
            String typeStr = "";
            // 遍历所有配置的广告位
            for (int i = 0; i < array.length(); i++) {

                // Each config entry becomes one slot at the same position, which is the index
                // onLoadFailed uses to walk the waterfall. An entry of an unknown type is still
                // added, but with no loader.
                InterstitialSlot adData = new InterstitialSlot(this);
                JSONObject obj = array.getJSONObject(i);
                adData.adType = obj.getString(StringUtils.decode(EncodedStrings.UNIT_TYPE));
                if (adData.adType.equals(StringUtils.decode(EncodedStrings.AD_TYPE_MAIN))) {
                    typeStr += StringUtils.decode(EncodedStrings.TYPE_LABEL_MAIN);
                    InterstitialLoader interstitialAd = new InterstitialLoader();
                    interstitialAd.load(this, (Activity) context, obj.getString(StringUtils.decode(EncodedStrings.UNIT_ID)), i, bottomLayout);
                    adData.interstitialLoader = interstitialAd;
                } else if (adData.adType.equals(StringUtils.decode(EncodedStrings.AD_TYPE_SECONDARY))) {
                    typeStr += StringUtils.decode(EncodedStrings.TYPE_LABEL_SECONDARY);
                    InterstitialFallbackLoader fallbackAd = new InterstitialFallbackLoader();
                    fallbackAd.load(this, (Activity) context, obj.getString(StringUtils.decode(EncodedStrings.UNIT_ID)), i, bottomLayout);
                    adData.fallbackLoader = fallbackAd;
                } else if (adData.adType.equals(StringUtils.decode(EncodedStrings.AD_TYPE_NATIVE))) {
                    typeStr += StringUtils.decode(EncodedStrings.TYPE_LABEL_NATIVE);
                    NativeAdLoader nativeAd = new NativeAdLoader();
                    nativeAd.load(this, (Activity) context, obj.getString(StringUtils.decode(EncodedStrings.UNIT_ID)), i, bottomLayout);
                    adData.nativeLoader = nativeAd;
                }
                interstitialSlots.add(adData);
            }
            // The joined labels are cut at their last comma before logging.
            typeStr = typeStr.substring(0, typeStr.lastIndexOf(","));
            JniBridge.log(StringUtils.decode(EncodedStrings.MSG_TYPES) + typeStr);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    // 加载视频广告
    public void loadVideoAds() {
        try {
            JSONArray array = JniBridge.getConfigArray(StringUtils.decode(EncodedStrings.KEY_INTERSTITIAL_UNITS));
            if (array == null) return;
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                String adType = obj.getString(StringUtils.decode(EncodedStrings.UNIT_TYPE));
                // Unless an entry says otherwise, a slot auto-loads and has weight 1.0. The weight
                // multiplies its revenue in cacheByRevenue, so a weight of 2 doubles its ranking
                // value.
                boolean autoLoad = true;
                double weight = 1.0;
                if (obj.has(StringUtils.decode(EncodedStrings.UNIT_AUTO_LOAD))) {
                    autoLoad = obj.getBoolean(StringUtils.decode(EncodedStrings.UNIT_AUTO_LOAD));
                }
                if (obj.has(StringUtils.decode(EncodedStrings.UNIT_WEIGHT))) {
                    weight = obj.getDouble(StringUtils.decode(EncodedStrings.UNIT_WEIGHT));
                }
                // Unlike loadInterstitials, this skips entries of an unknown type, so
                // videoAds.size() counts only real slots. showBestAd and onAdLoaded compare a
                // round's size with it to know that every slot has reported.
                if (adType.equals(StringUtils.decode(EncodedStrings.AD_TYPE_MAIN))) {
                    VideoAdSlot adData = new VideoAdSlot();
                    adData.weight = weight;
                    adData.autoLoad = autoLoad;
                    adData.load(this, (Activity) context, obj.getString(StringUtils.decode(EncodedStrings.UNIT_ID)), i, middleLayout);
                    videoAds.add(adData);
                } else if (adType.equals(StringUtils.decode(EncodedStrings.AD_TYPE_SECONDARY))) {
                    RewardedAdSlot adData = new RewardedAdSlot();
                    adData.weight = weight;
                    adData.autoLoad = autoLoad;
                    adData.load(this, (Activity) context, obj.getString(StringUtils.decode(EncodedStrings.UNIT_ID)), i, middleLayout);
                    videoAds.add(adData);
                } else if (adType.equals(StringUtils.decode(EncodedStrings.AD_TYPE_NATIVE))) {
                    // 创建原生广告
                    NativeAdSlot adData = new NativeAdSlot();
                    adData.weight = weight;
                    adData.autoLoad = autoLoad;
                    adData.load(this, (Activity) context, obj.getString(StringUtils.decode(EncodedStrings.UNIT_ID)), i, middleLayout);
                    videoAds.add(adData);
                }
            }
            // Runs the init-timeout path right away. This cancels the pending timer and preloads
            // the auto-load slots without waiting the full delay.
            onInitTimeout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showExitDialog() {

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(StringUtils.decode(EncodedStrings.EXIT_DIALOG_MESSAGE));
                    builder.setTitle(StringUtils.decode(EncodedStrings.EXIT_DIALOG_TITLE));
                    builder.setPositiveButton(StringUtils.decode(EncodedStrings.EXIT_DIALOG_CONFIRM), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();
                            ((Activity) context).finish();
                        }
                    });
                    builder.setNegativeButton(StringUtils.decode(EncodedStrings.EXIT_DIALOG_CANCEL), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


    }

    @Override
    public void hideFloatIcon() {
        if(floatLayout!=null) {
            // INVISIBLE hides the layout but keeps its space in layout, unlike GONE.
            floatLayout.setVisibility(View.INVISIBLE);
        }
    }

    String currentAdId = "";
    String lastAdId = "";


    /**
     * Separate handlers let requestBannerBids clear timeoutHandler without cancelling
     * retryRunnable on mainHandler. Both bind to the Looper of the thread that constructs this
     * object.
     */
    Handler mainHandler = new Handler() {
    };
    Handler timeoutHandler = new Handler() {
    };
    // 等待超时后展示当前已缓存的最佳广告
    Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            // The wait is read again here only for the log message. The actual delay was fixed
            // when startLoadingVideo posted this runnable.
            double delay = 3;
            if (JniBridge.hasConfig(StringUtils.decode(EncodedStrings.KEY_INTERSTITIAL_WAIT))) {
                delay = JniBridge.getConfigDouble(StringUtils.decode(EncodedStrings.KEY_INTERSTITIAL_WAIT));
            }
            // canShow is still false only while no ad has been picked for this round, so a timeout
            // then shows the best ad loaded so far. Math.round turns a configured wait of 2.6 into
            // 3 in the log.
            if (!canShow) {
                JniBridge.log(StringUtils.decode(EncodedStrings.MSG_WAIT_TIMEOUT) + Math.round(delay) + StringUtils.decode(EncodedStrings.MSG_SECONDS_SUFFIX));
                showBestAd();
            }
        }
    };

    public void onFocus() {

    }

    public void onBlur() {

    }

    public void refresh() {

    }

    boolean isNeedRetry = false;

    // 初始化定时器标志
    private boolean isTimerStarted = false;
    private void scheduleTimeout() {
        if (isTimerStarted) return; // 防止重复启动
        isTimerStarted = true;

        // The delay is in seconds: the config value when present and greater than -1, otherwise
        // 15. For example, 2.5 becomes 2500 ms.
        final double delay;
        if (JniBridge.hasConfig(StringUtils.decode(EncodedStrings.KEY_INIT_TIMEOUT))  && JniBridge.getConfigDouble(
                StringUtils.decode(EncodedStrings.KEY_INIT_TIMEOUT)) > -1) {
            delay = JniBridge.getConfigDouble(StringUtils.decode(EncodedStrings.KEY_INIT_TIMEOUT));
        } else {
            delay = 15;
        }

        // onInitTimeout may already have run and set initHandler to null, so a new handler is
        // created on this thread.
        if (initHandler == null) {
            initHandler = new Handler();
        }
        initHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onInitTimeout();
            }
        }, (Math.round(delay * 1000)));

        // Because of the guard above, the app-open manager is set up only on the first call.
        initAppOpenManager();
    }


    // 处理初始化超时
    public void onInitTimeout() {
        // Runs from the timer or from loadVideoAds, whichever comes first. Removing the callbacks
        // and setting the handler to null stops the timer from running this a second time.
        if (initHandler != null) {
            initHandler.removeCallbacksAndMessages(null); // 只移除当前定时器的回调
            initHandler = null;
        }
        JniBridge.log(LogMessages.INIT_TIMEOUT);
        if (!AppLovinSdk.getInstance(context).isInitialized()) {
            JniBridge.log(StringUtils.decode(EncodedStrings.MSG_SDK_NOT_READY_TIMEOUT));
        }
        // Only slots marked autoLoad are preloaded; the others wait for the request calls in
        // startLoadingVideo.
        for (int i = 0; i < videoAds.size(); i++) {
            if(videoAds.get(i).autoLoad){
                videoAds.get(i).preload();
            }
        }
    }

    /**
     * Created with the instance, so it posts to the Looper of the thread that builds this object.
     */
    private Handler initHandler = new Handler();

    /**
     * The starting value of 0 makes the elapsed time huge, so the first requestBannerBids always
     * starts a fresh bid.
     */
    long lastRequestTime = 0;
    long sdkStartTime;

    /**
     * Session threshold for updateSessionCount; 1 unless the config sets another value.
     */
    int maxShowCount = 1;
    public void showBestAd() {
        // Marks the round as decided and cancels the retry, so a late timeout cannot show a second
        // ad.
        canShow = true;
        mainHandler.removeCallbacks(retryRunnable);
        List<AdSlot> list = priceCache.get(interstitialCount);
        isNeedRetry = false;
        JniBridge.log(LogMessages.INTERSTITIAL_PICK);
        // With nothing loaded, the round is consumed and the show interval is reset to 0, so the
        // next showInterstitial is not blocked by the interval gate. JniBridge is then told that
        // no interstitial is available.
        if (list == null || list.size() == 0) {
            JniBridge.log(LogMessages.INTERSTITIAL_EMPTY);
            JniBridge.log(LogMessages.INTERSTITIAL_NO_FILL);
            priceCache.put(interstitialCount, null);
            lastInterstitialShownTime = 0;
            JniBridge.onInterstitialUnavailable();
            return;
        }
        // When resolveAdType asks for the main type, isRunning is set so that onAdShown does not
        // count this show toward shownCount.
        boolean needInsertAd = resolveAdType().equals(StringUtils.decode(EncodedStrings.AD_TYPE_MAIN));
        if (needInsertAd) {
            isRunning = true;
            // showAdByType reads the round's list, so it must run before the round is mapped to
            // null.
            showAdByType(StringUtils.decode(EncodedStrings.AD_TYPE_MAIN));
            priceCache.put(interstitialCount, null);
            return;
        }
        // The interval rule applies only when every video slot has reported for this round.
        // Example with mainInterval 2: when shownCount is 2, (2 + 1) % 3 == 0, so the main type is
        // shown and isNeedRetry is set. onAdShown then resets the count and shows a rewarded slot.
        if (priceCache.get(interstitialCount)!=null&&priceCache.get(interstitialCount).size() == videoAds.size()&&JniBridge.hasConfig(StringUtils.decode(EncodedStrings.KEY_MAIN_INTERVAL))) {
            int mainInterval = JniBridge.getConfigInt(StringUtils.decode(EncodedStrings.KEY_MAIN_INTERVAL));
            if((shownCount+1)%(mainInterval+1)==0){
                isNeedRetry = true;
                showAdByType(StringUtils.decode(EncodedStrings.AD_TYPE_MAIN));
                priceCache.put(interstitialCount, null);
                return;
            }
        }
        // Otherwise the head of the list, which has the best weighted revenue, is shown, and
        // onAdShown counts it.
        priceCache.put(interstitialCount, null);
        isRunning = false;
        JniBridge.log(LogMessages.INTERSTITIAL_SHOW_BEST);
        list.get(0).show();
    }
    public void showAdByType(String adType) {
        // Shows the first slot in the round's list whose class matches the type: VideoAdSlot for
        // main, RewardedAdSlot for secondary. If none matches, nothing is shown.
        List<AdSlot> list = priceCache.get(interstitialCount);
        for (int i = 0; i < list.size(); i++) {
            if(adType.equals(StringUtils.decode(EncodedStrings.AD_TYPE_MAIN))&&list.get(i) instanceof VideoAdSlot){
                list.get(i).show();
                return;
            }
            if(adType.equals(StringUtils.decode(EncodedStrings.AD_TYPE_SECONDARY))&&list.get(i) instanceof RewardedAdSlot){
                list.get(i).show();
                return;
            }
        }

    }

    public void loadOnStart() {
        // When reuse is configured off and autoLoad is set, the waterfall restarts at index 0.
        // Otherwise cached banners are re-shown, and the waterfall starts only when nothing is
        // cached.
        if(JniBridge.hasConfig(StringUtils.decode(EncodedStrings.KEY_BANNER_REUSE))&&!JniBridge.getConfigBoolean(StringUtils.decode(EncodedStrings.KEY_BANNER_REUSE))&&autoLoad){
            JniBridge.log(LogMessages.BANNER_LOAD);
            onLoadFailed(0);
        } else if (hasCachedAds) {
            loadAllSlots();
        } else {
            JniBridge.log(LogMessages.BANNER_LOAD);
            onLoadFailed(0);
        }
    }
    public void startLoadingVideo() {
        // canShow stays false until showBestAd runs, so showInterstitial rejects new calls while
        // this round is loading.
        canShow = false;
        // Loads that arrived early for this round, filed there by onAdLoaded under what was then
        // the next round, are kept because an existing list is not replaced.
        if (!priceCache.containsKey(interstitialCount)){
            priceCache.put(interstitialCount, new ArrayList<>());
        }
        for (int i = 0; i < videoAds.size(); i++) {
            // Stops issuing requests once an ad is already showing.
            if (adShowing) {
                break;
            }
            videoAds.get(i).request();
        }
        double delay = 3;
        if (JniBridge.hasConfig(StringUtils.decode(EncodedStrings.KEY_INTERSTITIAL_WAIT))) {
            delay = JniBridge.getConfigDouble(StringUtils.decode(EncodedStrings.KEY_INTERSTITIAL_WAIT));
        }
        // The retry fires after the wait (default 3 s; a configured 1.5 becomes 1500 ms) and shows
        // the best ad so far if none has been picked yet.
        mainHandler.postDelayed(retryRunnable, Math.round(delay * 1000));
    }
    @Override
    public void showInterstitial() {
        JniBridge.trackAdEvent(AdType.INTERSTITIAL, AdEvent.AD_ID_REQUEST);
        JniBridge.log(LogMessages.INTERSTITIAL_REQUEST);
        if (!AppLovinSdk.getInstance(context).isInitialized()) {
            JniBridge.log(StringUtils.decode(EncodedStrings.MSG_SDK_NOT_READY_INTERSTITIAL));
        }
        // 插屏加载频率控制
        if(!canShow) {
            return;
        }
        // The count is incremented before the gates, so a call the gates reject still starts a new
        // round number.
        interstitialCount++;
        long currentTime = System.currentTimeMillis();
        if (JniBridge.hasConfig(StringUtils.decode(EncodedStrings.KEY_START_DELAY))) {
            int loadTimeLimit = JniBridge.getConfigInt(StringUtils.decode(EncodedStrings.KEY_START_DELAY));
            // Compares whole seconds since SDK start. With a limit of 30, a call at 30.9 s gives
            // 30 <= 30 and is rejected.
            if ((currentTime - sdkStartTime) / 1000 <= loadTimeLimit) {
                JniBridge.trackAdError(AdType.INTERSTITIAL, AdEvent.AD_ID_REQUEST_FAIL, new AdError(-1, StringUtils.decode(EncodedStrings.ERR_START_DELAY) + loadTimeLimit + StringUtils.decode(EncodedStrings.MSG_SECONDS_SUFFIX)));
                JniBridge.log(StringUtils.decode(EncodedStrings.MSG_START_DELAY) + loadTimeLimit + StringUtils.decode(EncodedStrings.MSG_SECONDS_SUFFIX));
                return;
            }
        }
        if (JniBridge.hasConfig(StringUtils.decode(EncodedStrings.KEY_SHOW_INTERVAL))) {
            int loadIntervalLimit = JniBridge.getConfigInt(StringUtils.decode(EncodedStrings.KEY_SHOW_INTERVAL));
            // lastInterstitialShownTime is set when a request passes the gates, not when an ad
            // appears. showBestAd resets it to 0 when nothing was loaded.
            if ((currentTime - lastInterstitialShownTime) / 1000 <= loadIntervalLimit) {
                JniBridge.trackAdError(AdType.INTERSTITIAL, AdEvent.AD_ID_REQUEST_FAIL, new AdError(-1, StringUtils.decode(EncodedStrings.MSG_SHOW_INTERVAL) + loadIntervalLimit + StringUtils.decode(EncodedStrings.MSG_SECONDS_SUFFIX)));
                JniBridge.log(StringUtils.decode(EncodedStrings.MSG_SHOW_INTERVAL) + loadIntervalLimit + StringUtils.decode(EncodedStrings.MSG_SECONDS_SUFFIX));
                return;
            }
        }
        if (JniBridge.hasConfig(StringUtils.decode(EncodedStrings.KEY_SKIP_COUNT))) {
            int loadCountLimit = JniBridge.getConfigInt(StringUtils.decode(EncodedStrings.KEY_SKIP_COUNT));
            // With a skip count of 2, the first two counted calls are rejected and the third goes
            // on to load.
            if (interstitialCount <= loadCountLimit) {
                JniBridge.trackAdError(AdType.INTERSTITIAL, AdEvent.AD_ID_REQUEST_FAIL, new AdError(-1, StringUtils.decode(EncodedStrings.MSG_SKIP_COUNT) + loadCountLimit + StringUtils.decode(EncodedStrings.MSG_CURRENT_COUNT) + interstitialCount));
                JniBridge.log(StringUtils.decode(EncodedStrings.MSG_SKIP_COUNT) + loadCountLimit + StringUtils.decode(EncodedStrings.MSG_CURRENT_COUNT) + interstitialCount);
                return;
            }
        }
        lastInterstitialShownTime = currentTime;
        try {
            // Any exception while starting the load is only printed.
            startLoadingVideo();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void showVideo() {
        // Reports a failure through the callback and stops when the SDK is not ready. The callback
        // must already have been set by onActivityCreate.
        if (!AppLovinSdk.getInstance(context).isInitialized()) {
            callback.onAdFailed("Video", StringUtils.decode(EncodedStrings.ERR_VIDEO_NOT_READY));
            JniBridge.log(StringUtils.decode(EncodedStrings.MSG_SDK_NOT_READY_VIDEO));
            return;
        }
        videoRequested = true;
        LocalStorage.putLong(StringUtils.decode(EncodedStrings.STORE_LAST_ACTIVE_TIME), System.currentTimeMillis());
        JniBridge.trackAdEvent(AdType.REWARD_VIDEO, AdEvent.AD_ID_REQUEST);
        JniBridge.log(LogMessages.VIDEO_REQUEST);
        // Playback is delegated to the manager built by initAppOpenManager. Without it, the
        // callback gets the same failure as an uninitialised SDK.
        if (videoAdController != null) {
            videoAdController.show();
        } else {
            JniBridge.log(LogMessages.VIDEO_UNAVAILABLE);
            JniBridge.log(StringUtils.decode(EncodedStrings.MSG_VIDEO_MISSING));
            callback.onAdFailed("Video", StringUtils.decode(EncodedStrings.ERR_VIDEO_NOT_READY));
        }
    }

    @Override
    public void showFullScreenVideo() {

    }

    public long lastInterstitialShownTime = 0L; // 上次插屏广告显示时间
    @Override
    public void showFloatIcon(int positionX, int positionY) {

    }

    @Override
    public void showNativeMoreGame() {

    }

    public void share() {

    }

    @Override
    public void showPrivacyAgreement() {

    }

        @Override
        public void gameExit() {
            try {
                // Does nothing when the exit-mode config is missing or isGameExit is set, and any
                // exception below is swallowed.
                if (JniBridge.isConfigMissing(StringUtils.decode(EncodedStrings.KEY_EXIT_MODE)) || isGameExit) {
                    return;
                }
                LocalStorage.putLong(StringUtils.decode(EncodedStrings.STORE_LAST_ACTIVE_TIME), System.currentTimeMillis());
                int exitType = JniBridge.getConfigInt(StringUtils.decode(EncodedStrings.KEY_EXIT_MODE));
                // Mode 1 sets isRewardedExit, opens the exit dialog and calls showFullScreenVideo.
                // Mode 2 requests an interstitial, which still passes through every gate in
                // showInterstitial, before opening the dialog. Any other value does nothing.
                switch (exitType) {
                    case 0: // 无操作
                        return;
                    case 1:
                        isRewardedExit = true;
                        showExitDialog();
                        showFullScreenVideo();
                        break;
                    case 2: // 退出插屏
                        showInterstitial();
                        showExitDialog();
                        break;
                }
            } catch (Exception e) {
                return;
            }
    }
    public void login() {

    }

    public void loginOut() {

    }

    public void loadBanners() {
        try {
            JSONArray array = JniBridge.getConfigArray(StringUtils.decode(EncodedStrings.KEY_BANNER_UNITS));
            // Like loadInterstitials, this returns when nothing is configured or the slots already
            // exist, so the list is built only once.
            if (array == null||bannerSlots.size()!=0) return;
            JniBridge.log(StringUtils.decode(EncodedStrings.MSG_BIDDING_COUNT) + array.length());
            String typeStr = "";
            for (int i = 0; i < array.length(); i++) {

                BannerSlot adData = new BannerSlot(this);
                JSONObject obj = array.getJSONObject(i);
                adData.adType = obj.getString(StringUtils.decode(EncodedStrings.UNIT_TYPE));
                // Weight defaults to 1 and is stored only for main and secondary entries. An entry
                // of another type is still added, without a loader.
                double weight = 1;
                if (obj.has(StringUtils.decode(EncodedStrings.UNIT_WEIGHT))) {
                    weight = obj.getDouble(StringUtils.decode(EncodedStrings.UNIT_WEIGHT));
                }
                if (adData.adType.equals(StringUtils.decode(EncodedStrings.AD_TYPE_MAIN))) {
                    typeStr += StringUtils.decode(EncodedStrings.TYPE_LABEL_MAIN);
                    BannerLoader primaryAd = new BannerLoader();
                    primaryAd.load(this, (Activity) context, obj.getString(StringUtils.decode(EncodedStrings.UNIT_ID)), i, bottomLayout);
                    adData.bannerLoader = primaryAd;
                    adData.weight = weight;
                } else if (adData.adType.equals(StringUtils.decode(EncodedStrings.AD_TYPE_SECONDARY))) {
                    typeStr += StringUtils.decode(EncodedStrings.TYPE_LABEL_SECONDARY);
                    BannerFallbackLoader fallbackAd = new BannerFallbackLoader();
                    fallbackAd.load(this, (Activity) context, obj.getString(StringUtils.decode(EncodedStrings.UNIT_ID)), i, bottomLayout);
                    adData.fallbackLoader = fallbackAd;
                    adData.weight = weight;
                }
                bannerSlots.add(adData);
            }
            typeStr = typeStr.substring(0, typeStr.lastIndexOf(","));
            JniBridge.log(StringUtils.decode(EncodedStrings.MSG_TYPES) + typeStr);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    public void loadConfigs() {
        try {
            if (JniBridge.hasConfig(StringUtils.decode(EncodedStrings.KEY_BANNER_CONFIGS))) {
                JSONArray array = JniBridge.getConfigArray(StringUtils.decode(EncodedStrings.KEY_BANNER_CONFIGS));
                if (array != null)
                    for (int i = 0; i < array.length(); i++) {
                        // Each element must be a JSON object with a banner-type field. A later
                        // entry with the same type replaces an earlier one, and a bad entry stops
                        // the loop while keeping the entries read before it.
                        JSONObject obj = (JSONObject) array.get(i);
                        String adType = obj.getString(StringUtils.decode(EncodedStrings.PARAM_BANNER_TYPE));
                        configByType.put(adType, obj);
                    }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initAdList() {
        try {
            // Replaces the static list with a new empty one on every call.
            bannerAds = new ArrayList<>();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initAppOpenManager() {
        // 如果controller未初始化，则创建新实例
        if (videoAdController == null) {
            videoAdController = new AppOpenAdManager();
            // init runs only when a video unit is configured, but the manager is created either
            // way.
            if (JniBridge.hasConfig(StringUtils.decode(EncodedStrings.KEY_VIDEO_UNIT))) {
                videoAdController.init((Activity) context, this, JniBridge.getConfigString(StringUtils.decode(EncodedStrings.KEY_VIDEO_UNIT)));
            }
        }
    }

    public void showBanner(int index) {
            // Does nothing when the list is missing or has fewer than index + 1 entries.
            if(bannerAds!=null&&bannerAds.size()>index) {
                bannerAds.get(index).show(currentAdId);
            }
    }
    int shownCount = 0;
    public void onAdShown(String adType) {
        // Forced shows set isRunning or isNeedRetry, so they are not counted toward the
        // main-interval cycle in showBestAd.
        if(!isRunning&&!isNeedRetry) {
            shownCount++;
        }
        if (adType.equals(StringUtils.decode(EncodedStrings.AD_TYPE_MAIN))) {
            // Unlike resolveAdType, this needs only the count-mode key. It adds one to the same
            // per-key count that resolveAdType compares with its maximum.
            boolean needInsertAd = JniBridge.hasConfig(StringUtils.decode(EncodedStrings.KEY_COUNT_MODE));
            if (needInsertAd) {
                int countMode = JniBridge.getConfigInt(StringUtils.decode(EncodedStrings.KEY_COUNT_MODE));
                String key = "";
                switch (countMode) {
                    case 0:
                        key = launchCount == 0 ? "0" : "";
                        break;
                    case 1:
                        key = String.valueOf(launchCount);
                        break;
                    case 2:
                        key = dateFormat.format(new Date());
                        break;
                }
                if (!key.isEmpty()) {
                    saveCount(getShownCount(key) + 1, key);
                }
            }
            // After a forced main show, the cycle restarts at 0, and 1.5 s later the first
            // RewardedAdSlot in videoAds is shown as well.
            if (isNeedRetry) {
                shownCount = 0;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < videoAds.size(); i++) {
                            if (videoAds.get(i) instanceof RewardedAdSlot) {
                                videoAds.get(i).show();
                                return;
                            }
                        }
                    }
                }, 1500);
            }
        }
    }
    public final int MAX_CACHE_SIZE = 100;

    /**
     * Produces eight-digit day keys in the default time zone. It is used for the first-launch date
     * and for count mode 2.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
    /**
     * NONE before any bid, START while requestBannerBids waits for responses, FINISH once
     * pickBestBanner has chosen.
     */
    public enum LoadState {
        NONE,
        START,
        FINISH
    }

    public void loadAllSlots(){
        // Re-shows every slot already built in both lists; this is the path taken when cached
        // banners exist.
        for (int i = 0; i < interstitialSlots.size(); i++) {
            interstitialSlots.get(i).show();
        }
        for (int i = 0; i < bannerSlots.size(); i++) {
            bannerSlots.get(i).show();
        }
    }
    /**
     * loadedCount counts the pickBestBanner calls in the current bid. requestBannerBids' timeout
     * overwrites it and each finished bid resets it to 0.
     */
    int loadedCount = 0;
    LoadState loadState = LoadState.NONE;
    public int bannerIndex = 0;
    boolean canShow = true;
    boolean canLoad = true;
    boolean isRunning = false;
    /**
     * 同时请求所有横幅广告位，超时后选出收益最高者
     */
    public void requestBannerBids() {
        long currentTime = System.currentTimeMillis();
        // Within the request interval (default 15 s) and with banners cached, the existing slots
        // are shown again instead of starting a new bid. Example: banners cached, interval 15,
        // last request 10 s ago, so the slots are re-shown.
        long elapsed = (currentTime - lastRequestTime) / 1000;
        long requestPeriod = 15;
        if(JniBridge.hasConfig(StringUtils.decode(EncodedStrings.KEY_BANNER_REQUEST_INTERVAL))){
            requestPeriod = JniBridge.getConfigInt(StringUtils.decode(EncodedStrings.KEY_BANNER_REQUEST_INTERVAL));
        }
        if(hasCachedAds&&elapsed < requestPeriod){
            loadAllSlots();
            return;
        }
        lastRequestTime = currentTime;
        JniBridge.log(LogMessages.BANNER_LOAD);
        loadState = LoadState.START;
        // Clears any timeout left from an earlier bid so it cannot cut this one short.
        timeoutHandler.removeCallbacksAndMessages(null); // 只移除当前定时器的回调
        for (int i = 0; i < bannerSlots.size(); i++) {
            BannerSlot bannerSlot = bannerSlots.get(i);
            bannerSlot.load();
        }
        double requestTimeout = 15;
        if(JniBridge.hasConfig(StringUtils.decode(EncodedStrings.KEY_BANNER_REQUEST_TIMEOUT))){
            requestTimeout = JniBridge.getConfigDouble(StringUtils.decode(EncodedStrings.KEY_BANNER_REQUEST_TIMEOUT));
        }
        // When the timeout fires (default 15 s), loadedCount is set to the slot count, so the
        // increment in pickBestBanner pushes it past the total and forces a final pick. With 3
        // slots it becomes 4.
        timeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadedCount = bannerSlots.size();
                pickBestBanner();
            }
        }, (long) (requestTimeout*1000));
    }

    public void pickBestBanner(){
        // After a bid finishes, late responses are ignored while banners are cached.
        if(loadState != LoadState.START&&hasCachedAds){
            return;
        }
        loadedCount++;
        // With nothing cached, the first slot in list order with positive revenue is shown at
        // once, without waiting for the others, and the bid is closed.
        if(!hasCachedAds){
            for (int i = 0; i < bannerSlots.size(); i++) {
                if(bannerSlots.get(i).getRevenue()>0.0){
                    loadState = LoadState.FINISH;
                    loadedCount = 0;
                    timeoutHandler.removeCallbacksAndMessages(null); // 只移除当前定时器的回调
                    bannerSlots.get(i).showLoaded();
                    return;
                }
            }
        }
        // Once every slot has reported, or the timeout has forced it, the strictly highest revenue
        // wins and ties keep the lower index. Example: revenues 0, 0.004 and 0.004 pick index 1.
        // If all are zero, a banner failure is reported.
        if(loadedCount >= bannerSlots.size()){
            loadState = LoadState.FINISH;
            loadedCount = 0;
            timeoutHandler.removeCallbacksAndMessages(null); // 只移除当前定时器的回调
            int highestIndex = -1;
            double highestRevenue = 0;
            for (int i = 0; i < bannerSlots.size(); i++) {
                double revenue = bannerSlots.get(i).getRevenue();
                if(revenue>highestRevenue){
                    highestIndex = i;
                    highestRevenue = revenue;
                }
            }
            if(highestIndex>-1){
                bannerSlots.get(highestIndex).showLoaded();
            }else{
                JniBridge.trackAdEvent(AdType.BANNER, AdEvent.AD_ID_REQUEST_FAIL);
                JniBridge.log(LogMessages.BANNER_FAIL);
                JniBridge.log(LogMessages.BANNER_FAIL_DETAIL);
            }
        }
    }
    public void onAdLoaded(AdSlot slot) {
        // A non-null list means this round is still open. Before any interstitial request, round 0
        // has no list, so preloaded slots go to round 1, the round the first request opens.
        if(priceCache.get(interstitialCount)!=null) {
            String adType = resolveAdType();
            // A slot already cached for the round is ignored.
            if(priceCache.get(interstitialCount).contains(slot)){

            }else {

                cacheByRevenue(interstitialCount, slot);
                // A rewarded load shows the best ad at once when the secondary type is wanted. It
                // returns either way, so a rewarded load never reaches the all-reported check
                // below.
                if (slot instanceof RewardedAdSlot) {
                    if (adType.equals(StringUtils.decode(EncodedStrings.AD_TYPE_SECONDARY))) {
                        showBestAd();
                    }
                    return;
                } else if (slot instanceof VideoAdSlot) {
                    // A main-type video load is shown directly when resolveAdType asks for the
                    // main type. This consumes the round and marks the show as forced.
                    if (adType.equals(StringUtils.decode(EncodedStrings.AD_TYPE_MAIN))) {
                        canShow = true;
                        mainHandler.removeCallbacks(retryRunnable);
                        priceCache.put(interstitialCount, null);
                        isRunning = true;
                        slot.show();
                        return;
                    }
                } else if (slot instanceof NativeAdSlot) {

                }
            }
            // When every video slot has a cached load for this round, nothing more can arrive, so
            // the best one is shown.
            if (priceCache.get(interstitialCount)!=null&&priceCache.get(interstitialCount).size() == videoAds.size()) {
                    showBestAd();
            }
        }else {

            // The round is consumed, so the load is filed under the next round, which the next
            // passing showInterstitial uses. Example: round 3 was shown and a load arrives, so it
            // goes to round 4, and startLoadingVideo for round 4 keeps that list.
            if (!priceCache.containsKey(interstitialCount+1)){
                priceCache.put(interstitialCount+1, new ArrayList<>());
            }
            if(!priceCache.get(interstitialCount+1).contains(slot)) {
                cacheByRevenue(interstitialCount+1, slot);
            }
        }

    }

    /**
     * 按顺序加载指定位置的广告位
     *
     * @param index
     */
    public void onLoadFailed(int index) {
        // Sequential waterfall: loads the slot at position index. An empty list or an index past
        // the end reports a banner failure and stops.
        JniBridge.log(StringUtils.decode(EncodedStrings.MSG_LOAD_INDEX) + index);
        if (interstitialSlots.isEmpty() || index >= interstitialSlots.size()) {
            JniBridge.trackAdEvent(AdType.BANNER, AdEvent.AD_ID_REQUEST_FAIL);
            JniBridge.log(LogMessages.BANNER_FAIL);
            JniBridge.log(LogMessages.BANNER_FAIL_DETAIL);
            return;
        }
        // loadOnStart enters at index 0, and the slots are in the order loadInterstitials read
        // them from config.
        interstitialSlots.get(index).load();
    }


    /**
     * 用户参数构建
     *
     * @return
     */
    public String buildUserParams() {
        try {
            // userStep records how far field extraction got, for the error log in the catch.
            userStep = 0;
            userInfo = JniBridge.getUserInfo(context);
            userJson = new JSONObject();
            String appId = JniBridge.getAppInfo().yw_app_id;
            String channelId = JniBridge.getAppInfo().channel;
            userJson.put(StringUtils.decode(EncodedStrings.USER_APP_ID), appId);
            userJson.put(StringUtils.decode(EncodedStrings.USER_CHANNEL), channelId);
            // The level is stored as text. The user id and register date are parsed to integers
            // and left out when they are -1, but they still advance userStep.
            if (userInfo != null) {
                if (userInfo.containsKey(StringUtils.decode(EncodedStrings.USER_LEVEL))) {
                    userLevelValue = userInfo.get(StringUtils.decode(EncodedStrings.USER_LEVEL)).toString();
                    userJson.put(StringUtils.decode(EncodedStrings.USER_LEVEL), userLevelValue);
                    userStep = 1;
                }
                if (userInfo.containsKey(StringUtils.decode(EncodedStrings.USER_ID))) {
                    userId = userInfo.get(StringUtils.decode(EncodedStrings.USER_ID)).toString();
                    if (!userId.equals("-1"))
                        userJson.put(StringUtils.decode(EncodedStrings.USER_ID), Integer.parseInt(userId));
                    userStep = 2;
                }
                if (userInfo.containsKey(StringUtils.decode(EncodedStrings.USER_REGISTER_DATE))) {
                    registerDate = userInfo.get(StringUtils.decode(EncodedStrings.USER_REGISTER_DATE)).toString();
                    if (!registerDate.equals("-1"))
                        userJson.put(StringUtils.decode(EncodedStrings.USER_REGISTER_DATE_PARAM), Integer.parseInt(registerDate));
                    userStep = 3;
                }
            }
            // The JSON text is URL-encoded as UTF-8; for example, {"k":1} becomes
            // %7B%22k%22%3A1%7D.
            return URLEncoder.encode(userJson.toString(), "utf-8");
        } catch (Exception e) {
            // A failure, such as a non-numeric id, logs the step reached and returns the JSON
            // built so far without encoding it.
            e.printStackTrace();
            JniBridge.log("获取Yw信息异常:"+"step-"+userStep+" uid:"+userId+" register_date:"+registerDate);
            return userJson.toString();
        }
    }

    public void logDebug(String msg) {
        // Logs only when the debug flag is configured true.
        if (JniBridge.hasConfig(StringUtils.decode(EncodedStrings.KEY_DEBUG_LOG)) && JniBridge.getConfigBoolean(StringUtils.decode(EncodedStrings.KEY_DEBUG_LOG))) {
            JniBridge.log(msg);
        }
    }

    /**
     * 用于跟踪广告收益的方法
     * 收集并发送收益数据到相关平台
     */
    public void trackRevenue(MaxAd ad) {
        // Sends a per-ad revenue event, then adds the revenue to a float total in
        // SharedPreferences.
        try {
            // 获取广告收益
            double revenue = ad.getRevenue();

            // 准备广告收益参数
            Map map = new HashMap<>();
            // The map is reused for the total-revenue event below, with its params entry replaced.
            Bundle bd = new Bundle();
            bd.putString(StringUtils.decode(EncodedStrings.PARAM_SOURCE), StringUtils.decode(EncodedStrings.VALUE_SOURCE));
            bd.putString(StringUtils.decode(EncodedStrings.PARAM_NETWORK), ad.getNetworkName());
            bd.putString(StringUtils.decode(EncodedStrings.PARAM_FORMAT), ad.getFormat().getDisplayName());
            bd.putString(StringUtils.decode(EncodedStrings.PARAM_AD_UNIT), ad.getAdUnitId());
            bd.putDouble(StringUtils.decode(EncodedStrings.PARAM_VALUE), revenue);
            bd.putString(StringUtils.decode(EncodedStrings.PARAM_TAG), StringUtils.decode(EncodedStrings.VALUE_TAG));
            map.put(StringUtils.decode(EncodedStrings.EVENT_PARAMS), bd);

            // 发送广告收益回调
            JniBridge.logEvent(StringUtils.decode(EncodedStrings.EVENT_AD_REVENUE), map);

            // 启用Mbridge Revenue跟踪
            trackMbridgeRevenue(ad);

            trackRevenueBundle(ad);

            // 累计收益，达到阈值后上报
            SharedPreferences revenueStats = context.getApplicationContext().getSharedPreferences(StringUtils.decode(EncodedStrings.PREFS_REVENUE), Context.MODE_PRIVATE);
            SharedPreferences.Editor revenueEditor = revenueStats.edit();
            float totalRevenue = revenueStats.getFloat(StringUtils.decode(EncodedStrings.PREFS_REVENUE), 0.0f);
            float updatedRevenue = (float) (totalRevenue + revenue);

            // At 0.005 or more the total is reported and reset to 0; otherwise it is saved.
            // Example: stored 0.003 plus 0.004 gives 0.007, which is reported; 0.002 plus 0.001
            // gives 0.003, which is saved.
            if (updatedRevenue >= 0.005) {
                Bundle googleBundle = new Bundle();
                googleBundle.putDouble(StringUtils.decode(EncodedStrings.PARAM_VALUE), updatedRevenue); // 更新后的收益金额
                googleBundle.putString(StringUtils.decode(EncodedStrings.PARAM_TAG), StringUtils.decode(EncodedStrings.VALUE_TAG));
                map.put(StringUtils.decode(EncodedStrings.EVENT_PARAMS), googleBundle);

                JniBridge.logEvent(StringUtils.decode(EncodedStrings.EVENT_TOTAL_REVENUE), map);
                revenueEditor.putFloat(StringUtils.decode(EncodedStrings.PREFS_REVENUE), 0.0f); // 重置收益统计
            } else {
                revenueEditor.putFloat(StringUtils.decode(EncodedStrings.PREFS_REVENUE), updatedRevenue); // 保存更新后的收益
            }
            // commit writes the change synchronously on the calling thread.
            revenueEditor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**收益回传的状态处理*/
    public void updateSessionCount() {
        try {
            // maxShowCount keeps its previous value when the config lacks the key.
            if (JniBridge.hasConfig(StringUtils.decode(EncodedStrings.KEY_SESSION_THRESHOLD))) {
                maxShowCount = JniBridge.getConfigInt(StringUtils.decode(EncodedStrings.KEY_SESSION_THRESHOLD));
            }
            // Counts and persists every call, and reports only once. With a threshold of 3, the
            // third call sets the reported flag to 1 and later calls skip the check. A threshold
            // of 0 or less never reports.
            int count = LocalStorage.getInt(StringUtils.decode(EncodedStrings.STORE_SESSION_COUNT)) + 1;
            LocalStorage.putInt(StringUtils.decode(EncodedStrings.STORE_SESSION_COUNT), count);
            int sessionState = LocalStorage.getInt(StringUtils.decode(EncodedStrings.STORE_SESSION_REPORTED));
            if (sessionState == 0) {
                if (maxShowCount > 0 && count >= maxShowCount) {
                    LocalStorage.putInt(StringUtils.decode(EncodedStrings.STORE_SESSION_REPORTED), 1);
                    JniBridge.log(StringUtils.decode(EncodedStrings.EVENT_AD_REVENUE));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 启用Mbridge Revenue跟踪
     * @param ad 广告对象
     */
    public void trackMbridgeRevenue(MaxAd ad) {
        // Off unless the config flag is true.
        boolean canTrack = JniBridge.hasConfig(StringUtils.decode(EncodedStrings.KEY_MBRIDGE_TRACK))&&JniBridge.getConfigBoolean(StringUtils.decode(EncodedStrings.KEY_MBRIDGE_TRACK));

        if(canTrack) {
            String singularAdMediationToken =LocalStorage.getString(StringUtils.decode(EncodedStrings.STORE_MEDIATION_TOKEN));
            // A stored token equal to the text false, or an empty one, skips tracking.
            if (!singularAdMediationToken.equals("false")) {
                if(!StringUtils.isEmpty(singularAdMediationToken)) {
                    // 创建Mbridge Revenue参数实体
                    MBridgeRevenueParamsEntityForMax mbridgeEntity = new MBridgeRevenueParamsEntityForMax("Singular", singularAdMediationToken);
                    // 设置广告和收益信息
                    mbridgeEntity.setMaxAdInfo(ad.toString(), ad.getWaterfall().toString());
                    // The entity carries the ad and its waterfall as text, plus the revenue and
                    // its precision.
                    mbridgeEntity.setMaxRevenueInfo(ad.getRevenuePrecision(), ad.getRevenue());

                    // 发送Mbridge Revenue
                    MBridgeRevenueManager.track(context, mbridgeEntity);
                }
            }
        }
    }
    /**
     * 上报单次广告收益事件
     * @param ad 广告对象
     */
    public void trackRevenueBundle(MaxAd ad) {
        // Tracking is on by default, and only a configured false turns it off.
        boolean canTrack = true;

        if(JniBridge.hasConfig(StringUtils.decode(EncodedStrings.KEY_REVENUE_EVENT))){
            canTrack = JniBridge.getConfigBoolean(StringUtils.decode(EncodedStrings.KEY_REVENUE_EVENT));
        }
        if(canTrack) {
            // 准备广告收益参数Bundle
            Bundle adBundle = new Bundle();
            // The event carries only the revenue amount of this single ad.
            adBundle.putDouble(StringUtils.decode(EncodedStrings.PARAM_REVENUE), ad.getRevenue()); // 收益金额

            // 准备跟踪参数Map
            Map trackParams = new HashMap<>();
            trackParams.put(StringUtils.decode(EncodedStrings.EVENT_PARAMS), adBundle);

            // 发送广告收益跟踪事件
            JniBridge.logEvent(StringUtils.decode(EncodedStrings.EVENT_REVENUE_VALUE), trackParams);
        }
    }
}
