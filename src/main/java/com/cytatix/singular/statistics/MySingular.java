/*
 * Starts the Singular SDK and reports ad and purchase revenue to it. doApplication picks an
 * attribution wait limit from the channel and may start Singular at once; otherwise init either
 * starts it directly or polls once a second for consent. On a start with no stored attribution, it
 * registers a callback whose result is saved in LocalStorage, and later starts read that result to
 * skip the callback. sdkActive, set on start, gates all revenue reporting, so earlier events are
 * dropped.
 */
package com.cytatix.singular.statistics;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import sdk.core.SdkManager;

import plugin.StatisticsHandler;

import com.cytatix.configs.StatisticsConfig;
import com.singular.sdk.Singular;
import com.singular.sdk.SingularAdData;
import com.singular.sdk.SingularConfig;
import com.singular.sdk.SingularLinkParams;

import java.util.Map;

import org.json.JSONObject;

import storage.LocalStorage;

import strings.StringRes;

import app.constants.AdEvent;
import app.constants.AdFormat;
import app.constants.StringTable;

public class MySingular implements StatisticsHandler {
    private Context context = null;
    private boolean started = false;
    StatisticsConfig config = null;
    boolean sdkReady = false;
    /**
     * Stays -1 until doApplication sets it to 0 (start without waiting) or 15 (poll count). While
     * it is -1, init starts nothing.
     */
    int attributionWaitLimit = -1;
    boolean sdkActive = false;
    private String appKey = "YOUR_SINGULAR_API_KEY";
    private String appSecret = "YOUR_SINGULAR_API_SECRET";
    Handler mainHandler = new Handler(Looper.getMainLooper());
    int waitCount = 0;
    // Polls once a second until consent is given or the wait limit is reached, then starts Singular
    Runnable waitCheckTask = new Runnable() {
        @Override
        public void run() {

            // Counts runs, not seconds. With a limit of 15 and no consent, runs 1 to 14 repost and
            // the 15th falls through to initSdk, about 15 s after init posted the first run.
            waitCount++;
            if (SdkManager.isConsentGiven()) {
                // Once consent is given, Singular starts only on a channel containing
                // "google" or when ads are disabled. Otherwise polling stops and Singular is never
                // started.
                if (SdkManager.getSdkConfig().channel.toLowerCase().contains("google") || !SdkManager.isAdsEnabled()) {

                } else {
                    return;
                }
            } else {
                if (waitCount < attributionWaitLimit) {
                    mainHandler.postDelayed(waitCheckTask, 1000);
                    return;
                }
            }
            initSdk();
        }
    };
    Handler delayHandler;
    Runnable retryTask;
    int retryCount = 0;
    private void initSdk() {
        try {
            // handleAttribution stores 1 or -1 here, so only a state of 0 leads to registering the
            // attribution callback and the wait log below.
            int attributionStat = LocalStorage.getInt(StringRes.get(StringTable.attributionStateKey));

            SingularConfig config;
            if (SdkManager.getSdkConfig().channel.equals(StringRes.get(StringTable.oaidChannel))) {
                config = new SingularConfig(appKey, appSecret).withOAIDCollection();
            } else {
                config = new SingularConfig(appKey, appSecret);
                if (attributionStat == 0) {

                    config.withSingularDeviceAttribution(this::onAttributionReceived);
                    config.withSingularLink(new Intent(), MySingular::onDeeplink);
                    delayHandler = new Handler(Looper.getMainLooper());
                    // Logs the time spent waiting for attribution, every 5 s and at most four times
                    retryTask = new Runnable() {
                        @Override
                        public void run() {

                            // The logged seconds are 5 * retryCount + 10 taken before the
                            // increment, giving 10, 15, 20 and 25 over the four runs. After the
                            // fourth run, retryCount is 4 and nothing is reposted.
                            SdkManager.logEvent(StringRes.get(StringTable.attributionWaitLog).replace("{0}", (5 * retryCount + 10) + ""));
                            retryCount++;
                            if (retryCount < 4) {
                                delayHandler.postDelayed(retryTask, 5000);
                            }
                        }
                    };
                    delayHandler.postDelayed(retryTask, 10000);
                }
            }
            // Both flags are set before Singular.init, so a later init() call returns early and
            // revenue events start passing the sdkActive checks.
            sdkReady = true;
            sdkActive = true;
            Singular.init(context, config);
            // Records a completed start. On later launches, init sees this and calls initSdk
            // directly instead of polling for consent.
            LocalStorage.putInt(StringRes.get(StringTable.initDoneKey), 1);
        } catch (Exception e) {
            e.printStackTrace();
            SdkManager.logEvent(StringRes.get(StringTable.initFailedLog) + "-" + e.getMessage());
        }
    }

    private void onAttributionReceived(Map attributionInfo) {

        // Cancels the pending wait logs because attribution has arrived. delayHandler is non-null
        // here because this callback is only registered in the branch that creates it.
        delayHandler.removeCallbacksAndMessages(null);
        handleAttribution(attributionInfo);
    }

    private static void onDeeplink(SingularLinkParams params) {

        SdkManager.logEvent(StringRes.get(StringTable.deeplinkLog) + params.getDeeplink());
    }

