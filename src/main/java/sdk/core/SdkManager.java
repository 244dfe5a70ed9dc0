/*
 * Connects a game to a set of payment, statistics and ad plugins and keeps all shared state in
 * static fields. attachBaseContext must run first: it prepares local storage, builds configJson
 * from a JSON literal in the code, parses the typed sdkConfig from it, and creates plugin
 * instances by reflection into three maps. doApplicationInit then settles the channel, fills the
 * string lookup table and starts the remote config load, which merges into configJson when it
 * arrives. initSdk takes an Activity, stores it as appContext and initializes each plugin, and the
 * helpers that cast appContext to Activity or post to its UI thread depend on that. Lifecycle
 * calls, ad requests and events are then passed to the plugins in the matching maps, and most
 * events also go to ReportSender unless their name is one of three filtered names.
 */
package sdk.core;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.cytatix.configs.PayConfig;
import com.cytatix.configs.SdkConfig;
import com.cytatix.configs.StatisticsConfig;
import com.cytatix.sdk.IPay;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.constants.AdEvent;
import app.constants.AdFormat;
import constants.ConfigKeys;
import app.constants.EventType;
import app.constants.StringTable;

import device.DeviceInfo;

import event.LevelStage;
import event.LevelType;
import event.ReportAction;

import helper.Callback;
import helper.FloatingView;
import helper.HttpPoster;
import helper.RateDialog;
import helper.ReviewPrompt;
import strings.StringRes;
import helper.TipsHelper;

import plugin.AdCallback;
import plugin.AdController;
import plugin.AdInitListener;
import plugin.ConfigCallback;
import plugin.StatisticsHandler;

import res.DrawableRes;
import res.IdRes;
import res.LayoutRes;

import service.AppInitializer;
import service.ConfigLoadCallback;
import service.ReportSender;
import service.SdkCore;
import service.SdkInit;

import settings.AdSettings;

import splash.SplashHelper;

import storage.LocalStorage;

import util.StringUtils;

/**
 * Holds only static members, so every caller in the process reads and changes the same fields, and
 * nothing here guards them against calls from different threads.
 */
public abstract class SdkManager {
    /**
     * Set by showBanner only when the call isn't blocked by the stored REWARD_BLOCKED flag;
     * hideBanner leaves it as it is.
     */
    public static String lastBannerJson;
    public static long lastShowTime = 0L;
    private static RelativeLayout splashLayout;
    
    /**
     * Payment plugins keyed by PayConfig.name. attachBaseContext fills it, and a second config
     * with the same name replaces the earlier instance.
     */
    private static HashMap payMap = new HashMap();
    /**
     * Statistics plugins keyed by StatisticsConfig.name, filled the same way as payMap; most event
     * and lifecycle dispatchers walk this map.
     */
    private static HashMap statisticsMap = new HashMap();
    /**
     * Holds at most one ad controller, since attachBaseContext puts into it only while it is
     * empty, under the AD_PLUGIN_NAME config value that setDefaultConfigs writes.
     */
    private static HashMap adMap = new HashMap();
    /**
     * Collects configs across calls to attachBaseContext without duplicates, using the configs'
     * equals; it is never cleared, so every repeat call builds plugins for all configs seen so
     * far.
     */
    private static List statisticsConfigs = new ArrayList();
    private static List payConfigs = new ArrayList();
    public static Activity currentActivity = null;
    /**
     * Set only by initSdk and null before that, so methods that read it throw if called earlier;
     * most uses cast it to Activity, so initSdk must get an Activity.
     */
    private static Context appContext = null;
    private static DisplayMetrics displayMetrics = null;
    public static String sdkTag = StringRes.get(ConfigKeys.SDK_TAG);
    public static boolean isSdkReady = true;
    public static boolean isDebugMode = false;
    /**
     * Null until loadSdkConfig runs. hasConfigKey returns false while it is null, and the typed
     * getters catch the failure and return their fallback values.
     */
    private static JSONObject configJson = null;
    /**
     * Typed snapshot parsed from configJson by loadSdkConfig. Later merges into configJson don't
     * reach it; only version and channel are written to it directly afterwards.
     */
    private static SdkConfig sdkConfig = null;
    public static int adCount = 0;
    public static int sessionCount = 0;
    public static int maxSessionCount = 0;
    public static int reviewCount = 0;
    public static int maxAdCount = 0;
    public static int showEveryN = 0;
    public static String channelName = "";
    public static String userId = "";
    public static String pendingEvent = "";
    public static String lastEventName = "";
    public static String lastEventValue = "";
    public static String sdkUid = "";
    public static Object pendingObject = null;
    public static boolean isWaiting = false;
    public static boolean isNetworkAllowed = true;
    public static boolean isAdAllowed = true;
    public static boolean isVideoRequested = false;
    public static JSONObject extraConfig = null;
    
    /**
     * Starts true and is cleared by loadSdkConfig when the device locale isn't in euCountryCodes,
     * then copied to SdkCore.
     */
    public static boolean isGdprRequired = true;
    public static int bannerWidthDp = -1;
    public static int bannerHeightDp = 60;

