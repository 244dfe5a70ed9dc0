/*
 * Presents several sub-adapters as one MAX mediation adapter for interstitial, rewarded, banner
 * and native ads, calling each one by reflected method name and reporting one combined result per
 * load. The first initialize builds a list of sub-adapters from a JSON server parameter or from
 * SdkManager config keys, creates each class under com.applovin.mediation and caches it by class
 * name. Each load parses the bid in the custom parameters with initParamsV2 into entries that
 * point at cached sub-adapters, starts every entry's load through a wrapper listener, and answers
 * MAX once all entries have answered or a timer has fired. Show calls, and the end of banner and
 * native loads, pick one entry with adLoadFinishFuncV2 by comparing the eCPM each sub-adapter
 * reports against the bid's floor. All flags, counters and request arrays are static, so every
 * instance shares them; initialize must run before any load can find its sub-adapters, and each
 * format allows one load at a time.
 */
package com.applovin.mediation;

import android.app.Activity;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import app.constants.AdFormat;
import app.constants.EmptyStrings;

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
import com.applovin.sdk.AppLovinSdk;
import com.cytatix.ad.ReflectUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sdk.core.SdkManager;
import strings.StringRes;

/**
 * Sub-adapters are reached only by reflected method name, so each one must expose methods such as
 * loadInterstitialAd, loadNativeBannerAd, getCurrentInterAdEcpm, getBannerAdView and
 * renderNativeAd with exactly the parameter types passed here; a name or signature that does not
 * match is not caught by the compiler.
 */