    private void setUserId(Context context) {

        try {
            String userId = SdkManager.getAttributionUrl(context);
            Singular.setCustomUserId(userId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCustomEvent(String eventName, Map paramMap) {

        if (sdkActive && StringRes.get(StringTable.adRevenueEvent).equals(eventName) && paramMap != null && paramMap.containsKey(StringRes.get(StringTable.adInfoKey))) {
            try {
                Bundle bundle = (Bundle) paramMap.get(StringRes.get(StringTable.adInfoKey));
                Double revenueValue = bundle.getDouble(StringRes.get(StringTable.revenueKey));
                // Revenue under 50 is reported, for example 0.02. A value of 50 or more, such as
                // 75, is only logged through SdkManager.
                if (revenueValue < 50) {

                    Singular.adRevenue(new SingularAdData(StringRes.get(StringTable.adPlatform), StringRes.get(StringTable.revenueCurrency), revenueValue));
                } else {
                    SdkManager.logEvent("Singular\u4e0a\u62a5\u6536\u76ca\u8d85\u8fc750\u7f8e\u91d1-" + revenueValue);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (sdkActive && !StringRes.isEmpty(eventName) && eventName.equals(StringRes.get(StringTable.purchaseEvent)) && paramMap != null) {

            try {
                JSONObject data = (JSONObject) paramMap.get("data");
                // priceAmountMicros is in millionths of the currency unit, so 990000 becomes 0.99.
                // A missing key or a data value that is not a JSONObject throws, and the exception
                // is caught, so nothing is reported.
                Singular.customRevenue("IAP", data.getString("priceCurrencyCode"), data.getDouble("priceAmountMicros") / 1000000.0, data.get("purchaseObj"));
            } catch (Exception e) {
                try {
                    e.printStackTrace();
                } catch (Exception e1) {

                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * The ad, log, generic event and lifecycle hooks below are empty. This handler acts only
     * through doApplication, init, setConfig and onCustomEvent.
     */
    @Override
    public void onAdResult(AdFormat format, AdEvent event) {

    }

    @Override
    public void onLogEvent(String eventName) {

    }

    @Override
    public void onEvent(String eventName, Map paramMap) {

    }

    public void handleAttribution(Map info) {
        if (info != null && info.containsKey(StringRes.get(StringTable.attributionNetworkKey))) {
            String network = info.get(StringRes.get(StringTable.attributionNetworkKey)).toString();
            LocalStorage.putString("SingularAttNetwork", network);
            SdkManager.logEvent(StringRes.get(StringTable.attributionNetworkLog) + network);

            // Matching is case-insensitive. A network containing google, or equal to organic,
            // stores state 1, and any other network stores -1. A missing network entry also stores
            // 1, so every result stops later starts from registering the callback.
            if (network.toLowerCase().contains("google") || network.toLowerCase().equals("organic")) {
                LocalStorage.putInt(StringRes.get(StringTable.attributionStateKey), 1);
                SdkManager.logEvent(StringRes.get(StringTable.googleOrOrganicLog) + "-" + network);
            } else {
                LocalStorage.putInt(StringRes.get(StringTable.attributionStateKey), -1);
                SdkManager.logEvent(StringRes.get(StringTable.otherNetworkLog) + network);
            }
        } else {

            SdkManager.logEvent(StringRes.get(StringTable.noAttributionLog));
            LocalStorage.putInt(StringRes.get(StringTable.attributionStateKey), 1);
        }
    }

    @Override
    public void init(Context context) {
        this.context = context;

        // Returns early once sdkReady is set, either by an earlier call or by initSdk during
        // doApplication. The context is still updated first.
        if (sdkReady) {
            return;
        }
        sdkReady = true;

        if (attributionWaitLimit > -1) {
            setUserId(context);
            int initDone = LocalStorage.getInt(StringRes.get(StringTable.initDoneKey));
            // Polls only when a wait limit is set and no earlier start was recorded. A limit of 0
            // or a stored init-done flag starts Singular immediately.
            if (attributionWaitLimit != 0 && initDone != 1) {
                mainHandler.postDelayed(waitCheckTask, 1000);
            } else {
                initSdk();
            }
        }
    }

    @Override
    public void doDestroy() {

    }

    @Override
    public void doPause() {

    }

    @Override
    public void doResume() {

    }

    @Override
    public void doStart() {

    }

    @Override
    public void doStop() {

    }

    @Override
    public void doRestart() {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void doAttachBaseContext(Context context) {

    }

    @Override
    public void doOnConfigurationChanged(Configuration newConfig) {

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
    public void doApplication(Context context) {

        this.context = context;
        if (SdkManager.getSdkConfig().channel.equals(StringRes.get(StringTable.directInitChannel))) {
            attributionWaitLimit = 0;
        } else {
            attributionWaitLimit = 15;
        }
        // Starts at application creation only for the direct-init channel when GDPR is not
        // required. All other cases wait for init.
        if (!SdkManager.isGdprRequired && attributionWaitLimit == 0) {
            initSdk();
        }
    }

    @Override
    public void setConfig(StatisticsConfig statisticsConfig) {
        this.config = statisticsConfig;
        // initSdk passes appKey and appSecret to SingularConfig, so setConfig must run before it
        // for the stripped values to be used.
        appKey = SdkManager.stripKeyWrapper(appKey);
        appSecret = SdkManager.stripKeyWrapper(appSecret);
    }
}