    /**
     * Upper-case two-letter region codes compared with Locale.getDefault().getCountry() in
     * isEuCountry; the set can't be changed after creation.
     */
    private static final Set euCountryCodes = Collections.unmodifiableSet(new HashSet(Arrays.asList(new String[]{"GB", "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "NO", "IS", "LI"})));
    
    private static int activeAdCount = 0;
    private static RelativeLayout bannerLayout = null;
    private static RelativeLayout interstitialLayout = null;
    public static boolean isAdShowing = false;
    public static boolean videoRequested = false;
    /**
     * Level from which checkInterstitialShow starts showing interstitials; stays 0, so nothing is
     * held back, until INTERSTITIAL_START_LEVEL is present.
     */
    private static int interstitialStartLevel = 0;
    /**
     * Shared by the session-limit and ad-limit gates in checkInterstitialShow; it keeps growing
     * and only its remainder modulo showEveryN matters.
     */
    private static int interstitialCounter = 0;
    private static int promptLevel = 0;
    private static boolean interstitialMarkEnabled = true;
    /**
     * Counts calls to checkInterstitialShow since process start, not the game's own level numbers.
     */
    private static int currentLevel = 0;
    /**
     * True while no banner is asked for. showBanner clears it and hideBanner sets it again.
     */
    public static boolean isBannerHidden = true;
    public static int startLevelCount = 0;
    public static int levelWins = 0;
    public static int unusedCount = 0;
    
    
    static SharedPreferences prefs = null;
    static SharedPreferences.Editor prefsEditor = null;
    
    
    
    
    private static RelativeLayout splashAdView = null;
    
    /**
     * True once the remote config attempt has ended, on success or failure alike.
     */
    public static boolean configLoaded = false;
    /**
     * True only when remote config arrived; initSdk uses it to choose which init event to log.
     */
    public static boolean configFetched = false;

    /**
     * Only ad and statistics plugins get the intent, ad plugins first; payment plugins are not
     * told.
     */
    public static void dispatchNewIntent(Intent intent) {
        Iterator adIterator = adMap.values().iterator();
        while (adIterator.hasNext()) {
            ((AdController) adIterator.next()).onNewIntent(intent);
        }

        Iterator statIterator = statisticsMap.values().iterator();
        while (statIterator.hasNext()) {
            ((StatisticsHandler) statIterator.next()).onNewIntent(intent);
        }
    }

    /**
     * False before loadSdkConfig has run. A key that is present with a JSON null value still
     * counts as present.
     */
    public static boolean hasConfigKey(String key) {
        if (configJson == null) {
            return false;
        } else {
            return configJson.has(key);
        }
    }

    /**
     * Payment plugins are told first, then statistics, then ads; the low-memory, terminate and
     * trim methods below keep the same order.
     */
    public static void dispatchConfigChanged(Configuration configuration) {
        Iterator payIterator = payMap.values().iterator();
        while (payIterator.hasNext()) {

            ((IPay) payIterator.next()).doOnConfigurationChanged(configuration);
        }

        Iterator statIterator = statisticsMap.values().iterator();
        while (statIterator.hasNext()) {
            ((StatisticsHandler) statIterator.next()).doOnConfigurationChanged(configuration);
        }

        Iterator adIterator = adMap.values().iterator();
        while (adIterator.hasNext()) {
            ((AdController) adIterator.next()).doOnConfigurationChanged(configuration);
        }
    }

    public static boolean isVideoEnabled = true;
    public static boolean debugMode = true;

    /**
     * Returns true as soon as any network reports CONNECTED, and false when the service or its
     * network list is missing. Needs appContext, so initSdk must have run.
     */
    public static boolean isNetworkConnected() {
        NetworkInfo[] networkInfos;
        ConnectivityManager manager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!(manager == null || (networkInfos = manager.getAllNetworkInfo()) == null)) {
            for (int index = 0; index < networkInfos.length; index++) {
                if (networkInfos[index].getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }

        return false;
    }

    public static boolean isStatEnabled = true;

    /**
     * Goes only to statistics plugins; unlike reportCustomEvent it skips ReportSender and applies
     * no name filter.
     */
    public static void dispatchEvent(String eventName, Map params) {
        Iterator statIterator = statisticsMap.values().iterator();
        while (statIterator.hasNext()) {
            ((StatisticsHandler) statIterator.next()).onEvent(eventName, params);
        }
    }

    /**
     * Keeps only the size bits of screenLayout, so LARGE and XLARGE screens count as tablets and
     * SMALL and NORMAL don't; reportAdRevenue turns this into device_type 2 or 1.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static void dispatchLowMemory() {
        Iterator payIterator = payMap.values().iterator();
        while (payIterator.hasNext()) {
            ((IPay) payIterator.next()).doOnLowMemory();
        }

        Iterator statIterator = statisticsMap.values().iterator();
        while (statIterator.hasNext()) {
            ((StatisticsHandler) statIterator.next()).doOnLowMemory();
        }

        Iterator adIterator = adMap.values().iterator();
        while (adIterator.hasNext()) {
            ((AdController) adIterator.next()).doOnLowMemory();
        }
    }

    /**
     * Starts the view intent from appContext, which must already be set by initSdk.
     */
    public static void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        appContext.startActivity(intent);
    }

    public static void dispatchTerminate() {
        Iterator payIterator = payMap.values().iterator();
        while (payIterator.hasNext()) {
            ((IPay) payIterator.next()).doOnTerminate();
        }

        Iterator statIterator = statisticsMap.values().iterator();
        while (statIterator.hasNext()) {
            ((StatisticsHandler) statIterator.next()).doOnTerminate();
        }

        Iterator adIterator = adMap.values().iterator();
        while (adIterator.hasNext()) {
            ((AdController) adIterator.next()).doOnTerminate();
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    public static void dispatchTrimMemory() {
        Iterator payIterator = payMap.values().iterator();
        while (payIterator.hasNext()) {
            ((IPay) payIterator.next()).doOnTrimMemory();
        }

        Iterator statIterator = statisticsMap.values().iterator();
        while (statIterator.hasNext()) {
            ((StatisticsHandler) statIterator.next()).doOnTrimMemory();
        }

        Iterator adIterator = adMap.values().iterator();
        while (adIterator.hasNext()) {
            ((AdController) adIterator.next()).doOnTrimMemory();
        }
    }

    /**
     * Every registered payment plugin gets the same product id, so with two plugins registered,
     * both start a purchase.
     */
    public static void requestPurchase(String productId) {

        Iterator payIterator = payMap.values().iterator();
        while (payIterator.hasNext()) {
            ((IPay) payIterator.next()).purchaseIntentReq(productId);
        }
    }

    /**
     * Pause, resume, start, stop, restart and destroy go to ad plugins first and then statistics
     * plugins; payment plugins receive none of them.
     */
    public static void dispatchPause() {
        Iterator adIterator = adMap.values().iterator();
        while (adIterator.hasNext()) {
            ((AdController) adIterator.next()).doPause();
        }

        Iterator statIterator = statisticsMap.values().iterator();
        while (statIterator.hasNext()) {
            ((StatisticsHandler) statIterator.next()).doPause();
        }
    }

    /**
     * Errors are printed and leave configJson as it was before the failing key.
     */
    public static void mergeRemoteConfig(JSONObject remoteConfig) {
        try {
            configJson = mergeJson(configJson, remoteConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void dispatchRestart() {
        Iterator adIterator = adMap.values().iterator();
        while (adIterator.hasNext()) {
            ((AdController) adIterator.next()).doRestart();
        }

        Iterator statIterator = statisticsMap.values().iterator();
        while (statIterator.hasNext()) {
            ((StatisticsHandler) statIterator.next()).doRestart();
        }
    }

    /**
     * Changes target in place and returns it. A null source returns target untouched.
     */
    public static JSONObject mergeJson(JSONObject target, JSONObject source) throws JSONException {
        if (source != null) {
            Iterator keys = source.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                // Each value is read as a string first, so an entry whose value reads as an empty
                // string is skipped and can't blank out an existing value. Example: source
                // {"a":"","b":5} changes only b.
                if (!StringUtils.isEmpty(source.getString(key))) {
                    target.put(key, source.get(key));
                }
            }
        }

        return target;
    }

    public static void dispatchResume() {
        Iterator adIterator = adMap.values().iterator();
        while (adIterator.hasNext()) {
            ((AdController) adIterator.next()).doResume();
        }

        Iterator statIterator = statisticsMap.values().iterator();
        while (statIterator.hasNext()) {
            ((StatisticsHandler) statIterator.next()).doResume();
        }
    }

    public static void queryAllProducts() {
        Iterator payIterator = payMap.values().iterator();
        while (payIterator.hasNext()) {
            ((IPay) payIterator.next()).queryAllProductDetail();
        }
    }

    public static void dispatchStart() {
        Iterator adIterator = adMap.values().iterator();
        while (adIterator.hasNext()) {
            ((AdController) adIterator.next()).doStart();
        }

        Iterator statIterator = statisticsMap.values().iterator();
        while (statIterator.hasNext()) {
            ((StatisticsHandler) statIterator.next()).doStart();
        }
    }

    /**
     * Builds a new array in the same order, stripping keys inside nested objects at any depth;
     * plain values are copied as they are.
     */
    public static JSONArray convertJsonArrayKeys(JSONArray source) throws JSONException {
        JSONArray result = new JSONArray();

        for (int index = 0; index < source.length(); index++) {
            Object item = source.get(index);
            if (item instanceof JSONObject) {
                result.put(convertJsonKeys((JSONObject) item));
            } else if (item instanceof JSONArray) {
                result.put(convertJsonArrayKeys((JSONArray) item));
            } else {
                result.put(item);
            }
        }

        return result;
    }

    public static void dispatchStop() {
        Iterator adIterator = adMap.values().iterator();
        while (adIterator.hasNext()) {
            ((AdController) adIterator.next()).doStop();
        }

        Iterator statIterator = statisticsMap.values().iterator();
        while (statIterator.hasNext()) {
            ((StatisticsHandler) statIterator.next()).doStop();
        }
    }

    /**
     * Every key at every depth goes through stripKeyWrapper, and only keys change, never values.
     * Example: {"xxkeyyy":{"zzsubww":1}} becomes {"key":{"sub":1}}; each key must be at least four
     * characters long.
     */
    public static JSONObject convertJsonKeys(JSONObject source) throws JSONException {
        JSONObject result = new JSONObject();
        Iterator keys = source.keys();

        while (keys.hasNext()) {
            String key = (String) keys.next();
            Object value = source.get(key);
            // Two keys that become equal after stripping collapse into one, and the one read later
            // wins.
            String strippedKey = stripKeyWrapper(key);
            if (value instanceof JSONObject) {
                result.put(strippedKey, convertJsonKeys((JSONObject) value));
            } else if (value instanceof JSONArray) {
                result.put(strippedKey, convertJsonArrayKeys((JSONArray) value));
            } else {
                result.put(strippedKey, value);
            }
        }

        return result;
    }

    /**
     * Translates the ad format and event into a stage and type for ReportSender, then notifies
     * statistics plugins. Any exception along the way, such as an out-of-range format code, is
     * printed, and the plugins are then not notified.
     */
    public static void reportAdResult(AdFormat format, AdEvent event) {
        try {
            // format.code is 1-based: code 1 maps to the first LevelStage, code 2 to the second.
            LevelStage stage = LevelStage.values()[format.code - 1];
            int typeIndex = 0;

            // Finds the LevelType whose code matches event.code; if several match, the last one
            // wins, and if none match, index 0 is used.
            for (int index = 0; index < LevelType.values().length; index++) {
                if (LevelType.values()[index].code == event.code) {

                    typeIndex = index;
                }
            }

            ReportSender.reportStage(stage, LevelType.values()[typeIndex]);
            Iterator statIterator = statisticsMap.values().iterator();
            while (statIterator.hasNext()) {
                ((StatisticsHandler) statIterator.next()).onAdResult(format, event);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Drops the two-character padding on each side of an obfuscated key
    public static String stripKeyWrapper(String key) {
        // A key of exactly four characters comes back empty, and shorter keys make substring throw
        // StringIndexOutOfBoundsException.
        String withoutPrefix = key.substring(2, key.length());
        return withoutPrefix.substring(0, withoutPrefix.length() - 2);
    }

    /**
     * Only "start", "complete" and "fail" are acted on; any other state, or a different case,
     * leaves stateIndex at -1 and does nothing.
     */
    public static void reportLevelEvent(int level, String state) {
        try {
            short stateIndex = -1;
            // The hash switch only narrows the choice; the equals call in each case confirms the
            // match, so a different string with the same hash is still rejected.
            switch (state.hashCode()) {
                case -599445191:
                    if (state.equals("complete")) {
                        stateIndex = 1;
                    }
                    break;
                case 3135262:
                    if (state.equals("fail")) {
                        stateIndex = 2;
                    }
                    break;
                case 109757538:
                    if (state.equals("start")) {
                        stateIndex = 0;
                    }
            }

            switch (stateIndex) {
                case 0:
                    ReportSender.reportLevel(level, ReportAction.START);
                    // Only starts are counted; checkGoodReview compares this running count with
                    // the show_gp_alert_interval config value.
                    ++startLevelCount;
                    checkGoodReview(EventType.startLevel);
                    break;
                case 1:
                    ReportSender.reportLevel(level, ReportAction.SUCCESS);
                    break;
                case 2:
                    ReportSender.reportLevel(level, ReportAction.FAIL);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends one impression record on a background thread. Fields come from the arguments, the
     * device and buildUserParams, and a failure while building them is printed without sending
     * anything. The flag argument is not included in the payload.
     */
    public static void reportAdRevenue(String adSource, String adUnitId, String adUnitName, String adSourceId,
            double revenue, int adType, boolean flag, int adNetwork) {
        try {
            Map params = new HashMap();
            params.put("pkg", appContext.getPackageName());
            params.put("platform", 1);
            params.put("ad_unit_id", adUnitId);
            params.put("ad_unit_name", adUnitName);
            params.put("ad_source_id", adSourceId);
            params.put("ad_source", adSource);
            params.put("ad_type", adType);
            // A random UUID with the hyphens removed gives a 32-character hex id for each call, so
            // two calls never share an event_id.
            params.put("event_id", UUID.randomUUID().toString().replaceAll("-", ""));
            params.put("jh", adNetwork);
            // Country is taken from the current configuration locale, not from the network, and
            // can be empty when the locale has no region.
            params.put("country", appContext.getResources().getConfiguration().locale.getCountry());
            params.put("revenue", revenue);
            params.put("device_id", DeviceInfo.getDeviceId(appContext));
            params.put("device_type", isTablet(appContext) ? 2 : 1);
            // Nested as a JSON object; this call also overwrites the attribution fields that
            // getAttributionUrl reads.
            params.put("user_id", buildUserParams(appContext));
            Map body = new HashMap();
            // The whole payload travels as one string field named data inside the form map passed
            // to HttpPoster.
            body.put("data", (new JSONObject(params)).toString());
            (new ImpressionReportTask()).execute(
                    new Object[]{"https://s2s.adreport.example/ad/imp/v1", body});
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * params[0] is the endpoint and params[1] the form map. The post runs on the AsyncTask worker
     * thread, and the response string comes back on the main thread.
     */
    private static class ImpressionReportTask extends AsyncTask {
        @Override
        protected String doInBackground(Object... params) {
            return HttpPoster.post((String) params[0], (Map) params[1]);
        }

        @Override
        protected void onPostExecute(Object result) {
            this.onReportResult((String) result);
        }

        /**
         * Receives the raw response string, or null, on the main thread.
         */
        protected void onReportResult(String result) {
        }
    }

    /**
     * Same state handling as reportLevelEvent, with the message passed along to ReportSender.
     */
    public static void reportLevelEventWithMessage(int level, String state, String message) {
        try {
            short stateIndex = -1;
            switch (state.hashCode()) {
                case -599445191:
                    if (state.equals("complete")) {
                        stateIndex = 1;
                    }
                    break;
                case 3135262:
                    if (state.equals("fail")) {
                        stateIndex = 2;
                    }
                    break;
                case 109757538:
                    if (state.equals("start")) {
                        stateIndex = 0;
                    }
            }

            switch (stateIndex) {
                case 0:
                    ReportSender.reportLevelWithMessage(level, ReportAction.START, message);
                    ++startLevelCount;
                    checkGoodReview(EventType.startLevel);
                    break;
                case 1:
                    ReportSender.reportLevelWithMessage(level, ReportAction.SUCCESS, message);
                    break;
                case 2:
                    ReportSender.reportLevelWithMessage(level, ReportAction.FAIL, message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void showConsentDialog() {
        SdkCore.showConsent();
    }

    /**
     * Empty or null names, as StringRes.isEmpty judges them, are dropped; there is no
     * filtered-name check and no plugin call here.
     */
    public static void reportEvent(String eventName) {
        try {
            if (StringRes.isEmpty(eventName)) {
                return;
            }

            ReportSender.reportEvent(eventName);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void setLocalConfig(String value) {
    }

    /**
     * Resolves table aliases, notifies statistics plugins and, unless the name is filtered,
     * forwards to ReportSender. doApplicationInit must have filled StringTable.encodedTable, or
     * aliases pass through unchanged.
     */
    public static void logEvent(String eventName) {
        try {
            if (StringRes.isEmpty(eventName)) {
                return;
            }

            // An alias maps to an int array of character codes; intsToString turns it into text
            // and stripKeyWrapper drops two characters from each end. Example:
            // {120,120,97,98,121,121} gives "xxabyy", then "ab".
            if (StringTable.encodedTable.containsKey(eventName)) {
                int[] codes = (int[]) StringTable.encodedTable.get(eventName);
                eventName = stripKeyWrapper(intsToString(codes));
            }

            // Statistics plugins get every name, including the filtered ones that ReportSender
            // never sees.
            Iterator statIterator = statisticsMap.values().iterator();

            while (statIterator.hasNext()) {
                ((StatisticsHandler) statIterator.next()).onLogEvent(eventName);
            }

            // The three filtered names stop here without any error.
            if (!eventName.equals(StringRes.get(ConfigKeys.FILTERED_EVENT)) &&
                    !eventName.equals(StringRes.get(ConfigKeys.FILTERED_EVENT_ALT)) &&
                    !eventName.equals(StringRes.get(ConfigKeys.FILTERED_EVENT_EXTRA))) {
                // Names containing the special mark also go to handleSpecialEvent before the
                // normal report.
                if (eventName.contains(StringRes.get(ConfigKeys.SPECIAL_EVENT_MARK))) {
                    handleSpecialEvent(eventName);
                }

                ReportSender.logEvent(eventName);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void openWirelessSettings() {
        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        appContext.startActivity(intent);
    }

    /**
     * Filtered names are dropped; statistics plugins are not called, and no empty check is made on
     * the name.
     */
    public static void reportEventWithValue(String eventName, int value) {
        try {
            if (!eventName.equals(StringRes.get(ConfigKeys.FILTERED_EVENT)) &&
                    !eventName.equals(StringRes.get(ConfigKeys.FILTERED_EVENT_ALT)) &&
                    !eventName.equals(StringRes.get(ConfigKeys.FILTERED_EVENT_EXTRA))) {
                ReportSender.reportEventWithValue(eventName, value);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The sensor orientations let the screen flip within the chosen axis. Any value other than the
     * portrait key means landscape.
     */
    public static void setOrientationFromKey(String orientation) {
        if (orientation.equals(StringRes.get(ConfigKeys.PORTRAIT))) {
            ((Activity) appContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else {
            ((Activity) appContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

    }

    /**
     * Same filter as reportEventWithValue; the parameter goes to ReportSender unchanged.
     */
    public static void reportEventWithParam(String eventName, String param) {
        try {
            if (!eventName.equals(StringRes.get(ConfigKeys.FILTERED_EVENT)) &&
                    !eventName.equals(StringRes.get(ConfigKeys.FILTERED_EVENT_ALT)) &&
                    !eventName.equals(StringRes.get(ConfigKeys.FILTERED_EVENT_EXTRA))) {
                ReportSender.reportEventWithParam(eventName, param);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A stored REWARD_BLOCKED flag makes this return early, leaving isBannerHidden and
     * lastBannerJson unchanged.
     */
    public static void showBanner(final String adJson) {
        if (LocalStorage.getBoolean(StringRes.get(ConfigKeys.REWARD_BLOCKED))) {
            return;
        }
        isBannerHidden = false;
        lastBannerJson = adJson;
        ((Activity) appContext).runOnUiThread(new Runnable() {

            public void run() {
                Iterator adIterator = adMap.values().iterator();
                while (adIterator.hasNext()) {
                    ((AdController) adIterator.next()).showBanner(adJson);
                }

            }
        });

    }

    /**
     * Statistics plugins get every call, including filtered names, before the filter decides
     * whether ReportSender is told as well.
     */
    public static void reportCustomEvent(String eventName, Map params) {
        try {
            Iterator statIterator = statisticsMap.values().iterator();

            while (statIterator.hasNext()) {
                ((StatisticsHandler) statIterator.next()).onCustomEvent(eventName, params);
            }

            if (!eventName.equals(StringRes.get(ConfigKeys.FILTERED_EVENT)) &&
                    !eventName.equals(StringRes.get(ConfigKeys.FILTERED_EVENT_ALT)) &&
                    !eventName.equals(StringRes.get(ConfigKeys.FILTERED_EVENT_EXTRA))) {
                ReportSender.reportCustomEvent(eventName, params);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void showFloatIcon(double x, double y) {
    }

    /**
     * Fades to full opacity over one second, waits 300 ms, then fades down to 0.15 over one
     * second; together with fadeOutView it runs once and does not loop.
     */
    private static void fadeInView(final View view) {
        view.animate()
                .alpha(1.0f)
                .setDuration(1000L)
                .setListener(new AnimatorListenerAdapter() {
                    // Runs on the UI thread, so the Handler made here posts to that thread's
                    // looper.
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        (new Handler())
                                .postDelayed(new Runnable() {

                                    public void run() {
                                        fadeOutView(view);
                                    }
                                }, 300L);
                    }
                });
    }

    public static void showFloatIcon(float x, float y) {
    }

    /**
     * setListener replaces the fade-in listener on the same view animator, so finishing this fade
     * doesn't trigger fadeInView again. A null view is ignored.
     */
    private static void fadeOutView(final View view) {
        if (view != null) {
            view.animate()
                    .alpha(0.15f)
                    .setDuration(1000L)
                    .setListener(new AnimatorListenerAdapter() {
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                        }
                    });
        }
    }

    public static void showFullScreenVideo() {
    }

    /**
     * The whole window change applies only on API 28 and above.
     */
    public static void enableFullScreenCutout(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Translucent status lets content draw under the status bar, and the cutout mode lets
            // it extend into the short-edge display cutout.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            WindowManager.LayoutParams attributes =
                    activity.getWindow().getAttributes();
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            activity.getWindow().setAttributes(attributes);
        }

    }

    public static void showGameBoxButton(String value) {
    }

    /**
     * Only ad plugins are told about the game exit.
     */
    public static void dispatchGameExit() {
        Iterator adIterator = adMap.values().iterator();

        while (adIterator.hasNext()) {
            ((AdController) adIterator.next()).gameExit();
        }

    }

    public static void reportPackageName(String packageName) {
    }

    /**
     * Scratch values shared by getAttributionUrl and buildUserParams; each call overwrites them,
     * and the error log in getAttributionUrl reads whatever the last call left.
     */
    static Map attributionMap = null;
    static JSONObject attributionJson = null;
    static int attributionStep = 0;
    static String attributionLevelText = "";
    static String registerUid = "";
    static String registerDate = "";

    /**
     * Collects app, channel, device and attribution fields into attributionJson and returns the
     * JSON text URL-encoded as UTF-8. attributionStep records how far the attribution part got,
     * for the error event logged on failure.
     */
    public static String getAttributionUrl(Context context) {
        try {
            // Reset here so the failure log reports progress of this call only: 0 none, 1 level
            // read, 2 user id read, 3 register date read.
            attributionStep = 0;
            attributionMap = SdkManager.fetchSdkExtras(context);
            attributionJson = new JSONObject();
            String appId = SdkManager.getSdkConfig().yw_app_id;
            String channel = SdkManager.getSdkConfig().channel;
            String network = LocalStorage.getString("SingularAttNetwork");
            String model = android.os.Build.MODEL;
            String brand = android.os.Build.BRAND;
            // memoryGb of 0 means "not read yet". A failed read also gives 0, so the file is read
            // again next time.
            memoryGb = memoryGb > 0 ? memoryGb : getMemoryGb();
            int sdkInt = android.os.Build.VERSION.SDK_INT;
            attributionJson.put(StringRes.get(ConfigKeys.APP_ID), appId);
            attributionJson.put(StringRes.get(ConfigKeys.CHANNEL), channel);
            attributionJson.put("device_model", model);
            attributionJson.put("device_brand", brand);
            attributionJson.put("ram", memoryGb);
            attributionJson.put("os_ver", sdkInt);
            // A stored "false" counts the same as no network value, and the key is left out.
            if (network != null && !network.isEmpty() && !network.equals("false")) {
                attributionJson.put("network", network);
            }

            if (attributionMap != null) {
                if (attributionMap.containsKey(StringRes.get(ConfigKeys.ATTRIBUTION_LEVEL))) {
                    attributionLevelText = attributionMap.get(StringRes.get(ConfigKeys.ATTRIBUTION_LEVEL)).toString();
                    attributionJson.put(StringRes.get(ConfigKeys.ATTRIBUTION_LEVEL), attributionLevelText);
                    attributionStep = 1;
                }

                if (attributionMap.containsKey(StringRes.get(ConfigKeys.USER_ID))) {
                    registerUid = attributionMap.get(StringRes.get(ConfigKeys.USER_ID)).toString();
                    // "-1" means no value: the key is skipped, but the step still advances. Any
                    // other non-numeric text makes parseLong throw and ends in the catch.
                    if (!registerUid.equals("-1")) {
                        attributionJson.put(StringRes.get(ConfigKeys.USER_ID), Long.parseLong(registerUid));
                    }

                    attributionStep = 2;
                }

                if (attributionMap.containsKey(StringRes.get(ConfigKeys.REGISTER_DATE))) {
                    registerDate = attributionMap.get(StringRes.get(ConfigKeys.REGISTER_DATE)).toString();
                    if (!registerDate.equals("-1")) {
                        attributionJson.put(StringRes.get(ConfigKeys.REGISTER_DAY), Integer.parseInt(registerDate));
                    }

                    attributionStep = 3;
                }
            }

            // An encoding failure also lands in the catch below.
            return URLEncoder.encode(attributionJson.toString(), "utf-8");
        } catch (Exception e) {
            e.printStackTrace();

            logEvent(
                    "获取Yw信息异常:step-" + attributionStep + " uid:" + registerUid + " register_date:" + registerDate);
            // The fallback is not URL-encoded and holds only the fields added before the failure.
            return attributionJson.toString();
        }
    }

    /**
     * Does nothing until initSdk has set appContext, which must be an Activity.
     */
    public static void showReviewDialog() {
        if (appContext != null) {


            ReviewPrompt.show((Activity) appContext);
        }

    }

    /**
     * Cached total RAM in whole gigabytes, shared by getAttributionUrl and buildUserParams.
     */
    static int memoryGb = 0;

    /**
     * Builds the same fields as getAttributionUrl but returns the JSONObject as it is. A failure
     * part way through is printed and the fields gathered so far are still returned;
     * attributionStep is not reset here.
     */
    public static JSONObject buildUserParams(Context context) {
        JSONObject userParams = new JSONObject();

        try {

            attributionMap = SdkManager.fetchSdkExtras(context);
            String appId = SdkManager.getSdkConfig().yw_app_id;
            String channel = SdkManager.getSdkConfig().channel;
            String network = LocalStorage.getString("SingularAttNetwork");
            String model = android.os.Build.MODEL;
            String brand = android.os.Build.BRAND;
            memoryGb = memoryGb > 0 ? memoryGb : getMemoryGb();
            int sdkInt = android.os.Build.VERSION.SDK_INT;
            userParams.put(StringRes.get(ConfigKeys.APP_ID), appId);
            userParams.put(StringRes.get(ConfigKeys.CHANNEL), channel);
            userParams.put("device_model", model);
            userParams.put("device_brand", brand);
            userParams.put("ram", memoryGb);
            userParams.put("os_ver", sdkInt);
            if (network != null && !network.isEmpty() && !network.equals("false")) {
                userParams.put("network", network);
            }

            if (attributionMap != null) {
                if (attributionMap.containsKey(StringRes.get(ConfigKeys.ATTRIBUTION_LEVEL))) {
                    attributionLevelText = attributionMap.get(StringRes.get(ConfigKeys.ATTRIBUTION_LEVEL)).toString();
                    userParams.put(StringRes.get(ConfigKeys.ATTRIBUTION_LEVEL), attributionLevelText);
                    attributionStep = 1;
                }

                if (attributionMap.containsKey(StringRes.get(ConfigKeys.USER_ID))) {
                    registerUid = attributionMap.get(StringRes.get(ConfigKeys.USER_ID)).toString();
                    if (!registerUid.equals("-1")) {
                        userParams.put(StringRes.get(ConfigKeys.USER_ID), Long.parseLong(registerUid));
                    }

                    attributionStep = 2;
                }

                if (attributionMap.containsKey(StringRes.get(ConfigKeys.REGISTER_DATE))) {
                    registerDate = attributionMap.get(StringRes.get(ConfigKeys.REGISTER_DATE)).toString();
                    if (!registerDate.equals("-1")) {
                        userParams.put(StringRes.get(ConfigKeys.REGISTER_DAY), Integer.parseInt(registerDate));
                    }

                    attributionStep = 3;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return userParams;
    }

    /**
     * Each call counts one more level, then for the ad controller decides whether this level may
     * show an interstitial. Config values are read lazily, limits reset counters, and the first
     * gate that fails returns from the whole runnable.
     */
    public static void checkInterstitialShow() {
        ((Activity) appContext).runOnUiThread(new Runnable() {

            public void run() {
                // Incremented on the UI thread inside the runnable, so it changes after this
                // method has already returned to the caller.
                ++currentLevel;

                Iterator adIterator = adMap.values().iterator();

                while (adIterator.hasNext()) {
                    AdController adController = (AdController) adIterator.next();
                    // These three values are re-read on every pass, so a config merge takes effect
                    // at the next call.
                    if (hasConfigKey(StringRes.get(ConfigKeys.INTERSTITIAL_START_LEVEL))) {
                        interstitialStartLevel = getIntConfig(StringRes.get(ConfigKeys.INTERSTITIAL_START_LEVEL));
                    }

                    if (hasConfigKey(StringRes.get(ConfigKeys.PROMPT_LEVEL))) {
                        promptLevel = getIntConfig(StringRes.get(ConfigKeys.PROMPT_LEVEL));
                    }

                    if (hasConfigKey(StringRes.get(ConfigKeys.INTERSTITIAL_MARK_ENABLED))) {
                        interstitialMarkEnabled = getBoolConfig(
                                StringRes.get(ConfigKeys.INTERSTITIAL_MARK_ENABLED));
                    }

                    try {
                        // Frequency and limits are read only while they are 0, so each keeps its
                        // first nonzero value for the rest of the process.
                        if (showEveryN == 0) {
                            if (hasConfigKey(StringRes.get(ConfigKeys.INTERSTITIAL_FREQUENCY))) {
                                showEveryN = getIntConfig(
                                        StringRes.get(ConfigKeys.INTERSTITIAL_FREQUENCY));
                            }
                        }

                        // A showEveryN of 0 or less skips both limit gates.
                        if (showEveryN > 0) {
                            if (maxSessionCount == 0) {
                                if (hasConfigKey(
                                        StringRes.get(ConfigKeys.SESSION_LIMIT))) {
                                    maxSessionCount = getIntConfig(
                                            StringRes.get(ConfigKeys.SESSION_LIMIT));
                                }
                            }

                            // Example: showEveryN 3, limit 5, sessionCount 5: the first two calls
                            // push interstitialCounter to 1 and 2 and return; the third makes it
                            // 3, 3 % 3 is 0, sessionCount resets to 0 and the show goes on.
                            if (maxSessionCount > 0 && sessionCount >= maxSessionCount) {
                                ++interstitialCounter;
                                // This return ends the run method, so no later controller in adMap
                                // is reached on this call.
                                if (interstitialCounter % showEveryN != 0) {
                                    return;
                                }

                                sessionCount = 0;
                            }

                            // No hasConfigKey check here: a missing key gives -1 from
                            // getIntConfig, which switches off the ad-limit gate and, being
                            // nonzero, is never read again.
                            if (maxAdCount == 0) {
                                maxAdCount = getIntConfig(
                                        StringRes.get(ConfigKeys.AD_LIMIT));
                            }

                            // Same every-Nth rule as the session gate and the same shared counter,
                            // so the two gates advance each other's remainder.
                            if (maxAdCount > 0 && adCount >= maxAdCount) {
                                ++interstitialCounter;
                                if (interstitialCounter % showEveryN != 0) {
                                    return;
                                }

                                adCount = 0;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The counter grows here only while both limits are exactly 0; a limit of -1
                    // from a missing key counts as set.
                    if (maxAdCount == 0 && maxSessionCount == 0) {
                        ++interstitialCounter;
                    }

                    // With promptLevel 0, which is the default, this never matches, because
                    // currentLevel is at least 1 here.
                    if (promptLevel == currentLevel &&
                            !LocalStorage.getBoolean(
                                    StringRes.get(ConfigKeys.PROMPT_DONE)) &&
                            !LocalStorage.getBoolean(
                                    StringRes.get(ConfigKeys.INTERSTITIAL_SHOWN))) {
                        // Already on the UI thread, so runOnUiThread runs the inner block at once
                        // rather than queueing it.
                        try {
                            ((Activity) appContext).runOnUiThread(new Runnable() {

                                public void run() {
                                    reportPackageName(appContext.getPackageName());

                                    try {
                                        Map params = new HashMap();
                                        params.put(StringRes.get(ConfigKeys.PROMPT_PARAM),
                                                1);
                                        dispatchEvent(
                                                StringRes.get(ConfigKeys.PROMPT_EVENT),
                                                params);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Example: start level 3 gives no interstitial on calls 1 and 2 and one on
                    // call 3. A stored INTERSTITIAL_SHOWN skips this wait in later launches.
                    if (interstitialStartLevel > currentLevel &&
                            !LocalStorage.getBoolean(
                                    StringRes.get(ConfigKeys.INTERSTITIAL_SHOWN))) {
                        return;
                    }

                    // Storing the flag is what lets later sessions bypass the start-level gate
                    // above.
                    if (interstitialMarkEnabled) {
                        LocalStorage.putBoolean(
                                StringRes.get(ConfigKeys.INTERSTITIAL_SHOWN), true);
                    }

                    adController.showInterstitial();
                }

            }
        });
    }

    /**
     * Builds configJson again from the embedded literal on each call, dropping earlier merges,
     * then parses it with Gson into a new SdkConfig. Steps run in a fixed order, and a failure
     * skips the rest but still reaches the parse.
     */
    private static SdkConfig loadSdkConfig(Context context) {
        Gson gson = new Gson();

        try {
            // Every key in this literal has two extra characters on each side, so its keys only
            // match the names the code uses after the next line strips them.
            configJson = new JSONObject(
                    "{\"Iointerstitial_delay_show_timeqi\":0,\"GByw_app_idwq\":\"YOUR_YW_APP_ID\",\"Oytry_skin_level_countuL\":3,\"gKpayConfigbc\":[{\"HtpathpV\":\"com.cytatix.googleplay.pays.GooglePlayPay\",\"XpnamecT\":\"GooglePlayPay\"}],\"kmstatisticsConfigNO\":[{\"EOnameKQ\":\"Singular\",\"WcpathRx\":\"com.cytatix.singular.statistics.MySingular\"},{\"TonamenG\":\"FireBase\",\"OSpathqH\":\"com.cytatix.firebase.statistics.MyFireBase\"}],\"RKxkeyCg\":\"YOUR_XKEY\",\"Aznative_icon_configsBK\":[],\"PRtopon_app_keyCB\":\"YOUR_TOPON_APP_KEY\",\"EpengineTyperY\":\"cocos\",\"Qcad_class_pathXz\":\"app.ads.MaxAdManager\",\"BJchannelhy\":\"googleplay\",\"tetopon_app_idRv\":\"YOUR_TOPON_APP_ID\",\"sSproduct_configsZq\":[\"10000\",\"10101\",\"10102\",\"10201\",\"10202\",\"10203\",\"10204\",\"10205\",\"10301\",\"10302\",\"10303\",\"10304\",\"10305\",\"10306\"],\"yYm_interstitial_configsHO\":[{\"aEtypepg\":\"default\",\"BNiduq\":\"YOUR_INTERSTITIAL_UNIT_ID\"},{\"clidxe\":\"YOUR_NATIVE_INTERSTITIAL_UNIT_ID\",\"hstypeBk\":\"native\"}],\"eHinterstitial_configsQT\":[{\"WnidSq\":\"123\",\"EUtypeOp\":\"native\"},{\"RGidPR\":\"123\",\"OWtypeao\":\"default\"}],\"yTreward_video_pos_idSX\":\"123\",\"Quxidys\":\"YOUR_XID\",\"LRmain_activity_class_pathsB\":\"com.cytatix.supermarketsortingpuzzle.AppActivity\",\"Cem_reward_video_idbd\":\"YOUR_REWARD_VIDEO_UNIT_ID\",\"oim_banner_configsyx\":[{\"wttypeYc\":\"default\",\"kkidne\":\"YOUR_BANNER_UNIT_ID\"}],\"PZsingle_maxVa\":true,\"Pinative_banner_configsze\":[],\"pCpushConfigjn\":[],\"ORbottom_homeZR\":120,\"hzbanner_configsxE\":[{\"ZDtypeAP\":\"native\",\"yNidFD\":\"123\"},{\"kMidlQ\":\"123\",\"IXtypeXJ\":\"default\"}],\"suis_hide_bannerfB\":true,\"ysinterstitial_show_intervalph\":25}");
            // Must come before any lookup by name, including setDefaultConfigs, which reads
            // APP_ID_SOURCE by its stripped key.
            configJson = convertJsonKeys(configJson);
            if (configJson.has(StringRes.get(ConfigKeys.CONSENT_ENABLED))) {
                configJson.getBoolean(StringRes.get(ConfigKeys.CONSENT_ENABLED));
            }

            // This method only ever clears the flag; once a non-EU locale is seen it stays false
            // for the process, and SdkCore receives that value.
            if (!isEuCountry()) {
                isGdprRequired = false;
            }

            SdkCore.gdprRequired = isGdprRequired;
            setDefaultConfigs();
            // A failed package lookup throws into the catch, so the channel override below is then
            // skipped.
            configJson.put(StringRes.get(ConfigKeys.VERSION_NAME),
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
            // A non-empty override replaces CHANNEL before parsing, so sdkConfig.channel picks up
            // the overridden value.
            if (configJson.has(StringRes.get(ConfigKeys.CHANNEL_OVERRIDE))) {
                if (!StringRes.isEmpty(
                        configJson.getString(StringRes.get(ConfigKeys.CHANNEL_OVERRIDE)))) {
                    configJson.put(StringRes.get(ConfigKeys.CHANNEL),
                            configJson.getString(
                                    StringRes.get(ConfigKeys.CHANNEL_OVERRIDE)));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            logEvent("SdkConfig 解析失败");
        }

        // Runs after a failure too, so the SdkConfig reflects however far the steps above got.
        return gson.fromJson(configJson.toString(), SdkConfig.class);
    }

    /**
     * Sends the ad plugins to one of two destinations chosen by the SECONDARY_INTENT_TYPE config
     * value. A missing key is printed and ignored, and any other value does nothing.
     */
    public static void gotoSecondaryIntent() {
        try {
            String intentType = configJson.getString(StringRes.get(ConfigKeys.SECONDARY_INTENT_TYPE));
            Iterator adIterator;
            if (intentType.equals(StringRes.get(ConfigKeys.INTENT_TYPE_YS))) {
                adIterator = adMap.values().iterator();

                while (adIterator.hasNext()) {
                    ((AdController) adIterator.next()).gotoYSIntent();
                }
            } else if (intentType.equals(StringRes.get(ConfigKeys.INTENT_TYPE_MINI_GAME))) {
                adIterator = adMap.values().iterator();

                while (adIterator.hasNext()) {
                    ((AdController) adIterator.next()).gotoMiniGameIntent();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Needs sdkConfig from attachBaseContext, since getSdkConfig() is dereferenced directly.
     * Consent is only ever switched on here, never off, and the remote config load then finishes
     * in one of the two callbacks.
     */
    public static void init(Context context, final ConfigCallback callback) {
        if (hasConfigKey(StringRes.get(ConfigKeys.CONSENT_ENABLED)) &&
                getBoolConfig(StringRes.get(ConfigKeys.CONSENT_ENABLED))) {
            SdkCore.setConsent(true);
        }

        // AdSettings gets the flags as they stand at this moment; later changes to debugMode or
        // isStatEnabled are not copied over.
        AdSettings.debugMode = debugMode;
        AdSettings.statEnabled = isStatEnabled;

        SdkInit.init(context, getSdkConfig().yw_app_id, getSdkConfig().channel);

        SdkCore.loadConfig(new ConfigLoadCallback() {

            public void onLoaded(JSONObject remoteConfig) {
                // Set before the merge, so it stays true even if the merge throws.
                SdkManager.configFetched = true;
                try {
                    configJson = mergeJson(configJson, remoteConfig);
                    // pendingEvent acts as a switch: when it isn't empty, a REMOTE_OVERRIDES
                    // object inside the merged config is copied up to the top level.
                    if (!StringRes.isEmpty(pendingEvent)) {
                        logEvent(StringTable.REMOTE_CONFIG_LOADED_EVENT);
                        mergeRemoteOverrides();
                    }

                    if (configJson.has(StringRes.get(ConfigKeys.REMOTE_SWITCH))) {
                        configJson.getBoolean(StringRes.get(ConfigKeys.REMOTE_SWITCH));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Marks the attempt as finished; the callback gets configJson even when the merge
                // failed part way.
                SdkManager.configLoaded = true;
                if (callback != null) {
                    callback.onSuccess(configJson);
                }

            }

            public void onFail(String message) {
                // On failure configJson keeps the local values, and the callback receives them
                // through onFailure.
                SdkManager.configLoaded = true;
                if (callback != null) {
                    callback.onFailure(configJson);
                }

            }
        });
    }

    /**
     * Formats in the device's default time zone, so showRateIfNeeded's day boundary is local
     * midnight.
     */
    public static String getTodayDate() {
        return (new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)).format(new Date());
    }

    public static void handleSpecialEvent(String eventName) {
    }

    /**
     * The class name comes from the MAIN_ACTIVITY config value; startActivityByClassName also
     * finishes the given activity.
     */
    public static void launchMainActivity(Activity activity) {
        String className = getStringConfig(StringRes.get(ConfigKeys.MAIN_ACTIVITY));
        startActivityByClassName(activity, className);
    }

    /**
     * Reports the backend's consent state.
     */
    public static boolean isConsentGiven() {
        return SdkCore.isConsentGiven();
    }

    public static void showNativeMoreGame() {
    }

    /**
     * Fixed portrait and landscape, unlike setOrientationFromKey, which follows the sensor.
     */
    public static void setOrientation(String orientation) {
        if (orientation.equals(StringRes.get(ConfigKeys.PORTRAIT))) {
            ((Activity) appContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            ((Activity) appContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

    }

    /**
     * Merging extraConfig changes configJson itself, so each call makes those values lasting.
     * Returns "{}" if merging or serializing throws.
     */
    public static String getConfigJsonString() {
        try {
            if (extraConfig != null) {
                configJson = mergeJson(configJson, extraConfig);
            }

            return configJson.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "{}";
        }
    }

    /**
     * Adds a full-screen FloatingView on the UI thread; when appContext isn't an Activity,
     * including before initSdk, nothing happens.
     */
    public static void showPrivacyAgreement() {
        if (appContext instanceof Activity) {
            ((Activity) appContext).runOnUiThread(new Runnable() {
                public void run() {
                    FloatingView floatingView = new FloatingView(appContext, null);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    ((Activity) appContext).addContentView(floatingView, params);
                }
            });
        }
    }

    /**
     * Returns false both for a missing key and for a value org.json can't read as a boolean, so
     * false can't tell the cases apart.
     */
    public static boolean getBoolConfig(String key) {
        try {
            return configJson.getBoolean(key);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Defaults of 60 seconds and 3 per day. showRateIfNeeded overwrites them from config, and the
     * new values stay for later calls.
     */
    private static int rateIntervalMs = 60000;
    private static int rateDailyLimit = 3;

    /**
     * Shows the rate dialog at most rateDailyLimit times a day and no sooner than rateIntervalMs
     * after the last show. Counters are kept in LocalStorage so they carry across launches.
     */
    public static void showRateIfNeeded(final Activity activity) {
        long lastShown = LocalStorage.getLong("rate_last_show_time");
        int todayCount = LocalStorage.getInt("rate_today_show_count");
        String lastDate = LocalStorage.getString("rate_last_show_date");
        // A stored "true" for rate_five_star ends every later call here.
        if (LocalStorage.getString("rate_five_star").equals("true")) {
            return;
        }
        // Other channels get a limit of 0, which blocks the dialog unless rate_daily_limit sets a
        // positive limit.
        if (!getSdkConfig().channel.equals("googleplay")) {
            rateDailyLimit = 0;
        }
        if (hasConfigKey("rate_interval_time")) {
            int interval = getIntConfig("rate_interval_time");
            // Values of 10000 and above are already milliseconds, smaller ones are seconds
            rateIntervalMs = interval >= 10000 ? interval : interval * 1000;
        }

        if (hasConfigKey("rate_daily_limit")) {
            rateDailyLimit = getIntConfig("rate_daily_limit");
        }

        long now = System.currentTimeMillis();
        // lastShown is 0 when no show was ever stored, so the first call skips the interval check.
        // Example: interval 60000 and last show 30 s ago returns here.
        if (now - lastShown < rateIntervalMs && lastShown > 0L) {
            return;
        }
        String today = getTodayDate();
        // A new day resets the stored and the local count before the limit check.
        if (!today.equals(lastDate)) {
            LocalStorage.putInt("rate_today_show_count", 0);
            LocalStorage.putString("rate_last_show_date", today);
            todayCount = 0;
        } else {
            LocalStorage.putString("rate_last_show_date", today);
        }

        // Example: limit 3 and two shows today lets a third through; the fourth call that day
        // returns here.
        if (todayCount >= rateDailyLimit) {
            return;
        }

        (new Handler(Looper.getMainLooper())).post(new Runnable() {
            public void run() {
                RateDialog rateDialog = new RateDialog(activity, null);
                activity.addContentView(rateDialog, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                rateDialog.show();
            }
        });
        // Time and count are stored right after posting, before the dialog is actually on screen.
        LocalStorage.putLong("rate_last_show_time", now);
        ++todayCount;
        LocalStorage.putInt("rate_today_show_count", todayCount);
    }

    /**
     * Returns null, not 0, for a missing or non-numeric key, so unboxing the result without a
     * check can throw.
     */
    public static Double getDoubleConfig(String key) {
        try {
            return configJson.getDouble(key);
        } catch (Exception e) {
            e.printStackTrace();

            return null;
        }
    }

    public static void showRemoveAdWidget(String value) {
    }

    /**
     * -1 stands for missing or unreadable, so a real stored -1 can't be told apart. org.json
     * converts numeric strings and truncates doubles.
     */
    public static int getIntConfig(String key) {
        try {
            return configJson.getInt(key);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * When the SPLASH_AD_ENABLED flag is set, inflates the splash ad layout, loads its image and
     * covers the screen with it; hideSplashView later hides it.
     */
    public static void showSplashAd() {
        if (hasConfigKey(StringRes.get(ConfigKeys.SPLASH_AD_ENABLED)) &&
                getBoolConfig(StringRes.get(ConfigKeys.SPLASH_AD_ENABLED))) {
            splashAdView = (RelativeLayout) LayoutInflater.from(appContext)
                    .inflate(LayoutRes.splash_ad, null);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // Only the decoded resource is cached on disk.
            RequestBuilder<Drawable> request = Glide.with(appContext).asDrawable()
                    .load(DrawableRes.splash_ad).diskCacheStrategy(
                    DiskCacheStrategy.RESOURCE);
            ImageView imageView = splashAdView.findViewById(IdRes.splash_ad_image);
            request.into(imageView);
            ((Activity) appContext).addContentView(splashAdView, params);
        }

    }

    /**
     * Returns null for a missing key or a value org.json can't read as an array, and unlike the
     * other getters prints nothing.
     */
    public static JSONArray getJsonArrayConfig(String key) {
        try {
            JSONArray array = configJson.getJSONArray(key);
            if (array == null) {
                String value = configJson.getString(key);
                return value != null ? (new JSONArray()).put(value) : null;
            } else {
                return array;
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * appContext must be an Activity; the toast is centred and shown for the long duration.
     */
    public static void showToast(final String msg) {
        ((Activity) appContext).runOnUiThread(new Runnable() {

            public void run() {
                Toast toast = Toast.makeText(appContext, msg, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    /**
     * Returns null on a missing key or a non-object value.
     */
    public static JSONObject getJsonObjectConfig(String key) {
        try {
            return configJson.getJSONObject(key);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Sets both request flags before posting, then asks each ad controller to show a video on the
     * UI thread.
     */
    public static void showVideoAd() {
        videoRequested = true;
        isVideoRequested = true;
        ((Activity) appContext).runOnUiThread(new Runnable() {

            public void run() {
                Iterator adIterator = adMap.values().iterator();

                while (adIterator.hasNext()) {
                    ((AdController) adIterator.next()).showVideo();
                }

            }
        });
    }

    /**
     * Returns null for a missing key; non-string values come back in their string form.
     */
    public static String getStringConfig(String key) {
        try {
            return configJson.getString(key);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Only videoRequested takes the argument; isVideoRequested is left unchanged.
     */
    public static void showVideoAd(boolean requested) {
        videoRequested = requested;
        ((Activity) appContext).runOnUiThread(new Runnable() {

            public void run() {
                Iterator adIterator = adMap.values().iterator();

                while (adIterator.hasNext()) {
                    AdController adController = (AdController) adIterator.next();
                    adController.showVideo();
                }

            }
        });
    }

    // Total RAM in GB, read from the first line of /proc/meminfo (value in kB)
    public static int getMemoryGb() {
        String totalKb = null;

        try {
            FileReader fileReader = new FileReader("/proc/meminfo");
            BufferedReader reader = new BufferedReader(fileReader, 4096);
            // The first line looks like "MemTotal: 3882000 kB"; splitting on whitespace puts the
            // number at index 1.
            totalKb = (reader.readLine()).split("\\s+")[1];
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 1048576 kB make one GB, and the result rounds up. Example: 3882000 / 1048576 ≈ 3.70,
        // giving 4; a failed read gives 0.
        return totalKb != null ? (int) Math.ceil(Float.parseFloat(totalKb) / 1048576.0F) : 0;
    }

    /**
     * Does nothing for a null activity or a delay of 0 or less. The delay is in seconds, so a
     * delay of 3 waits 3000 ms before the end step.
     */
    public static void showSplashWithDelay(Activity activity, long delaySeconds, final Callback callback) {
        if (activity != null && delaySeconds > 0L) {
            splashLayout = (RelativeLayout) LayoutInflater.from(activity).inflate(LayoutRes.splash, null);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            activity.addContentView(splashLayout, params);
            ImageView splashImage = splashLayout.findViewById(IdRes.splash_image);
            splashImage.setVisibility(View.VISIBLE);
            final View logoView = splashLayout.findViewById(IdRes.splash_logo);
            splashLayout.setBackgroundColor(Color.WHITE);
            // An engineType containing "yang", in any case, shows the splash art image; any other
            // engine fades the logo in instead.
            if (getSdkConfig().engineType.toLowerCase().contains("yang")) {
                Glide.with(activity)
                        .load(
                        DrawableRes.splash_art).into(splashImage);
            } else {
                logoView.setAlpha(0.0F);
                fadeInView(logoView);
            }
            (new Handler()).postDelayed(
                    new Runnable() {

                        // With a callback, the splash stays attached and the callback must remove
                        // it; without one it is taken off its parent here. initSdk passes no
                        // callback.
                        public void run() {
                            if (callback != null) {
                                callback.onComplete(null);
                            } else {
                                ViewGroup parent = (ViewGroup) splashLayout.getParent();
                                parent.removeView(splashLayout);
                            }

                        }
                    },
                    delaySeconds * 1000L);

        }
    }

    /**
     * Null until attachBaseContext has run; several callers dereference it without a check.
     */
    public static SdkConfig getSdkConfig() {
        return sdkConfig;
    }

    public static void onPurchaseResult(String productId, String orderId, String token) {
    }

    /**
     * Reads /proc/meminfo on every call instead of the memoryGb cache and returns {"ram":N}, with
     * 0 when the read fails.
     */
    public static String getDeviceInfoJson() {
        JSONObject deviceInfo = new JSONObject();

        try {
            deviceInfo.put("ram", getMemoryGb());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return deviceInfo.toString();
    }

    /**
     * Copies the fields of the nested REMOTE_OVERRIDES object to the top level, with the same
     * empty-value skip as mergeJson; the nested object stays in place.
     */
    public static void mergeRemoteOverrides() {
        try {
            if (configJson.has(StringRes.get(ConfigKeys.REMOTE_OVERRIDES))) {
                configJson = mergeJson(configJson,
                        configJson.getJSONObject(
                                StringRes.get(ConfigKeys.REMOTE_OVERRIDES)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static boolean isAdsEnabled() {
        return SdkCore.isAdsOn();
    }

    public static void vibrateLong() {
        TipsHelper.show(appContext, 400);
    }

    public static Map fetchSdkExtras(Context context) {
        return SdkCore.fetchExtras(context);
    }

    public static void vibrateShort() {
        TipsHelper.show(appContext, 50);
    }

    /**
     * The flag is set at once on the caller's thread; the controllers get the message later on the
     * UI thread.
     */
    public static void hideBanner(final String message) {
        isBannerHidden = true;
        ((Activity) appContext).runOnUiThread(new Runnable() {

            public void run() {
                Iterator adIterator = adMap.values().iterator();

                while (adIterator.hasNext()) {
                    ((AdController) adIterator.next()).hideBanner(message);
                }

            }
        });
    }

    public static void vibrate(int duration) {
        TipsHelper.show(appContext, duration);
    }

    public static void hideFloatIcon() {
    }

    public static void hideGameBoxButton() {
    }

    public static void hideNativeIcon() {
    }

    /**
     * SYSTEM_UI_FLAG_IMMERSIVE without the sticky variant keeps bars hidden until the user swipes,
     * after which they stay until the flags are set again.
     */
    public static void hideSystemUi(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
    }

    /**
     * Each int is cast to char, so only its low 16 bits count. Example: {72,105} gives "Hi".
     */
    public static String intsToString(int[] codes) {
        StringBuilder builder = new StringBuilder();

        for (int index = 0; index < codes.length; index++) {
            builder.append((char) codes[index]);
        }

        return builder.toString();
    }

    public static void hideRemoveAdWidget() {
    }

    /**
     * For startLevel the prompt appears only once: when the config key exists, no earlier show is
     * stored, and the start count equals the configured value exactly. Any other event type skips
     * these checks and shows it directly.
     */
    public static void checkGoodReview(EventType eventType) {
        try {
            if (eventType == EventType.startLevel) {
                if (!hasConfigKey("show_gp_alert_interval")) {
                    return;
                }
                if (LocalStorage.getBoolean("is_show_gp_alert")) {
                    return;
                }
                // Example: interval 5 fires on the fifth start; starts 6 and later never match
                // again.
                if (startLevelCount != getIntConfig("show_gp_alert_interval")) {
                    return;
                }

                // Stored before the prompt opens, so a failure while showing still counts as
                // shown.
                LocalStorage.putBoolean("is_show_gp_alert", true);
            }

            LocalStorage.putLong("lastShowGoodReview", System.currentTimeMillis());

            ReviewPrompt.show((Activity) appContext);
        } catch (Exception e) {
            // The exception message is logged as an event, so it also reaches statistics plugins
            // and ReportSender.
            logEvent("启动谷歌好评弹窗产生异常-" + e.getMessage());
            e.printStackTrace();
        }
    }

    public static void hideSplashView() {
        // INVISIBLE keeps the view's space, and it stays attached.
        if (splashAdView != null) {
            splashAdView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Uses the default locale's region, not the SIM or network. An empty region is not in the set
     * and counts as non-EU.
     */
    public static boolean isEuCountry() {
        String country = Locale.getDefault().getCountry();

        return country != null && euCountryCodes.contains(country);
    }

    /**
     * Needs an Activity context, cast several times below. Order matters: appContext first, then
     * the splash and config merges, screen setup, and plugin init with payment, statistics and ads
     * in that order, then one init event.
     */
    public static void initSdk(Context context, AdCallback adCallback, AdInitListener payListener) {
        if (context == null) {
            return;
        }
        appContext = context;
        // The config value is in seconds, and showSplashWithDelay ignores 0 or less.
        if (hasConfigKey(StringRes.get(ConfigKeys.SPLASH_DELAY))) {
            int delay = getIntConfig(StringRes.get(ConfigKeys.SPLASH_DELAY));
            showSplashWithDelay((Activity) context, delay, null);
        }

        if (hasConfigKey(StringRes.get(ConfigKeys.SPLASH_HELPER_ENABLED)) &&
                getBoolConfig(StringRes.get(ConfigKeys.SPLASH_HELPER_ENABLED))) {
            SplashHelper.setup((Activity) context);
        }

        // Merges extraConfig into configJson, so later config reads see those values.
        if (extraConfig != null) {
            mergeRemoteConfig(extraConfig);
        }

        WindowManager windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        // Hides the navigation bar before plugins start, so views they add get the full-screen
        // layout.
        hideSystemUi((Activity) context);

        try {
            String packageName = context.getPackageName();
            // A failed lookup is printed and leaves the version as it was.
            sdkConfig.version = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        Iterator iterator = payMap.values().iterator();

        while (iterator.hasNext()) {
            IPay pay = (IPay) iterator.next();
            pay.init(context, payListener);
        }
        // Statistics plugins start after the payment plugins and before the ads.
        dispatchInit(context);

        // Each ad controller gets init with the callback and then initSdk, in that order.
        iterator = adMap.values().iterator();

        while (iterator.hasNext()) {
            AdController adController = (AdController) iterator.next();
            adController.init(context, adCallback);
            adController.initSdk(context);
        }

        // Logs which case happened: remote config already fetched, or not yet.
        logEvent(configFetched ? StringTable.INIT_AFTER_REMOTE_EVENT : StringTable.INIT_EVENT);
    }

    /**
     * Loads the class by name, starts it and finishes the given activity. A missing class is
     * printed and the current activity stays open.
     */
    public static void startActivityByClassName(Activity activity, String className) {
        try {
            Class activityClass = Class.forName(className);
            Intent intent = new Intent(activity, activityClass);
            activity.startActivity(intent);
            activity.finish();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * The first usable channel is kept for good: a stored value that isn't empty or the
     * placeholder overrides sdkConfig.channel, otherwise the config's channel is stored for next
     * time.
     */
    public static void resolveChannel() {
        try {
            String storedChannel = LocalStorage.getString(
                    StringRes.get(ConfigKeys.STORED_CHANNEL));
            // Only sdkConfig is changed in this branch; configJson keeps its own CHANNEL value.
            if (!StringRes.isEmpty(storedChannel) &&
                    !StringRes.get(ConfigKeys.PLACEHOLDER_CHANNEL).equals(storedChannel)) {
                sdkConfig.channel = storedChannel;
            } else {
                LocalStorage.putString(
                        StringRes.get(ConfigKeys.STORED_CHANNEL),
                        configJson.getString(StringRes.get(ConfigKeys.CHANNEL)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Must follow attachBaseContext, because resolveChannel and init use sdkConfig and configJson
     * from it. The lookup table is filled before init, whose remote-config path can log through
     * logEvent.
     */
    public static void doApplicationInit(Context context) {
        resolveChannel();
        StringTable.populateEncodedTable();

        Iterator iterator = payMap.values().iterator();

        while (iterator.hasNext()) {
            IPay pay = (IPay) iterator.next();
            pay.doApplication(context);
        }

        iterator = statisticsMap.values().iterator();

        while (iterator.hasNext()) {
            StatisticsHandler handler = (StatisticsHandler) iterator.next();
            handler.doApplication(context);
        }

        iterator = adMap.values().iterator();

        while (iterator.hasNext()) {
            AdController adController = (AdController) iterator.next();
            adController.doApplication(context);
        }

        // AppInitializer gets the application context, so it doesn't hold on to an Activity.
        AppInitializer.getInstance().attachContext(context.getApplicationContext());
        // No callback is passed, so the result of the remote load only shows up in configJson and
        // the two flags.
        init(context, null);
    }

    /**
     * Writes fixed defaults over whatever the embedded config held under these keys. If
     * APP_ID_SOURCE is missing, getString throws and every put after it is skipped.
     */
    private static void setDefaultConfigs() {
        try {
            configJson.put(StringRes.get(ConfigKeys.DEFAULT_TEXT), "");
            configJson.put(StringRes.get(ConfigKeys.DEFAULT_SWITCH), false);
            configJson.put(StringRes.get(ConfigKeys.DEFAULT_SIZE), 18);
            configJson.put(StringRes.get(ConfigKeys.DEFAULT_SIZE_LARGE), 18);
            configJson.put(StringRes.get(ConfigKeys.DEFAULT_OFFSET), 0);
            configJson.put(StringRes.get(ConfigKeys.DEFAULT_OFFSET_VERTICAL), 0);
            configJson.put(StringRes.get(ConfigKeys.DEFAULT_MARGIN), 20);
            configJson.put(StringRes.get(ConfigKeys.DEFAULT_PERCENT), 50);
            configJson.put(StringRes.get(ConfigKeys.DEFAULT_PERCENT_SECONDARY), 50);
            configJson.put(StringRes.get(ConfigKeys.DEFAULT_LIST), new JSONArray());
            configJson.put(StringRes.get(ConfigKeys.DEFAULT_DELAY), 0);
            configJson.put(StringRes.get(ConfigKeys.DEFAULT_DELAY_SECONDARY), 0);
            configJson.put(StringRes.get(ConfigKeys.DEFAULT_STEP), 1);
            configJson.put(StringRes.get(ConfigKeys.DEFAULT_SWITCH_SECONDARY), false);
            configJson.put(StringRes.get(ConfigKeys.DEFAULT_MODE), 0);
            configJson.put(StringRes.get(ConfigKeys.DEFAULT_HIDDEN), false);
            configJson.put(StringRes.get(ConfigKeys.DEFAULT_HIDDEN_SECONDARY), false);
            configJson.put(StringRes.get(ConfigKeys.DEFAULT_LOCKED), false);
            configJson.put(StringRes.get(ConfigKeys.DEFAULT_LOCKED_SECONDARY), false);
            configJson.put(StringRes.get(ConfigKeys.DEFAULT_LEVEL), 1);
            configJson.put(StringRes.get(ConfigKeys.DEFAULT_DEBUG), false);
            configJson.put(StringRes.get(ConfigKeys.DEFAULT_VISIBLE), true);
            configJson.put(StringRes.get(ConfigKeys.DEFAULT_TEST), false);
            configJson.put(StringRes.get(ConfigKeys.APP_ID),
                    configJson.getString(StringRes.get(ConfigKeys.APP_ID_SOURCE)));
            configJson.put(StringRes.get(ConfigKeys.AD_PLUGIN_NAME),
                    StringRes.get(ConfigKeys.AD_PLUGIN_DEFAULT));
            configJson.put(StringRes.get(ConfigKeys.DEFAULT_STYLE),
                    StringRes.get(ConfigKeys.DEFAULT_STYLE_VALUE));
            configJson.put(StringRes.get(ConfigKeys.DEFAULT_ENABLED), true);
            // These overwrite the 18s written earlier, so DEFAULT_SIZE ends as 20 and
            // DEFAULT_SIZE_LARGE as 25.
            configJson.put(StringRes.get(ConfigKeys.DEFAULT_SIZE), 20);
            configJson.put(StringRes.get(ConfigKeys.DEFAULT_SIZE_LARGE), 25);
            configJson.put(StringRes.get(ConfigKeys.DEFAULT_INTERVAL), 25);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * First step of the sequence: storage, config, plugin instances, then each plugin's attach
     * hook in the order payment, statistics, ads. A repeat call replaces payment and statistics
     * instances of the same name but keeps the existing ad controller.
     */
    public static void attachBaseContext(Context context) {
        // Comes first, so later steps and plugins can read and write stored values.
        LocalStorage.init(context);
        sdkConfig = loadSdkConfig(context);
        if (sdkConfig.statisticsConfig != null) {
            StatisticsConfig statConfig;
            for (Iterator configIterator = sdkConfig.statisticsConfig.iterator(); configIterator.hasNext(); ) {
                statConfig = (StatisticsConfig) configIterator.next();
                // Deduplicated by the configs' equals, so a config seen on an earlier call is not
                // added twice.
                if (!statisticsConfigs.contains(statConfig)) {
                    statisticsConfigs.add(statConfig);
                }
            }
        }

        if (sdkConfig.payConfig != null) {
            PayConfig payConfig;
            for (Iterator configIterator = sdkConfig.payConfig.iterator(); configIterator.hasNext(); ) {
                payConfig = (PayConfig) configIterator.next();
                if (!payConfigs.contains(payConfig)) {
                    payConfigs.add(payConfig);
                }
            }
        }

        IPay pay;
        if (payConfigs != null) {
            Iterator payConfigIterator = payConfigs.iterator();

            while (payConfigIterator.hasNext()) {
                PayConfig payConfig = (PayConfig) payConfigIterator.next();

                try {
                    // Each plugin class needs an accessible no-argument constructor. A missing
                    // class or failed creation is printed and skipped, so that plugin is simply
                    // absent from the map.
                    pay = (IPay) Class.forName(payConfig.path).newInstance();

                    pay.setConfig(payConfig);

                    // A second config with the same name replaces the instance stored under that
                    // name.
                    payMap.put(payConfig.name, pay);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                }
            }
        }

        if (statisticsConfigs != null) {
            Iterator statConfigIterator = statisticsConfigs.iterator();

            while (statConfigIterator.hasNext()) {
                StatisticsConfig statConfig = (StatisticsConfig) statConfigIterator.next();

                try {
                    StatisticsHandler handler = (StatisticsHandler) Class.forName(statConfig.path).newInstance();

                    handler.setConfig(statConfig);

                    statisticsMap.put(statConfig.name, handler);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                }
            }
        }

        // The ad class path comes from sdkConfig and the map key from the AD_PLUGIN_NAME config
        // value.
        if (adMap.isEmpty()) {
            try {
                AdController adController = (AdController) Class.forName(sdkConfig.ad_class_path).newInstance();
                adMap.put(getStringConfig(StringRes.get(ConfigKeys.AD_PLUGIN_NAME)), adController);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
        }

        Iterator pluginIterator;
        if (payMap != null) {
            pluginIterator = payMap.values().iterator();

            while (pluginIterator.hasNext()) {
                pay = (IPay) pluginIterator.next();
                pay.doAttachBaseContext(context);
            }
        }

        if (statisticsMap != null) {
            pluginIterator = statisticsMap.values().iterator();

            while (pluginIterator.hasNext()) {
                StatisticsHandler handler = (StatisticsHandler) pluginIterator.next();
                handler.doAttachBaseContext(context);
            }
        }

        if (adMap != null) {
            pluginIterator = adMap.values().iterator();

            while (pluginIterator.hasNext()) {
                AdController adController = (AdController) pluginIterator.next();
                adController.doAttachBaseContext(context);
            }
        }

    }

    /**
     * Rebuilds the config from the embedded literal, losing earlier merges, then restarts SdkInit
     * with the new ids when parsing gave a config. A failure is logged as an event with its
     * message.
     */
    public static void retryInit(Context context) {
        try {
            sdkConfig = loadSdkConfig(context);
            logEvent("SDK-ERROR-SplashActivity_SdkConfigIsNull");
            if (sdkConfig == null) {
                logEvent("SDK-ERROR-ConfigJsonRetryInitError");
                JSONObject fallbackJson = new JSONObject();
                fallbackJson.put("yw_app_id", "YOUR_YW_APP_ID");
                fallbackJson.put("channel", "googleplay");
                Gson gson = new Gson();
                SdkConfig fallbackConfig = gson.fromJson(fallbackJson.toString(), SdkConfig.class);
                if (fallbackConfig != null) {
                    logEvent("SDK-ERROR-InitCustomJsonSuccess");
                }
            } else {
                SdkInit.init(context, sdkConfig.yw_app_id, sdkConfig.channel);
                logEvent("SDK-ERROR-ConfigJsonRetryInitSuccess");
            }
        } catch (Exception e) {
            logEvent("SDK-ERROR-ConfigJsonRetryInit-Exception-" + e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * Ad plugins are destroyed before statistics plugins; payment plugins are not called.
     */
    public static void dispatchDestroy() {
        Iterator adIterator = adMap.values().iterator();

        while (adIterator.hasNext()) {
            ((AdController) adIterator.next()).doDestroy();
        }

        Iterator statIterator = statisticsMap.values().iterator();

        while (statIterator.hasNext()) {
            ((StatisticsHandler) statIterator.next()).doDestroy();
        }

    }

    /**
     * Called from initSdk after the payment plugins have been initialized; only statistics plugins
     * are started here.
     */
    public static void dispatchInit(Context context) {
        Iterator statIterator = statisticsMap.values().iterator();

        while (statIterator.hasNext()) {
            ((StatisticsHandler) statIterator.next()).init(context);
        }

    }
}