public class CustomAdapterV6
        extends MediationAdapterBase
        implements MaxInterstitialAdapter, MaxRewardedAdapter, MaxAdViewAdapter, MaxNativeAdAdapter {
    /**
     * Shared by all instances. Set by the first initialize.
     */
    private static MaxAdapter.InitializationStatus status;
    /**
     * Joined with an adapter "name" from the config to form the class that is created, so
     * "TpAdapter" becomes com.applovin.mediation.TpAdapter; the same names are the adapterCache
     * keys that getBaseAdapterName returns.
     */
    private static final String BASE_ADAPTER_CLASS_PATH = "com.applovin.mediation.";
    /**
     * Guards initialize, so the list is built and the sub-adapters are started once per process
     * even when MAX calls initialize on several instances.
     */
    private static final AtomicBoolean initialized;
    /**
     * Each loading flag is claimed with compareAndSet when a load starts and cleared when that
     * load's combined result goes out or its bid has no "adapters" key; while it is set, another
     * load of the same format fails at once with BAD_REQUEST.
     */
    private static final AtomicBoolean nativeAdIsLoading;
    private static final AtomicBoolean interAdIsLoading;
    private static final AtomicBoolean bannerAdIsLoading;
    private static final AtomicBoolean rewardVideoAdIsLoading;
    /**
     * Each timeout flag is set by that format's delayed timer, which then runs the load callback
     * itself; from then on the callback ends the load with whatever has loaded so far, even if
     * some sub-adapters have not answered.
     */
    private static final AtomicBoolean rewardVideoAdIsTimeOut;
    private static final AtomicBoolean bannerAdIsTimeOut;
    private static final AtomicBoolean nativeAdIsTimeOut;
    private static final AtomicBoolean interAdIsTimeOut;
    /**
     * Each callback-executed flag is set once the combined result is delivered, and the load
     * callbacks return early while it is true, so MAX's listener hears one load result per load.
     */
    private static final AtomicBoolean rewardVideoAdCallBackIsExecuted;
    private static final AtomicBoolean bannerAdCallBackIsExecuted;
    private static final AtomicBoolean interAdCallBackIsExecuted;
    private static final AtomicBoolean nativeAdCallBackIsExecuted;
    /**
     * Keyed by class name ("TpAdapter", "PgAdapter" or "XmAdapter") and filled only by initialize.
     * A second config entry with the same name replaces the first object here, although both were
     * initialized, and initParamsV2 drops bid entries whose adapter is not present.
     */
    private static Map<String, MediationAdapterBase> adapterCache;
    /**
     * Incremented by the shared completion listener each time a sub-adapter reports that its
     * initialize finished, whatever status it reports.
     */
    private static int completedAdapterCount;
    /**
     * Answer counters, reset to 0 when a load of that format starts and raised by one for each
     * load answer or timer run; a load ends when its counter reaches the number of entries in the
     * bid.
     */
    private static int nativeAdLoadedCount;
    private static int rewardAdLoadedCount;
    private static int bannerAdLoadedCount;
    private static int interAdLoadedCount;
    /**
     * Success flags, reset to false at load start and set true when any sub-adapter reports loaded
     * for the current request array; they decide between a loaded result and NO_FILL.
     */
    private static boolean nativeAdLoadedSuccess;
    private static boolean rewardAdLoadedSuccess;
    private static boolean bannerAdLoadedSuccess;
    private static boolean interAdLoadedSuccess;
    private static final String TAG = "CustomAdapterV6";
    private static MaxNativeAd curLoadedMaxNativeAd;
    private static int totalNativeAdapterCount;
    private static List<MediationAdapterBase> requestRewardAdAdapterList;
    private static List<MediationAdapterBase> requestInterAdAdapterList;
    private static List<MediationAdapterBase> requestBannerAdAdapterList;
    private static List<MediationAdapterBase> requestNativeAdAdapterList;
    /**
     * Adapter lists from the most recent load of each format; the show and banner-reuse paths read
     * them, and the load callbacks ignore the answers of a load whose list is no longer here.
     */
    private static JSONArray requestInterAdArray;
    private static JSONArray requestNativeAdArray;
    private static JSONArray requestVideoAdArray;
    private static JSONArray requestBannerAdArray;
    /**
     * Milliseconds, 10000 by default. The first initialize replaces it with the
     * "adapter_ad_timeout" config value in seconds times 1000, so 8 gives 8000. A value of 0 or
     * less posts no timer for interstitial, rewarded and native loads; banners always use a fixed
     * 5000 ms timer.
     */
    private static long ADAPTER_TIME_OUT;
    /**
     * Set by the config fallback in initialize when it adds an entry with the matching adapter
     * name.
     */
    private static boolean hasTp;
    private static boolean hasXm;
    private static boolean hasPg;
    /**
     * Floor of the last banner bid that started a fresh load; checkLastEcpm compares each new
     * banner floor against it to choose between a fresh load and reusing views already held.
     */
    private static double lastBannerAdEcpm;
    private static double lastInterAdEcpm;
    private static double lastRewardVideoAdEcpm;
    private static double lastNativeAdEcpm;
    private static double lastNativeInterAdEcpm;
    /**
     * Main-looper handler owned by each instance and used only for banner timers, so
     * removeCallbacksAndMessages(null) on it cancels every pending banner timer of this instance.
     */
    private Handler timeOutHandle;
    /**
     * Returned by initParamsV2 whenever a bid cannot be parsed; it has no "adapters" key, which is
     * what makes each load fail with BAD_REQUEST.
     */
    JSONObject emptyJson = new JSONObject();

    static {
        initialized = new AtomicBoolean();
        nativeAdIsLoading = new AtomicBoolean();
        interAdIsLoading = new AtomicBoolean();
        bannerAdIsLoading = new AtomicBoolean();
        rewardVideoAdIsLoading = new AtomicBoolean();
        rewardVideoAdIsTimeOut = new AtomicBoolean();
        bannerAdIsTimeOut = new AtomicBoolean();
        nativeAdIsTimeOut = new AtomicBoolean();
        interAdIsTimeOut = new AtomicBoolean();
        rewardVideoAdCallBackIsExecuted = new AtomicBoolean();
        bannerAdCallBackIsExecuted = new AtomicBoolean();
        interAdCallBackIsExecuted = new AtomicBoolean();
        nativeAdCallBackIsExecuted = new AtomicBoolean();
        adapterCache = new HashMap<String, MediationAdapterBase>();
        completedAdapterCount = 0;
        nativeAdLoadedCount = 0;
        rewardAdLoadedCount = 0;
        bannerAdLoadedCount = 0;
        interAdLoadedCount = 0;
        nativeAdLoadedSuccess = false;
        rewardAdLoadedSuccess = false;
        bannerAdLoadedSuccess = false;
        interAdLoadedSuccess = false;
        curLoadedMaxNativeAd = null;
        totalNativeAdapterCount = 0;
        requestRewardAdAdapterList = new ArrayList<MediationAdapterBase>();
        requestInterAdAdapterList = new ArrayList<MediationAdapterBase>();
        requestBannerAdAdapterList = new ArrayList<MediationAdapterBase>();
        requestNativeAdAdapterList = new ArrayList<MediationAdapterBase>();
        requestInterAdArray = new JSONArray();
        requestNativeAdArray = new JSONArray();
        requestVideoAdArray = new JSONArray();
        requestBannerAdArray = new JSONArray();
        ADAPTER_TIME_OUT = 10000L;
        hasTp = false;
        hasXm = false;
        hasPg = false;
        lastBannerAdEcpm = 0;
        lastInterAdEcpm = 0;
        lastRewardVideoAdEcpm = 0;
        lastNativeAdEcpm = 0;
        lastNativeInterAdEcpm = 0;

    }

    /**
     * The handler is bound to the main looper, so banner timers posted through it run on the main
     * thread whatever thread constructs the adapter.
     */
    public CustomAdapterV6(AppLovinSdk sdk) {
        super(sdk);
        this.timeOutHandle = new Handler(Looper.getMainLooper());

    }

    @Override
    public String getAdapterVersion() {
        return "6.0.0";
    }

    @Override
    public String getSdkVersion() {
        return "6.0.0";
    }


    @Override
    public void initialize(MaxAdapterInitializationParameters parameters, Activity activity, MaxAdapter.OnCompletionListener onCompletionListener) {
        // Only the first caller across all instances gets true here and builds and starts the
        // sub-adapters; every later call skips straight to reporting the stored status.
        if (initialized.compareAndSet(false, true)) {

            // Expected to hold a JSON object whose "ad_adapters" array lists entries with a "name"
            // and optional "app_id", "app_key" and "app_secret". When the key is missing this is
            // null, isValidJson returns false for it, and the config fallback below is used.
            String adapterParameters = parameters.getServerParameters().getString("app_id", null);

            try {
                // Read inside the first-call block only, so a config value that appears after the
                // first initialize does not change the timeout.
                if (SdkManager.hasConfigKey("adapter_ad_timeout")) {
                    ADAPTER_TIME_OUT = (SdkManager.getIntConfig("adapter_ad_timeout") * 1000);
                }

                JSONArray adapterList;
                if (isValidJson(adapterParameters)) {
                    JSONObject adapterParametersJson = new JSONObject(adapterParameters);
                    // getJSONArray throws JSONException when "ad_adapters" is missing or is not an
                    // array; the catch below then sets INITIALIZED_FAILURE and no sub-adapter is
                    // started.
                    adapterList = adapterParametersJson.getJSONArray("ad_adapters");
                } else {
                    // Each block below adds one entry only when its config key, or both keys of
                    // its pair, exist in SdkManager; at most five entries result, two of which can
                    // name TpAdapter and two PgAdapter, and none may result, which leads to
                    // INITIALIZED_FAILURE.
                    adapterList = new JSONArray();

                    if (SdkManager.hasConfigKey(StringRes.b(EmptyStrings.emptyStringLowerX2)) && SdkManager.hasConfigKey(StringRes.b(EmptyStrings.emptyStringUpperC2))) {
                        JSONObject tp = new JSONObject();
                        tp.put("name", "TpAdapter");
                        tp.put("app_id", SdkManager.getStringConfig(StringRes.b(EmptyStrings.emptyStringLowerX2)));
                        tp.put("app_key", SdkManager.getStringConfig(StringRes.b(EmptyStrings.emptyStringUpperC2)));
                        adapterList.put(tp);
                        hasTp = true;
                    }

                    if (SdkManager.hasConfigKey(StringRes.b(EmptyStrings.emptyStringLowerY2)) && SdkManager.hasConfigKey(StringRes.b(EmptyStrings.emptyStringLowerZ2))) {
                        JSONObject tp = new JSONObject();
                        tp.put("name", "TpAdapter");
                        tp.put("app_id", SdkManager.getStringConfig(StringRes.b(EmptyStrings.emptyStringLowerY2)));
                        tp.put("app_key", SdkManager.getStringConfig(StringRes.b(EmptyStrings.emptyStringLowerZ2)));
                        adapterList.put(tp);
                        hasTp = true;
                    }

                    if (SdkManager.hasConfigKey(StringRes.b(EmptyStrings.emptyStringUpperB2))) {
                        JSONObject pg = new JSONObject();
                        pg.put("name", "PgAdapter");
                        pg.put("app_id", SdkManager.getStringConfig(StringRes.b(EmptyStrings.emptyStringUpperB2)));
                        adapterList.put(pg);
                        hasPg = true;
                    }

                    if (SdkManager.hasConfigKey(StringRes.b(EmptyStrings.emptyStringUpperA2))) {
                        JSONObject pg = new JSONObject();
                        pg.put("name", "PgAdapter");
                        pg.put("app_id", SdkManager.getStringConfig(StringRes.b(EmptyStrings.emptyStringUpperA2)));
                        adapterList.put(pg);
                        hasPg = true;
                    }

                    if (SdkManager.hasConfigKey(StringRes.b(EmptyStrings.emptyStringUpperP2)) && SdkManager.hasConfigKey(StringRes.b(EmptyStrings.emptyStringUpperQ2))) {
                        JSONObject xm = new JSONObject();
                        xm.put("name", "XmAdapter");
                        xm.put("app_id", SdkManager.getStringConfig(StringRes.b(EmptyStrings.emptyStringUpperP2)));
                        xm.put("app_secret", SdkManager.getStringConfig(StringRes.b(EmptyStrings.emptyStringUpperQ2)));
                        adapterList.put(xm);
                        hasXm = true;
                    }
                }


                // With at least one entry, INITIALIZING is reported without waiting for the
                // sub-adapters; with none, INITIALIZED_FAILURE.
                if (adapterList != null && adapterList.length() > 0) {
                    status = MaxAdapter.InitializationStatus.INITIALIZING;
                    // One listener shared by all sub-adapters; it counts completions and ignores
                    // the status and message each one reports, so a failing sub-adapter still
                    // raises the count.
                    MaxAdapter.OnCompletionListener listener = new MaxAdapter.OnCompletionListener() {
                        @Override
                        public void onCompletion(MaxAdapter.InitializationStatus status, String s) {
                            setCompletedAdapterCount(getCompletedAdapterCount() + 1);
                        }
                    };

                    // A getJSONObject or getString failure on any entry throws JSONException,
                    // which stops the loop, so entries after it are never created while earlier
                    // ones stay cached and started.
                    for (int i = 0; i < adapterList.length(); i++) {
                        JSONObject adapter = adapterList.getJSONObject(i);
                        String adapterName = adapter.getString("name");
                        // The wrapping SDK is passed as the only constructor argument; a null
                        // result from the reflective creation leaves the entry out without
                        // touching the cache.
                        Object mediationAdapterBase = ReflectUtils.newInstanceOf(BASE_ADAPTER_CLASS_PATH + adapterName, new Object[]{super.getWrappingSdk()});
                        if (mediationAdapterBase != null) {
                            // Only the keys present in this entry are written into the
                            // server-parameter bundle before its initialize call; keys the entry
                            // lacks are not removed from the bundle.
                            BaseBundle bundle = parameters.getServerParameters();
                            if (adapter.has("app_id")) {
                                bundle.putString("app_id", adapter.getString("app_id"));
                            }

                            if (adapter.has("app_key"))
                                bundle.putString("app_key", adapter.getString("app_key"));

                            if (adapter.has("app_secret"))
                                bundle.putString("app_secret", adapter.getString("app_secret"));

                            // The cache entry is written before initialize is invoked, so the
                            // sub-adapter is available to bid parsing even if its own
                            // initialization has not finished.
                            adapterCache.put(adapterName, (MediationAdapterBase) mediationAdapterBase);
                            // Invoked with the exact parameter types listed; the sub-adapter may
                            // finish later, and the outer listener does not wait for it, since
                            // INITIALIZING is reported right after the loop.
                            ReflectUtils.invokeVoidMethod(mediationAdapterBase, "initialize", new Class[]{MaxAdapterInitializationParameters.class, Activity.class, MaxAdapter.OnCompletionListener.class}, parameters, activity, listener);
                        }
                    }

                } else {
                    status = MaxAdapter.InitializationStatus.INITIALIZED_FAILURE;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                status = MaxAdapter.InitializationStatus.INITIALIZED_FAILURE;
            }
        }
        // Every call reports: the first with the status it reached, later ones with the stored one.
        onCompletionListener.onCompletion(status, null);
    }

    /**
     * Fans one interstitial request out to every entry of the bid and reports one result to MAX.
     * Example: a bid naming two sub-adapters where one loads and the other fails gives
     * onInterstitialAdLoaded on the second answer; if neither loads it gives NO_FILL.
     */
    @Override
    public void loadInterstitialAd(MaxAdapterResponseParameters parameters, Activity activity, MaxInterstitialAdapterListener listener) {

        // The loop below writes each entry's "id" and "ecpm" into this bundle just before that
        // entry's load call, overwriting the previous entry's values, so a sub-adapter sees its
        // own id only during its own call.
        final Bundle bundle = parameters.getCustomParameters();
        // Parsed before the loading check, so a rejected call still parses its bid. The "adapters"
        // array in this result is a new object on each call, and the callbacks tell loads apart by
        // comparing it with requestInterAdArray by reference.
        final JSONObject adapterConfig = initParamsV2(parameters.getCustomParameters(), "interstitial");
        // A second interstitial load while one is running fails here with BAD_REQUEST and leaves
        // the running load's state untouched.
        if (interAdIsLoading.compareAndSet(false, true)) {
            if (!adapterConfig.has("adapters")) {
                interAdIsLoading.set(false);
                listener.onInterstitialAdLoadFailed(MaxAdapterError.BAD_REQUEST);
                return;
            }
            // These are static, so the reset also affects any answers still arriving from an
            // earlier load; those answers are kept out by the reference check on
            // requestInterAdArray.
            interAdLoadedCount = 0;
            interAdLoadedSuccess = false;

            interAdCallBackIsExecuted.set(false);
            interAdIsTimeOut.set(false);

            // A new handler for each load, so removeCallbacksAndMessages(null) in the callback
            // cancels only this load's timer and not another format's.
            final Handler handle = new Handler(Looper.getMainLooper());
            // Counts every answer, whether loaded or failed. Example: with 3 adapters, the result
            // goes out on the third answer, or on the timeout if that comes first, and it counts
            // as loaded if any one adapter loaded. After delivery, interAdCallBackIsExecuted turns
            // later answers and the timer into no-ops, and so does a newer load for the answers of
            // this one (requestInterAdArray is then that load's list).
            final Runnable loadedCallBack = () -> {
                if (interAdCallBackIsExecuted.get() || requestInterAdArray != adapterConfig.optJSONArray("adapters"))
                    return;

                try {
                    interAdLoadedCount = interAdLoadedCount + 1;
                    int adapterCount = adapterConfig.getJSONArray("adapters").length();
                    if (interAdLoadedCount >= adapterCount || interAdIsTimeOut.get()) {
                        if (interAdLoadedSuccess) {
                            listener.onInterstitialAdLoaded();
                        } else {
                            listener.onInterstitialAdLoadFailed(MaxAdapterError.NO_FILL);
                        }
                        interAdIsLoading.set(false);
                        interAdCallBackIsExecuted.set(true);
                        handle.removeCallbacksAndMessages(null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            };

            // Load answers are funnelled into loadedCallBack, while click, display and hide events
            // from a sub-adapter that keeps this listener are passed straight to MAX's listener.
            MaxInterstitialAdapterListener listen = new MaxInterstitialAdapterListener() {
                @Override
                public void onInterstitialAdLoadFailed(MaxAdapterError maxAdapterError) {
                    loadedCallBack.run();
                }

                @Override
                public void onInterstitialAdClicked() {
                    listener.onInterstitialAdClicked();
                }

                @Override
                public void onInterstitialAdDisplayFailed(MaxAdapterError maxAdapterError) {
                    listener.onInterstitialAdDisplayFailed(maxAdapterError);
                }

                @Override
                public void onInterstitialAdDisplayed() {
                    listener.onInterstitialAdDisplayed();
                }

                @Override
                public void onInterstitialAdHidden() {
                    listener.onInterstitialAdHidden();
                }

                @Override
                public void onInterstitialAdLoaded() {
                    // Success is recorded only when this load is still the current one, so a late
                    // answer from an older load cannot mark a newer load as loaded.
                    if (requestInterAdArray == adapterConfig.optJSONArray("adapters"))
                        setInterAdLoadedSuccess(true);
                    loadedCallBack.run();
                }

                @Override
                public void onInterstitialAdClicked(@Nullable Bundle bundle) {
                    listener.onInterstitialAdClicked(bundle);
                }

                @Override
                public void onInterstitialAdDisplayFailed(MaxAdapterError maxAdapterError, @Nullable Bundle bundle) {
                    listener.onInterstitialAdDisplayFailed(maxAdapterError, bundle);
                }

                @Override
                public void onInterstitialAdDisplayed(@Nullable Bundle bundle) {
                    listener.onInterstitialAdDisplayed(bundle);
                }

                @Override
                public void onInterstitialAdHidden(@Nullable Bundle bundle) {
                    listener.onInterstitialAdHidden(bundle);
                }

                @Override
                public void onInterstitialAdLoaded(@Nullable Bundle bundle) {
                    if (requestInterAdArray == adapterConfig.optJSONArray("adapters"))
                        setInterAdLoadedSuccess(true);
                    loadedCallBack.run();
                }
            };

            try {
                // The timer runs on the main looper; when it fires it marks the timeout and runs
                // the callback once, which ends the load with whatever has loaded so far.
                if (ADAPTER_TIME_OUT > 0) {
                    handle.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            interAdIsTimeOut.set(true);
                            loadedCallBack.run();
                        }
                    }, ADAPTER_TIME_OUT);
                }

                // Stored before the loop, so a sub-adapter that answers during its own load call
                // already matches the current array and its answer is counted.
                requestInterAdArray = adapterConfig.getJSONArray("adapters");
                double ecpm = 999999;
                if (adapterConfig.has("ecpm")) {
                    ecpm = adapterConfig.getDouble("ecpm");
                }


                // With an empty "adapters" array no sub-adapter is called and no answer arrives,
                // so only the timer can end the load: it raises the count to 1, which is at least
                // 0, and NO_FILL goes out.
                for (int i = 0; i < requestInterAdArray.length(); i++) {
                    JSONObject adapter = requestInterAdArray.getJSONObject(i);
                    String adapterName = adapter.getString("name");
                    bundle.putString("id", adapter.getString("id"));
                    bundle.putDouble("ecpm", ecpm);
                    String className = adapter.getString("className");
                    // "Class" holds the cached sub-adapter object itself, which initParamsV2
                    // stored in the JSON entry; it is not a class name.
                    MediationAdapterBase mediationAdapterBase = (MediationAdapterBase) adapter.get("Class");
                    // Entries whose prefix has "n" as its second letter are loaded through
                    // loadNativeInterstitialAd, and the same flag later chooses
                    // showNativeInterstitialAd.
                    boolean isNative = adapter.getBoolean("isNative");
                    if (isNative)
                        ReflectUtils.invokeVoidMethod(mediationAdapterBase, "loadNativeInterstitialAd", new Class[]{MaxAdapterResponseParameters.class, Activity.class, MaxInterstitialAdapterListener.class}, parameters, activity, listen);
                    else
                        ReflectUtils.invokeVoidMethod(mediationAdapterBase, "loadInterstitialAd", new Class[]{MaxAdapterResponseParameters.class, Activity.class, MaxInterstitialAdapterListener.class}, parameters, activity, listen);
                }

            } catch (Exception e) {
                e.printStackTrace();
                listener.onInterstitialAdLoadFailed(MaxAdapterError.BAD_REQUEST);
            }
        } else {
            listener.onInterstitialAdLoadFailed(MaxAdapterError.BAD_REQUEST);
        }
    }

    /**
     * Shows the entry that wins at show time: the floor comes from the bid in this call's
     * parameters, while the candidates are the entries of the last interstitial load, each asked
     * for its current eCPM now.
     */
    @Override
    public void showInterstitialAd(MaxAdapterResponseParameters parameters, Activity activity, MaxInterstitialAdapterListener listener) {
        try {
            JSONObject adConfig = initParamsV2(parameters.getCustomParameters(), "interstitial");
            double maxPriceEcpm = 999999;
            if (adConfig.has("ecpm")) {
                maxPriceEcpm = adConfig.getDouble("ecpm");
            }

            // Null when requestInterAdArray is empty, when no entry reaches the floor, or when
            // every entry reports 0, since a pick needs an eCPM above 0; MAX then gets
            // AD_DISPLAY_FAILED.
            JSONObject winner = adLoadFinishFuncV2(requestInterAdArray, maxPriceEcpm);

            if (winner != null) {
                MediationAdapterBase resultAdapter = (MediationAdapterBase) winner.get("Class");
                boolean isNative = winner.getBoolean("isNative");

                // MAX's own listener is handed to the sub-adapter, so display, click and hide
                // events for the show come straight from it and not through the load wrapper.
                if (isNative)
                    ReflectUtils.invokeVoidMethod(resultAdapter, "showNativeInterstitialAd", new Class[]{MaxAdapterResponseParameters.class, Activity.class, MaxInterstitialAdapterListener.class}, parameters, activity, listener);
                else
                    ReflectUtils.invokeVoidMethod(resultAdapter, "showInterstitialAd", new Class[]{MaxAdapterResponseParameters.class, Activity.class, MaxInterstitialAdapterListener.class}, parameters, activity, listener);
            } else {
                listener.onInterstitialAdDisplayFailed(MaxAdapterError.AD_DISPLAY_FAILED);
            }
        } catch (Exception e) {
            listener.onInterstitialAdDisplayFailed(MaxAdapterError.AD_DISPLAY_FAILED);
        }
    }

    @Override
    public void onDestroy() {
    }


    /**
     * Same fan-out as the interstitial load, with the timer posted before the wrapper listener is
     * built and every entry loaded through loadRewardedAd, as rewarded entries have no native
     * variant here.
     */
    @Override
    public void loadRewardedAd(MaxAdapterResponseParameters parameters, Activity activity, MaxRewardedAdapterListener listener) {
        final Bundle bundle = parameters.getCustomParameters();
        final JSONObject adapterConfig = initParamsV2(parameters.getCustomParameters(), "reward");
        if (rewardVideoAdIsLoading.compareAndSet(false, true)) {
            if (!adapterConfig.has("adapters")) {
                rewardVideoAdIsLoading.set(false);
                listener.onRewardedAdLoadFailed(MaxAdapterError.BAD_REQUEST);
                return;
            }
            rewardAdLoadedCount = 0;
            rewardAdLoadedSuccess = false;
            // requestRewardAdAdapterList is cleared here but not filled by this method.
            requestRewardAdAdapterList.clear();

            rewardVideoAdIsTimeOut.set(false);
            rewardVideoAdCallBackIsExecuted.set(false);

            final Handler handle = new Handler(Looper.getMainLooper());
            final Runnable loadedCallBack = () -> {
                try {
                    // The entry count is read before the early return, and getJSONArray cannot
                    // throw here because the "adapters" key was checked above. Example: two
                    // entries where the first fails and the second loads gives a count of 2 on the
                    // second answer, which meets the count of 2, so onRewardedAdLoaded goes out.
                    int adapterCount = adapterConfig.getJSONArray("adapters").length();
                    if (rewardVideoAdCallBackIsExecuted.get() || requestVideoAdArray != adapterConfig.getJSONArray("adapters"))
                        return;

                    rewardAdLoadedCount = rewardAdLoadedCount + 1;
                    if (rewardAdLoadedCount >= adapterCount || rewardVideoAdIsTimeOut.get()) {
                        if (rewardAdLoadedSuccess) {
                            listener.onRewardedAdLoaded();
                        } else {
                            listener.onRewardedAdLoadFailed(MaxAdapterError.NO_FILL);
                        }
                        rewardVideoAdIsLoading.set(false);
                        rewardVideoAdCallBackIsExecuted.set(true);
                        handle.removeCallbacksAndMessages(null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            };

            // When ADAPTER_TIME_OUT is 0 or less no timer is posted, and the load ends only when
            // every entry has answered.
            if (ADAPTER_TIME_OUT > 0) {
                handle.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rewardVideoAdIsTimeOut.set(true);
                        loadedCallBack.run();
                    }
                }, ADAPTER_TIME_OUT);
            }

            // Load answers go to loadedCallBack; every other event is passed on to MAX's listener.
            MaxRewardedAdapterListener listen = new MaxRewardedAdapterListener() {
                @Override
                public void onRewardedAdLoadFailed(MaxAdapterError maxAdapterError) {
                    loadedCallBack.run();
                }

                @Override
                public void onRewardedAdClicked() {
                    listener.onRewardedAdClicked();
                }

                @Override
                public void onRewardedAdDisplayFailed(MaxAdapterError maxAdapterError) {
                    listener.onRewardedAdDisplayFailed(maxAdapterError);
                }

                @Override
                public void onRewardedAdDisplayed() {
                    listener.onRewardedAdDisplayed();
                }

                @Override
                public void onRewardedAdHidden() {
                    listener.onRewardedAdHidden();
                }

                @Override
                public void onRewardedAdLoaded() {
                    if (requestVideoAdArray == adapterConfig.optJSONArray("adapters"))
                        setRewardAdLoadedSuccess(true);
                    loadedCallBack.run();
                }

                @Override
                public void onUserRewarded(MaxReward maxReward) {
                    // The one-argument variant passes MAX the reward built by the base class's
                    // getReward() instead of the one the sub-adapter supplied, while the variant
                    // with a bundle passes the sub-adapter's reward as given.
                    MaxReward reward = getReward();
                    listener.onUserRewarded(reward);
                }

                @Override
                public void onRewardedAdClicked(@Nullable Bundle bundle) {
                    listener.onRewardedAdClicked(bundle);
                }

                @Override
                public void onRewardedAdDisplayFailed(MaxAdapterError maxAdapterError, @Nullable Bundle bundle) {
                    listener.onRewardedAdDisplayFailed(maxAdapterError, bundle);
                }

                @Override
                public void onRewardedAdDisplayed(@Nullable Bundle bundle) {
                    listener.onRewardedAdDisplayed(bundle);
                }

                @Override
                public void onRewardedAdHidden(@Nullable Bundle bundle) {
                    listener.onRewardedAdHidden(bundle);
                }

                @Override
                public void onRewardedAdLoaded(@Nullable Bundle bundle) {
                    if (requestVideoAdArray == adapterConfig.optJSONArray("adapters"))
                        setRewardAdLoadedSuccess(true);
                    loadedCallBack.run();
                }

                @Override
                public void onUserRewarded(MaxReward maxReward, @Nullable Bundle bundle) {
                    listener.onUserRewarded(maxReward, bundle);
                }
            };

            try {
                // Stored before the loop so that answers arriving during the loop pass the
                // reference check in loadedCallBack.
                requestVideoAdArray = adapterConfig.getJSONArray("adapters");
                double ecpm = 999999;
                if (adapterConfig.has("ecpm")) {
                    ecpm = adapterConfig.getDouble("ecpm");

                }
                for (int i = 0; i < requestVideoAdArray.length(); i++) {
                    JSONObject adapter = requestVideoAdArray.getJSONObject(i);

                    bundle.putString("id", adapter.getString("id"));
                    bundle.putDouble("ecpm", ecpm);
                    String className = adapter.getString("className");
                    MediationAdapterBase mediationAdapterBase = (MediationAdapterBase) adapter.get("Class");
                    // Each entry's id and the bid floor are written into the shared
                    // custom-parameter bundle just before this call, as in the interstitial load.
                    ReflectUtils.invokeVoidMethod(mediationAdapterBase, "loadRewardedAd", new Class[]{MaxAdapterResponseParameters.class, Activity.class, MaxRewardedAdapterListener.class}, parameters, activity, listen);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            listener.onRewardedAdLoadFailed(MaxAdapterError.BAD_REQUEST);
        }
    }

    /**
     * Picks the winner among the entries of the last rewarded load, using the floor from the bid
     * in this call's parameters, and shows it with MAX's own listener.
     */
    @Override
    public void showRewardedAd(MaxAdapterResponseParameters parameters, Activity activity, MaxRewardedAdapterListener listener) {
        try {
            JSONObject adConfig = initParamsV2(parameters.getCustomParameters(), "reward");
            double maxPriceEcpm = 999999;
            if (adConfig.has("ecpm")) {
                maxPriceEcpm = adConfig.getDouble("ecpm");
            }

            // A null winner, which comes from an empty list, no entry at or above the floor, or
            // every entry reporting 0, gives AD_DISPLAY_FAILED without calling any sub-adapter.
            JSONObject winner = adLoadFinishFuncV2(requestVideoAdArray, maxPriceEcpm);

            if (winner != null) {
                MediationAdapterBase resultAdapter = (MediationAdapterBase) winner.get("Class");
                ReflectUtils.invokeVoidMethod(resultAdapter, "showRewardedAd", new Class[]{MaxAdapterResponseParameters.class, Activity.class, MaxRewardedAdapterListener.class}, parameters, activity, listener);
            } else {
                listener.onRewardedAdDisplayFailed(MaxAdapterError.AD_DISPLAY_FAILED);
            }
        } catch (Exception e) {
            e.printStackTrace();
            listener.onRewardedAdDisplayFailed(MaxAdapterError.AD_DISPLAY_FAILED);
        }
    }

    /**
     * Starts a fresh banner load only when the new floor is at least the floor of the last fresh
     * load; otherwise it answers at once from views the sub-adapters already hold. Example: last
     * fresh floor 3.0 and new floor 2.0 reuses; a new floor of 3.0 or more loads afresh.
     */
    @Override
    public void loadAdViewAd(MaxAdapterResponseParameters parameters, MaxAdFormat format, Activity activity, MaxAdViewAdapterListener maxAdViewAdapterListener) {
        final Bundle bundle = parameters.getCustomParameters();
        final JSONObject adapterConfig = initParamsV2(parameters.getCustomParameters(), "banner");

        // A banner load still running makes this call fail at once with BAD_REQUEST, including a
        // call that would only have reused views.
        if (bannerAdIsLoading.compareAndSet(false, true)) {

            if (!adapterConfig.has("adapters")) {
                bannerAdIsLoading.set(false);
                maxAdViewAdapterListener.onAdViewAdLoadFailed(MaxAdapterError.BAD_REQUEST);
                return;
            }

            bannerAdLoadedCount = 0;
            bannerAdLoadedSuccess = false;
            requestBannerAdAdapterList.clear();

            bannerAdIsTimeOut.set(false);
            bannerAdCallBackIsExecuted.set(false);

            try {
                // Stored before the reload check, so both the fresh-load and the reuse path work
                // on this bid's entries; the reuse path asks those entries' cached sub-adapters
                // for their current banner eCPM and view.
                requestBannerAdArray = adapterConfig.getJSONArray("adapters");
                double ecpm = 999999;
                if (adapterConfig.has("ecpm")) {
                    ecpm = adapterConfig.getDouble("ecpm");

                }
                // checkLastEcpm returns true when the floor is equal to or above lastBannerAdEcpm;
                // since that starts at 0, the first banner bid with a non-negative floor always
                // loads afresh.
                boolean isReload = checkLastEcpm(ecpm, AdFormat.BANNER);
                if (isReload) {
                    // Updated only on the fresh-load path, so a series of lower floors keeps
                    // reusing until a floor at least as high as this one arrives.
                    lastBannerAdEcpm = ecpm;
                    double finalEcpm = ecpm;

                    // The callback goes through the static helper into handleBannerAdLoad on this
                    // instance, which counts answers and picks the winner when the load ends.
                    Runnable loadedCallBack = () -> loadAdViewAdCallback(this, adapterConfig, finalEcpm, maxAdViewAdapterListener, bundle);

                    MaxAdViewAdapterListener listen = new MaxAdViewAdapterListener() {
                        @Override
                        public void onAdViewAdClicked() {
                            maxAdViewAdapterListener.onAdViewAdClicked();
                        }

                        @Override
                        public void onAdViewAdCollapsed() {
                            maxAdViewAdapterListener.onAdViewAdCollapsed();
                        }

                        @Override
                        public void onAdViewAdDisplayFailed(MaxAdapterError maxAdapterError) {
                            maxAdViewAdapterListener.onAdViewAdDisplayFailed(maxAdapterError);
                        }

                        @Override
                        public void onAdViewAdDisplayed() {
                            maxAdViewAdapterListener.onAdViewAdDisplayed();
                        }

                        @Override
                        public void onAdViewAdExpanded() {
                            maxAdViewAdapterListener.onAdViewAdExpanded();

                        }

                        @Override
                        public void onAdViewAdHidden() {
                            maxAdViewAdapterListener.onAdViewAdHidden();
                        }

                        @Override
                        public void onAdViewAdLoadFailed(MaxAdapterError maxAdapterError) {
                            loadedCallBack.run();
                        }

                        @Override
                        public void onAdViewAdLoaded(View view) {
                            if (requestBannerAdArray == adapterConfig.optJSONArray("adapters"))
                                setBannerAdLoadedSuccess(true);
                            loadedCallBack.run();
                        }

                        @Override
                        public void onAdViewAdClicked(@Nullable Bundle bundle) {
                            maxAdViewAdapterListener.onAdViewAdClicked(bundle);
                        }

                        @Override
                        public void onAdViewAdCollapsed(@Nullable Bundle bundle) {
                            maxAdViewAdapterListener.onAdViewAdCollapsed(bundle);
                        }

                        @Override
                        public void onAdViewAdDisplayFailed(MaxAdapterError maxAdapterError, @Nullable Bundle bundle) {
                            maxAdViewAdapterListener.onAdViewAdDisplayFailed(maxAdapterError, bundle);
                        }

                        @Override
                        public void onAdViewAdDisplayed(@Nullable Bundle bundle) {
                            maxAdViewAdapterListener.onAdViewAdDisplayed(bundle);
                        }

                        @Override
                        public void onAdViewAdExpanded(@Nullable Bundle bundle) {
                            maxAdViewAdapterListener.onAdViewAdExpanded(bundle);
                        }

                        @Override
                        public void onAdViewAdHidden(@Nullable Bundle bundle) {
                            maxAdViewAdapterListener.onAdViewAdHidden(bundle);
                        }

                        @Override
                        public void onAdViewAdLoaded(View view, @Nullable Bundle bundle) {
                            if (requestBannerAdArray == adapterConfig.optJSONArray("adapters"))
                                setBannerAdLoadedSuccess(true);
                            loadedCallBack.run();
                        }
                    };

                    // Posted on the instance's timeOutHandle with a fixed 5000 ms delay that does
                    // not depend on ADAPTER_TIME_OUT, so a banner load always ends within that
                    // time even if some sub-adapters never answer.
                    timeOutHandle.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            bannerAdIsTimeOut.set(true);
                            loadedCallBack.run();
                        }
                    }, 5000L);

                    for (int i = 0; i < requestBannerAdArray.length(); i++) {
                        JSONObject adapter = requestBannerAdArray.getJSONObject(i);

                        bundle.putString("id", adapter.getString("id"));
                        bundle.putDouble("ecpm", finalEcpm);
                        // "isReload" is always true at this point, since only the fresh-load path
                        // reaches the loop.
                        bundle.putBoolean("isReload", isReload);
                        String className = adapter.getString("className");
                        MediationAdapterBase mediationAdapterBase = (MediationAdapterBase) adapter.get("Class");
                        boolean isNative = adapter.getBoolean("isNative");
                        // Non-native entries load through loadAdViewAd and native ones through
                        // loadNativeBannerAd; the same flag later chooses getBannerAdView or
                        // getNativeBannerAdView for the winner.
                        if (!isNative)
                            ReflectUtils.invokeVoidMethod(mediationAdapterBase, "loadAdViewAd", new Class[]{MaxAdapterResponseParameters.class, MaxAdFormat.class, Activity.class, MaxAdViewAdapterListener.class}, parameters, format, activity, listen);
                        else
                            ReflectUtils.invokeVoidMethod(mediationAdapterBase, "loadNativeBannerAd", new Class[]{MaxAdapterResponseParameters.class, MaxAdFormat.class, Activity.class, MaxAdViewAdapterListener.class}, parameters, format, activity, listen);
                    }

                    return;
                }

                try {

                    // Reuse path: no sub-adapter is asked to load; the entry with the best current
                    // eCPM at or above the new floor provides its existing view, and a null winner
                    // gives NO_FILL.
                    JSONObject winner = adLoadFinishFuncV2(requestBannerAdArray, ecpm);

                    if (winner != null) {
                        MediationAdapterBase resultAdapter = (MediationAdapterBase) winner.get("Class");
                        View adView;
                        boolean isNative = winner.getBoolean("isNative");
                        if (!isNative)
                            adView = (View) ReflectUtils.invokeMethodWithReturn(resultAdapter, "getBannerAdView", View.class);
                        else
                            adView = (View) ReflectUtils.invokeMethodWithReturn(resultAdapter, "getNativeBannerAdView", View.class);
                        maxAdViewAdapterListener.onAdViewAdLoaded(adView, bundle);

                    } else {
                        maxAdViewAdapterListener.onAdViewAdLoadFailed(MaxAdapterError.NO_FILL);
                    }

                    // The reuse path ends the load itself, clearing the flag, marking the callback
                    // done and cancelling any pending banner timer of this instance.
                    bannerAdIsLoading.set(false);
                    bannerAdCallBackIsExecuted.set(true);

                    timeOutHandle.removeCallbacksAndMessages(null);
                } catch (Exception e) {
                    e.printStackTrace();
                    maxAdViewAdapterListener.onAdViewAdLoadFailed(MaxAdapterError.BAD_REQUEST);
                }
            } catch (Exception e) {
                e.printStackTrace();
                maxAdViewAdapterListener.onAdViewAdLoadFailed(MaxAdapterError.BAD_REQUEST);
            }
        } else {
            maxAdViewAdapterListener.onAdViewAdLoadFailed(MaxAdapterError.BAD_REQUEST);
        }
    }

    /**
     * Fans one native request out to every entry; when the load ends with a success, the winning
     * sub-adapter is asked to render and it reports the native ad to MAX itself.
     */
    @Override
    public void loadNativeAd(MaxAdapterResponseParameters parameters, Activity activity, MaxNativeAdAdapterListener listener) {
        final Bundle bundle = parameters.getCustomParameters();
        final JSONObject adapterConfig = initParamsV2(parameters.getCustomParameters(), "native");
        if (nativeAdIsLoading.compareAndSet(false, true)) {
            if (!adapterConfig.has("adapters")) {
                nativeAdIsLoading.set(false);
                listener.onNativeAdLoadFailed(MaxAdapterError.BAD_REQUEST);
                return;
            }
            nativeAdLoadedCount = 0;
            nativeAdLoadedSuccess = false;
            nativeAdIsTimeOut.set(false);
            nativeAdCallBackIsExecuted.set(false);

            // A new handler for each native load, passed on to handleNativeAdLoad so it cancels
            // only this load's timer.
            final Handler handle = new Handler(Looper.getMainLooper());

            try {
                double ecpm = 999999;
                if (adapterConfig.has("ecpm")) {
                    ecpm = adapterConfig.getDouble("ecpm");
                }
                double finalEcpm = ecpm;
                // Runs handleNativeAdLoad on this instance with this load's config, floor, MAX
                // listener and timer handler.
                Runnable loadedCallBack = () -> loadNativeAdCallback(this, adapterConfig, finalEcpm, listener, handle);

                if (ADAPTER_TIME_OUT > 0) {
                    handle.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            nativeAdIsTimeOut.set(true);
                            loadedCallBack.run();
                        }
                    }, ADAPTER_TIME_OUT);
                }
                // Only load answers are counted here; the MaxNativeAd a sub-adapter reports is not
                // passed on, because MAX receives the ad later from the winner's renderNativeAd.
                MaxNativeAdAdapterListener listen = new MaxNativeAdAdapterListener() {
                    @Override
                    public void onNativeAdClicked() {
                        listener.onNativeAdClicked();
                    }

                    @Override
                    public void onNativeAdDisplayed(Bundle bundle) {
                        listener.onNativeAdDisplayed(bundle);
                    }

                    @Override
                    public void onNativeAdLoadFailed(MaxAdapterError maxAdapterError) {
                        loadedCallBack.run();
                    }

                    @Override
                    public void onNativeAdLoaded(@Nullable MaxNativeAd maxNativeAd, @Nullable Bundle bundle) {
                        // Success counts only when this load is still the current native load.
                        if (requestNativeAdArray == adapterConfig.optJSONArray("adapters"))
                            CustomAdapterV6.setNativeAdLoadedSuccess(true);
                        loadedCallBack.run();
                    }

                    @Override
                    public void onNativeAdClicked(@Nullable Bundle bundle) {
                        listener.onNativeAdClicked(bundle);
                    }
                };

                try {
                    // Stored after the timer is posted and before any sub-adapter is called;
                    // answers arriving during the loop therefore match and are counted.
                    requestNativeAdArray = adapterConfig.getJSONArray("adapters");

                    for (int i = 0; i < requestNativeAdArray.length(); i++) {
                        JSONObject adapter = requestNativeAdArray.getJSONObject(i);

                        bundle.putString("id", adapter.getString("id"));
                        bundle.putDouble("ecpm", finalEcpm);
                        String className = adapter.getString("className");
                        MediationAdapterBase mediationAdapterBase = (MediationAdapterBase) adapter.get("Class");
                        // Every native entry loads through loadNativeAd, whether or not its prefix
                        // marks it as native.
                        ReflectUtils.invokeVoidMethod(mediationAdapterBase, "loadNativeAd", new Class[]{MaxAdapterResponseParameters.class, Activity.class, MaxNativeAdAdapterListener.class}, parameters, activity, listen);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onNativeAdLoadFailed(MaxAdapterError.BAD_REQUEST);
                }
            } catch (Exception e) {
                e.printStackTrace();
                listener.onNativeAdLoadFailed(MaxAdapterError.BAD_REQUEST);
            }
        } else {
            listener.onNativeAdLoadFailed(MaxAdapterError.BAD_REQUEST);
        }


    }


    /**
     * Returns the adapter whose reflected getter for the given type reports the highest eCPM above
     * 0, keeping the first of equal values; a getter that throws leaves that adapter at 0. The
     * result is null for an empty list or when no adapter reports above 0.
     */
    private MediationAdapterBase adLoadFinishFunc(List<MediationAdapterBase> requestAdList, String type) {
        MediationAdapterBase resultAdapter = null;
        double resultAdapterEcpm = 0;
        for (MediationAdapterBase adapter : requestAdList) {
            // Types other than "reward", "banner", "interstitial", "nativeInterstitial" and
            // "native" give an empty method name.
            String methodName = type.equals("reward") ? "getCurrentRewardAdEcpm" : type.equals("banner") ? "getCurrentBannerAdEcpm" : type.equals("interstitial") ? "getCurrentInterAdEcpm" : type.equals("nativeInterstitial") ? "getCurrentNativeInterAdEcpm" : type.equals("native") ? "getCurrentNativeAdEcpm" : "";
            Double tempEcpm = 0.0;
            try {
                tempEcpm = (Double) ReflectUtils.invokeMethodWithReturn(adapter, methodName, Double.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (tempEcpm > resultAdapterEcpm) {
                resultAdapter = adapter;
                resultAdapterEcpm = tempEcpm;
            }
        }
        return resultAdapter;
    }

    // Picks the winning adapter; TP only wins over XM when it beats the best XM eCPM by more than 1%.
    private JSONObject adLoadFinishFuncV2(JSONArray requestAdList, double minPriceEcpm) {
        JSONObject resultAdapter = null;
        // Stays 0 when no XM entry reaches the floor, and a TP entry then only has to beat the
        // current pick.
        double bestXmEcpm = 0;
        try {
            // First pass: only XM entries are asked for their eCPM, to find the best XM value at
            // or above the floor before any entry is chosen.
            for (int i = 0; i < requestAdList.length(); i++) {
                JSONObject entry = requestAdList.getJSONObject(i);
                String type = entry.getString("type");
                boolean isNative = entry.getBoolean("isNative");
                MediationAdapterBase adapter = (MediationAdapterBase) entry.get("Class");
                String sdkName = entry.getString("name");
                double tempEcpm = 0;
                if ("xm".equalsIgnoreCase(sdkName)) {
                    // The getter follows the entry's type and isNative flag: reward uses
                    // getCurrentRewardAdEcpm, banner and interstitial use the default or native
                    // getter, and native uses getCurrentNativeAdEcpm; any other type gives an
                    // empty method name.
                    tempEcpm = (Double) ReflectUtils.invokeMethodWithReturn(adapter, type.equals("reward") ? "getCurrentRewardAdEcpm" : type.equals("banner") ? !isNative ? "getCurrentBannerAdEcpm" : "getCurrentNativeBannerAdEcpm" : type.equals("interstitial") ? !isNative ? "getCurrentInterAdEcpm" : "getCurrentNativeInterAdEcpm" : type.equals("native") ? "getCurrentNativeAdEcpm" : "", Double.class);
                    // Entries below the floor are left out of the best XM value and an event is
                    // logged.
                    if (tempEcpm < minPriceEcpm) {
                        SdkManager.logEvent("比价时ECPM验证未通过");

                        continue;
                    }
                    if (tempEcpm > bestXmEcpm)
                        bestXmEcpm = tempEcpm;
                }
            }
            // The pick needs an eCPM strictly above bestEcpm, so an entry reporting 0 never wins,
            // even with a floor of 0.
            double bestEcpm = 0;

            String bestName = "";

            boolean bestIsNative = false;
            // Among non-TP entries the higher eCPM wins, and of equal ones the first listed is kept.
            // Example: XM at 3.0 listed before PG at 5.0 gives PG.
            for (int i = 0; i < requestAdList.length(); i++) {
                JSONObject entry = requestAdList.getJSONObject(i);
                String type = entry.getString("type");
                boolean isNative = entry.getBoolean("isNative");
                MediationAdapterBase adapter = (MediationAdapterBase) entry.get("Class");
                String sdkName = entry.getString("name");
                boolean isTP = "tp".equalsIgnoreCase(sdkName);
                boolean isXM = "xm".equalsIgnoreCase(sdkName);
                // Every entry is asked again here, so an XM entry's getter runs twice per call; an
                // exception from any getter ends both passes and the pick made so far is returned.
                double tempEcpm = (Double) ReflectUtils.invokeMethodWithReturn(adapter, type.equals("reward") ? "getCurrentRewardAdEcpm" : type.equals("banner") ? !isNative ? "getCurrentBannerAdEcpm" : "getCurrentNativeBannerAdEcpm" : type.equals("interstitial") ? !isNative ? "getCurrentInterAdEcpm" : "getCurrentNativeInterAdEcpm" : type.equals("native") ? "getCurrentNativeAdEcpm" : "", Double.class);
                if (tempEcpm < minPriceEcpm) {
                    SdkManager.logEvent("比价时ECPM验证未通过");

                    continue;
                }
                // A TP entry must beat both the current pick and 1.01 times the best XM eCPM.
                // Example: with a floor of 1.0 and XM at 2.0, TP at 2.01 loses because 2.01 <
                // 2.02, while TP at 2.03 wins. Any other entry must beat the current pick with its
                // own eCPM.
                boolean beatsBest = isTP ? tempEcpm > (bestXmEcpm * 1.01) && tempEcpm > bestEcpm : tempEcpm > bestEcpm;

                if (beatsBest) {
                    String log = "";
                    // bestName holds the name of the previous pick, so this message is logged
                    // only when a TP entry displaces an XM one.
                    if (isTP && "xm".equalsIgnoreCase(bestName))
                        log = "TP价值超过了XM价值的1%-比价胜出";

                    bestEcpm = tempEcpm;
                    resultAdapter = entry;

                    bestName = sdkName;
                    bestIsNative = isNative;
                    // The event is logged only when a TP entry has just displaced an XM pick.
                    if (!TextUtils.isEmpty(log)) {
                        SdkManager.logEvent(log);
                    }
                    continue;
                }
                // Logged only when there is already a pick above 0; the last message names the
                // losing entry, whether it is native or default, the format, and then the current
                // pick with its own kind.
                if (bestEcpm > 0) {
                    String log = "";
                    if (isTP && "xm".equalsIgnoreCase(bestName)) {
                        log = "TP价值没有超过XM价值的1%-比价失败";
                    } else if (isXM && "tp".equalsIgnoreCase(bestName)) {
                        log = "TP价值超过了XM价值的1%-比价胜出";
                    } else {
                        log = sdkName + "-" + (isNative ? "原生" : "默认") + type + "比价失败-另一个平台-" + bestName + "-" + (bestIsNative ? "原生" : "默认") + type;
                    }
                    if (!TextUtils.isEmpty(log)) {
                        SdkManager.logEvent(log);
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Null when the list is empty, no entry reaches the floor, no entry reports above 0, or an
        // exception occurs before the first pick.
        return resultAdapter;

    }

    /**
     * Picks the entry with the highest eCPM at or above the floor, and lets an XM entry take over
     * an equal best. Example: PG at 2.0 then XM at 2.0 picks XM, and XM at 2.0 then PG at 2.0
     * keeps XM.
     */
    private JSONObject adLoadFinishFuncV3(JSONArray requestAdList, double minPriceEcpm) {
        JSONObject resultAdapter = null;
        double maxPriceECPMXM = 0;
        try {
            String LOG_TITLE = "";

            String LOG_TYPE = "";

            boolean LOG_IS_NATIVE = false;
            // Finds the best XM eCPM at or above the floor; an exception in either pass is printed
            // and the pick made so far is returned.
            for (int i = 0; i < requestAdList.length(); i++) {
                JSONObject adList = requestAdList.getJSONObject(i);
                String type = adList.getString("type");
                boolean isNative = adList.getBoolean("isNative");
                MediationAdapterBase mediationAdapterBaseTem = (MediationAdapterBase) adList.get("Class");
                String sdkName = adList.getString("name");
                double tempEcpm = 0;
                if ("xm".equalsIgnoreCase(sdkName)) {
                    tempEcpm = (Double) ReflectUtils.invokeMethodWithReturn(mediationAdapterBaseTem, type.equals("reward") ? "getCurrentRewardAdEcpm" : type.equals("banner") ? !isNative ? "getCurrentBannerAdEcpm" : "getCurrentNativeBannerAdEcpm" : type.equals("interstitial") ? !isNative ? "getCurrentInterAdEcpm" : "getCurrentNativeInterAdEcpm" : type.equals("native") ? "getCurrentNativeAdEcpm" : "", Double.class);
                    if (tempEcpm < minPriceEcpm) {
                        continue;
                    }
                    if (tempEcpm > maxPriceECPMXM)
                        maxPriceECPMXM = tempEcpm;
                }
            }
            // The winning value starts at 0, so only an entry above 0 can become the first pick,
            // and the equal-value branch needs a pick above 0 first.
            double finaMaxPriceECPM = 0;
            for (int i = 0; i < requestAdList.length(); i++) {
                JSONObject adList = requestAdList.getJSONObject(i);
                String type = adList.getString("type");
                boolean isNative = adList.getBoolean("isNative");
                MediationAdapterBase mediationAdapterBaseTem = (MediationAdapterBase) adList.get("Class");

                String _sdkName = adList.getString("name");
                double tempEcpm = (Double) ReflectUtils.invokeMethodWithReturn(mediationAdapterBaseTem, type.equals("reward") ? "getCurrentRewardAdEcpm" : type.equals("banner") ? !isNative ? "getCurrentBannerAdEcpm" : "getCurrentNativeBannerAdEcpm" : type.equals("interstitial") ? !isNative ? "getCurrentInterAdEcpm" : "getCurrentNativeInterAdEcpm" : type.equals("native") ? "getCurrentNativeAdEcpm" : "", Double.class);
                if (tempEcpm < minPriceEcpm) {
                    continue;
                }
                String _LOG_TITLE = "";
                // A higher entry replaces the pick and, when a pick already existed, logs an event
                // naming the previous pick and the new entry.
                if (tempEcpm > finaMaxPriceECPM) {
                    if (finaMaxPriceECPM > 0) {
                        _LOG_TITLE = LOG_TITLE + (LOG_IS_NATIVE ? "原生" : "默认") + type + "比价失败-另一个平台-" + _sdkName + "-" + (isNative ? "原生" : "默认") + type;
                    }
                    finaMaxPriceECPM = tempEcpm;

                    resultAdapter = adList;

                    LOG_TITLE = _sdkName;
                    LOG_IS_NATIVE = isNative;
                    LOG_TYPE = type;
                } else if (finaMaxPriceECPM > 0 && tempEcpm == finaMaxPriceECPM && _sdkName.equalsIgnoreCase("xm")) {
                    _LOG_TITLE = LOG_TITLE + (LOG_IS_NATIVE ? "原生" : "默认") + type + "价格等于另一个平台-" + _sdkName + "-" + (isNative ? "原生" : "默认") + type;
                    finaMaxPriceECPM = tempEcpm;

                    resultAdapter = adList;

                    LOG_TITLE = _sdkName;
                    LOG_IS_NATIVE = isNative;
                    LOG_TYPE = type;
                } else {
                    if (finaMaxPriceECPM > 0) {
                        _LOG_TITLE = _sdkName + "-" + (isNative ? "原生" : "默认") + type + "比价失败-另一个平台-" + LOG_TITLE + "-" + (LOG_IS_NATIVE ? "原生" : "默认") + type;
                    }
                }
                if (!TextUtils.isEmpty(_LOG_TITLE)) {
                    SdkManager.logEvent(_LOG_TITLE);

                }
            }
            // When the final pick is XM, one more event naming it, its kind and its format is
            // logged.
            if (LOG_TITLE.equalsIgnoreCase("xm")) {
                String log = LOG_TITLE + "-" + (LOG_IS_NATIVE ? "原生" : "默认") + LOG_TYPE + "比价胜出";
                SdkManager.logEvent(log);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resultAdapter;

    }


    /**
     * Parses a dash-separated string in which every piece except the last two is an entry and the
     * last piece is the floor. Example: "t_1-pn_2-x-1.5" gives a tp entry with id "1", a native pg
     * entry with id "2", and ecpm 1.5, while "x" is ignored. Any exception returns null.
     */
    private JSONObject initParams(String result, String type) {
        try {
            String[] clist = result.split("-");

            JSONArray adaptList = new JSONArray();
            JSONObject adapterInfo = new JSONObject();
            // Unlike initParamsV2, repeated prefixes are all kept, and an entry without "_" keeps
            // its whole text as its id.
            for (int i = 0; i < clist.length - 2; i++) {
                JSONObject adapter = new JSONObject();

                String adapterA = clist[i];
                adapter.put("id", adapterA.substring(adapterA.indexOf("_") + 1, adapterA.length()));

                String adapteri = "";
                if (adapterA.toLowerCase().startsWith("t")) {
                    adapteri = "tp";
                    String adapterClassName = getBaseAdapterName(adapteri);
                    if (adapterCache.containsKey(adapterClassName)) {
                        adapter.put("name", adapteri);
                        adapter.put("className", adapterClassName);
                        adapter.put("Class", adapterCache.get(adapterClassName));
                    } else {
                        continue;
                    }
                } else if (adapterA.toLowerCase().startsWith("p")) {
                    adapteri = "pg";
                    String adapterClassName = getBaseAdapterName(adapteri);
                    if (adapterCache.containsKey(adapterClassName)) {
                        adapter.put("name", adapteri);
                        adapter.put("className", adapterClassName);
                        adapter.put("Class", adapterCache.get(adapterClassName));
                    } else {
                        continue;
                    }
                } else if (adapterA.toLowerCase().startsWith("m")) {
                    adapteri = "xm";
                    String adapterClassName = getBaseAdapterName(adapteri);
                    if (adapterCache.containsKey(adapterClassName)) {
                        adapter.put("name", adapteri);
                        adapter.put("className", adapterClassName);
                        adapter.put("Class", adapterCache.get(adapterClassName));
                    } else {
                        continue;
                    }
                } else {
                    continue;
                }
                // Native when the entry starts with "tn", "pn" or "mn", case-insensitively.
                boolean isNative = adapterA.toLowerCase().startsWith("tn") || adapterA.toLowerCase().startsWith("pn") || adapterA.toLowerCase().startsWith("mn");
                adapter.put("isNative", isNative);
                adapter.put("type", type);
                adaptList.put(adapter);
            }
            // A last piece that is not a number makes parseDouble throw, and null is returned.
            String adapterDecpm = clist[clist.length - 1];

            adapterInfo.put("adapters", adaptList);
            adapterInfo.put("ecpm", Double.parseDouble(adapterDecpm));
            return adapterInfo;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Parses the bid into {"adapters": [...], "ecpm": floor}. "i" is a dash-separated list of
     * "<prefix>_<id>" entries and "v" is the floor. Example: i = "t_11-mn_22" with v = 2 gives a
     * tp entry with id "11" and isNative false, an xm entry with id "22" and isNative true, and
     * ecpm 2.0. A missing key, a null bundle or any parse error returns the shared emptyJson, which
     * has no "adapters" key, so callers fail the load with BAD_REQUEST.
     */
    private JSONObject initParamsV2(Bundle bid, String type) {
        try {
            // A bid missing either key returns emptyJson without logging anything.
            if (bid.containsKey("i") && bid.containsKey("v")) {
                String entryList = bid.getString("i");
                // "v" may be an Integer or a Double. Any other type, or null, throws, and the
                // whole bid falls back to emptyJson.
                double ecpm = bid.get("v") instanceof Integer ? (int) bid.get("v") : (double) bid.get("v");

                JSONArray adapters = new JSONArray();
                JSONObject adapterInfo = new JSONObject();
                // Entries are separated by "-"; an empty "i" gives one empty entry, which has no
                // "_" and makes the whole bid fall back to emptyJson.
                String[] entries = entryList.split("-");

                // The text before "_" is the duplicate key, so only the first entry per prefix is
                // kept. Example: "t_1-t_2" keeps only id "1", while "t_1-tn_2" keeps both, one
                // default and one native, both pointing at the same cached TpAdapter.
                Set<String> seenPrefixes = new HashSet<>();

                for (int i = 0; i < entries.length; i++) {
                    JSONObject adapter = new JSONObject();
                    String entry = entries[i];
                    adapter.put("id", entry.substring(entry.indexOf("_") + 1, entry.length()));
                    // An entry without "_" makes indexOf return -1, substring(0, -1) throws, and
                    // the whole bid falls back to emptyJson.
                    String prefix = entry.substring(0, entry.indexOf("_"));
                    if (!seenPrefixes.contains(prefix)) {
                        adapter.put("id", entry.substring(entry.indexOf("_") + 1, entry.length()));
                        seenPrefixes.add(prefix);
                    } else {
                        continue;
                    }
                    String shortName = "";
                    // The first letter picks the adapter: t for tp, p for pg, m for xm, in either
                    // case. Any other letter, or an adapter missing from adapterCache, drops the
                    // entry, so the "adapters" array can be empty while the key is still present.
                    if (entry.toLowerCase().startsWith("t")) {
                        shortName = "tp";
                        String adapterClassName = getBaseAdapterName(shortName);
                        if (adapterCache.containsKey(adapterClassName)) {
                            adapter.put("name", shortName);
                            adapter.put("className", adapterClassName);
                            adapter.put("Class", adapterCache.get(adapterClassName));
                        } else {
                            continue;
                        }
                    } else if (entry.toLowerCase().startsWith("p")) {
                        shortName = "pg";
                        String adapterClassName = getBaseAdapterName(shortName);
                        if (adapterCache.containsKey(adapterClassName)) {
                            adapter.put("name", shortName);
                            adapter.put("className", adapterClassName);
                            adapter.put("Class", adapterCache.get(adapterClassName));
                        } else {
                            continue;
                        }
                    } else if (entry.toLowerCase().startsWith("m")) {
                        shortName = "xm";
                        String adapterClassName = getBaseAdapterName(shortName);
                        if (adapterCache.containsKey(adapterClassName)) {
                            adapter.put("name", shortName);
                            adapter.put("className", adapterClassName);
                            adapter.put("Class", adapterCache.get(adapterClassName));
                        } else {
                            continue;
                        }
                    } else {
                        continue;
                    }
                    // Native when the first two letters are "tn", "pn" or "mn",
                    // case-insensitively.
                    boolean isNative = entry.toLowerCase().startsWith("tn") || entry.toLowerCase().startsWith("pn") || entry.toLowerCase().startsWith("mn");
                    adapter.put("isNative", isNative);
                    adapter.put("type", type);
                    adapters.put(adapter);
                }

                // The "adapters" value is a new array on each call, and the load callbacks depend
                // on that when they compare it by reference with the stored request array.
                adapterInfo.put("adapters", adapters);
                adapterInfo.put("ecpm", ecpm);
                return adapterInfo;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return emptyJson;
    }

    /**
     * True only when the text parses as a JSON object; null, a JSON array or plain text give
     * false.
     */
    private static boolean isValidJson(String str) {
        try {
            new JSONObject(str);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    static int getCompletedAdapterCount() {
        return completedAdapterCount;
    }

    /**
     * Case-insensitive map from short name to cache key; any other name gives an empty string.
     */
    private String getBaseAdapterName(String adapterName) {
        if (adapterName.equalsIgnoreCase("tp")) {
            return "TpAdapter";
        } else if (adapterName.equalsIgnoreCase("pg")) {
            return "PgAdapter";
        } else if (adapterName.equalsIgnoreCase("xm")) {
            return "XmAdapter";
        }
        return "";
    }

    static void setCompletedAdapterCount(int count) {
        completedAdapterCount = count;
    }

    /**
     * Package-level access to the shared timeout and success flags; a success set through these is
     * read when that format's load callback next runs.
     */
    static AtomicBoolean getInterAdIsTimeOut() {
        return interAdIsTimeOut;
    }

    static void setInterAdLoadedSuccess(boolean interAdLoadedSuccess) {
        CustomAdapterV6.interAdLoadedSuccess = interAdLoadedSuccess;
    }


    static AtomicBoolean getBannerAdIsTimeOut() {
        return bannerAdIsTimeOut;
    }

    static void setBannerAdLoadedSuccess(boolean bannerAdLoadedSuccess) {
        CustomAdapterV6.bannerAdLoadedSuccess = bannerAdLoadedSuccess;
    }

    static AtomicBoolean getNativeAdIsTimeOut() {
        return nativeAdIsTimeOut;
    }

    static void setNativeAdLoadedSuccess(boolean nativeAdLoadedSuccess) {
        CustomAdapterV6.nativeAdLoadedSuccess = nativeAdLoadedSuccess;
    }


    static AtomicBoolean getRewardVideoAdIsTimeOut() {
        return rewardVideoAdIsTimeOut;
    }

    static void setRewardAdLoadedSuccess(boolean rewardAdLoadedSuccess) {
        CustomAdapterV6.rewardAdLoadedSuccess = rewardAdLoadedSuccess;
    }

    /**
     * Only banners have a stored floor; any other format compares against 0, so a floor of 0 or
     * more returns true.
     */
    private boolean checkLastEcpm(double maxPriceEcpm, AdFormat adType) {
        double lastEcpm = 0;

        if (adType == AdFormat.BANNER) {
            lastEcpm = lastBannerAdEcpm;
        }

        // Equal floors count as a reload: a last floor of 2.5 with a new floor of 2.5 returns
        // true.
        if (maxPriceEcpm >= lastEcpm) {
            return true;
        }
        return false;
    }

    /**
     * Static entry point for the banner load lambda; it forwards to the instance that started the
     * load, so that instance's timeOutHandle is the one cleared when the load ends.
     */
    public static void loadAdViewAdCallback(CustomAdapterV6 customAdapter, JSONObject adapterConfig, double finalEcpm, MaxAdViewAdapterListener listener, Bundle bundle) {
        customAdapter.handleBannerAdLoad(adapterConfig, finalEcpm, listener, bundle);
    }

    /**
     * Counts one banner answer or timer run and, once all entries have answered or the timer has
     * fired, reports the winner's view or NO_FILL, then frees the banner format for the next load.
     */
    private void handleBannerAdLoad(JSONObject adapterConfig, double finalEcpm, MaxAdViewAdapterListener listener, Bundle bundle) {
        try {
            int adapterCount = adapterConfig.getJSONArray("adapters").length();

            // The entry count is read first, and answers from a finished load or from an older
            // bid's array are ignored before they raise the counter.
            if (bannerAdCallBackIsExecuted.get() || requestBannerAdArray != adapterConfig.getJSONArray("adapters")) {
                return;
            }
            bannerAdLoadedCount = bannerAdLoadedCount + 1;
            // Example: three entries with one answer in when the 5000 ms timer fires gives a count
            // of 2, which is below 3, but the timeout flag ends the load anyway.
            if (bannerAdLoadedCount >= adapterCount || bannerAdIsTimeOut.get()) {
                if (bannerAdLoadedSuccess) {
                    try {
                        // The winner is chosen at this point with the bid floor; if no entry
                        // reaches it, winner is null, the cast throws, and MAX gets BAD_REQUEST
                        // even though a sub-adapter reported loaded.
                        JSONObject winner = adLoadFinishFuncV2(requestBannerAdArray, finalEcpm);
                        MediationAdapterBase resultAdapter = (MediationAdapterBase) winner.get("Class");
                        View adView;
                        boolean isNative = winner.getBoolean("isNative");
                        if (!isNative)
                            adView = (View) ReflectUtils.invokeMethodWithReturn(resultAdapter, "getBannerAdView", View.class);
                        else
                            adView = (View) ReflectUtils.invokeMethodWithReturn(resultAdapter, "getNativeBannerAdView", View.class);
                        listener.onAdViewAdLoaded(adView, bundle);

                    } catch (Exception e) {
                        e.printStackTrace();
                        listener.onAdViewAdLoadFailed(MaxAdapterError.BAD_REQUEST);
                    }
                } else {
                    listener.onAdViewAdLoadFailed(MaxAdapterError.NO_FILL);
                }

                // Reached on every ending path, so a failed winner lookup still clears the loading
                // flag and cancels the banner timer.
                bannerAdIsLoading.set(false);
                bannerAdCallBackIsExecuted.set(true);
                timeOutHandle.removeCallbacksAndMessages(null);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static entry point for the native load lambda; it forwards to the instance that started the
     * load, together with that load's handler.
     */
    public static void loadNativeAdCallback(CustomAdapterV6 customAdapter, JSONObject adapterConfig, double finalEcpm, MaxNativeAdAdapterListener listener, Handler handle) {
        customAdapter.handleNativeAdLoad(adapterConfig, finalEcpm, listener, handle);

    }

    /**
     * Counts one native answer or timer run and, when the load ends, asks the winning sub-adapter
     * to render, or reports NO_FILL when nothing loaded.
     */
    private void handleNativeAdLoad(JSONObject adapterConfig, double finalEcpm, MaxNativeAdAdapterListener listener, Handler handle) {
        try {
            // getJSONArray cannot throw here, because loads with no "adapters" key return before
            // this callback is built.
            if (nativeAdCallBackIsExecuted.get() || requestNativeAdArray != adapterConfig.getJSONArray("adapters"))
                return;

            nativeAdLoadedCount = nativeAdLoadedCount + 1;
            int adapterCount = adapterConfig.getJSONArray("adapters").length();

            // Example: two entries with one loaded and one failed gives a count of 2, so the
            // winner is chosen on the second answer.
            if (nativeAdLoadedCount >= adapterCount || nativeAdIsTimeOut.get()) {
                if (nativeAdLoadedSuccess) {
                    try {
                        JSONObject winner = adLoadFinishFuncV2(requestNativeAdArray, finalEcpm);
                        MediationAdapterBase resultAdapter = (MediationAdapterBase) winner.get("Class");
                        // MAX's listener is handed to renderNativeAd, so the winner reports the
                        // loaded native ad itself; a null winner, with no entry at or above the
                        // floor, throws and MAX gets BAD_REQUEST.
                        ReflectUtils.invokeVoidMethod(resultAdapter, "renderNativeAd", new Class[]{MaxNativeAdAdapterListener.class}, listener);
                    } catch (Exception e) {
                        e.printStackTrace();
                        listener.onNativeAdLoadFailed(MaxAdapterError.BAD_REQUEST);
                    }
                } else {
                    listener.onNativeAdLoadFailed(MaxAdapterError.NO_FILL);
                }
                nativeAdIsLoading.set(false);
                nativeAdCallBackIsExecuted.set(true);
                // Cancels this load's timer on the handler the load created, so timers of other
                // native loads or other formats are not affected.
                handle.removeCallbacksAndMessages(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void printLogs(AdFormat type, String message) {
    }

    public interface AdapterNativeCallBack {
        void onResult(Object args);
    }

    /**
     * Maps go through mapToJson and Bundles through bundleToJson; any other value is returned
     * unchanged and left to JSONObject.put to accept or reject.
     */
    private Object convertValueToJson(Object value) {

        if (value instanceof Map) {
            return mapToJson((Map<String, Object>) value);
        } else if (value instanceof Bundle) {
            return bundleToJson((Bundle) value);
        } else {
            return value;
        }

    }

    /**
     * Each entry is converted on its own; a value JSONObject rejects, such as a NaN Double, is
     * printed and left out without stopping the rest.
     */
    private JSONObject mapToJson(Map<String, Object> map) {
        JSONObject jsonObject = new JSONObject();

        for (Map.Entry<String, Object> entry : map.entrySet()) {
            String key = entry.getKey();

            try {
                jsonObject.put(key, convertValueToJson(entry.getValue()));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return jsonObject;
    }

    /**
     * Converts a Bundle into a JSONObject key by key, recursing into nested Bundles, lists of
     * Bundles and Maps; a null bundle gives null.
     */
    public JSONObject bundleToJson(Bundle bundle) {
        if (bundle == null) {
            return null;
        }

        JSONObject jsonObject = new JSONObject();

        // A failure on one key is printed and that key is left out; the other keys are still
        // converted.
        Set<String> keys = bundle.keySet();
        for (String string : keys) {

            Object object = bundle.get(string);
            try {
                // String, Integer, Boolean and Double values are copied as they are; Long, Float
                // and other types not listed match no branch and are left out, and a null value
                // throws at getClass and is also left out.
                if (object instanceof String) {
                    jsonObject.put(string, object);

                } else if (object instanceof Integer) {
                    jsonObject.put(string, object);

                } else if (object instanceof Boolean) {
                    jsonObject.put(string, object);

                } else if (object instanceof Double) {
                    jsonObject.put(string, object);

                } else if (object instanceof Bundle) {
                    jsonObject.put(string, bundleToJson((Bundle) object));

                } else if (object.getClass().isArray()) {
                    // arrays are skipped
                } else if (object instanceof ArrayList) {
                    // Every element is assumed to be a Bundle; a list holding anything else throws
                    // ClassCastException, which leaves the whole key out, while a null element
                    // becomes a null in the array.
                    ArrayList<Bundle> bundleList = (ArrayList<Bundle>) object;

                    JSONArray jsonArray = new JSONArray();
                    for (Bundle item : bundleList) {
                        JSONObject itemJson = bundleToJson(item);
                        jsonArray.put(itemJson);
                    }

                    jsonObject.put(string, jsonArray);
                } else if (object instanceof Map) {
                    jsonObject.put(string, mapToJson((Map<String, Object>) object));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }


}
