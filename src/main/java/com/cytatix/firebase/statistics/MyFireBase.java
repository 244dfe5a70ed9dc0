/*
 * A statistics handler that starts Firebase Analytics only once a stored integer flag allows it,
 * and forwards custom events to it after that. init reads the flag: 1 starts at once, while 0
 * waits 15 seconds on the main thread, reads it again and starts unless it has become -1.
 * startAnalytics writes 1, so later launches start immediately. doApplication starts early only
 * when the SDK reports GDPR is not required and the flag is already 1. Until analytics is
 * non-null, onCustomEvent drops events, and the lifecycle callbacks do nothing.
 */
package com.cytatix.firebase.statistics;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import plugin.StatisticsHandler;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.cytatix.configs.StatisticsConfig;

import java.util.Map;

import storage.LocalStorage;

import startup.AppStartup;

import sdk.core.SdkManager;

import strings.StringRes;

import app.constants.AdEvent;
import app.constants.AdFormat;
import app.constants.EmptyStrings;

public class MyFireBase implements StatisticsHandler {

    private Context context =null;

    StatisticsConfig config = null;

    public FirebaseAnalytics analytics = null;

    /**
     * Copy of the stored flag: 0 makes init wait and re-read, 1 starts analytics, and -1 after the
     * wait logs an event and skips the start.
     */
    int initState = 0;

    /**
     * Set only by startAnalytics; it stops init from starting twice, but doApplication does not
     * check it.
     */
    boolean initialized = false;

    @Override
    public void setConfig(StatisticsConfig config) {
        this.config = config;
    }

    @Override
    public void init(Context context) {

        this.context = context;
        // context is stored before the early return, so an already-initialised handler still keeps
        // the newest context.
        if(initialized){
            return;
        }

        initState = LocalStorage.getInt(StringRes.get(EmptyStrings.emptyStringUpperG2));
        // Any other stored value, such as -1, leaves analytics unstarted with no delayed retry.
        if(initState == 0){
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Re-read after the delay so a value written during the wait decides; only -1
                    // blocks the start, and a value still at 0 also starts analytics.
                    initState = LocalStorage.getInt(StringRes.get(EmptyStrings.emptyStringUpperG2));
                    if (initState == -1){
                        SdkManager.logEvent(StringRes.get(EmptyStrings.emptyStringUpperL2));
                    } else {
                        SdkManager.logEvent(StringRes.get(EmptyStrings.emptyStringUpperK2));
                        startAnalytics();
                    }
                }
                //15000 毫秒后执行该段代码
            }, 15000);
        }else if(initState == 1){
            startAnalytics();
        }
    }

    private void startAnalytics() {

        initialized = true;
        AppStartup.init(context);
        analytics = FirebaseAnalytics.getInstance(context);
        // Persisting 1 makes the next init or doApplication start without the 15-second wait.
        LocalStorage.putInt(StringRes.get(EmptyStrings.emptyStringUpperG2),1);
    }

    @Override
    public void doApplication(Context context) {
        this.context = context;

        initState = LocalStorage.getInt(StringRes.get(EmptyStrings.emptyStringUpperG2));
        // Both conditions are needed; when GDPR is required, the start is left to init.
        if(!SdkManager.isGdprRequired && initState == 1){
            SdkManager.logEvent(StringRes.get(EmptyStrings.emptyStringUpperJ2));
            startAnalytics();
        }
    }

    @Override
    public void doAttachBaseContext(Context context) {

    }

    @Override
    public void doResume() {

    }

    @Override
    public void doPause() {

    }

    @Override
    public void doStop() {

    }

    @Override
    public void doStart() {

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
    public void doOnConfigurationChanged(Configuration configuration) {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onLogEvent(String eventName) {

    }

    @Override
    public void onAdResult(AdFormat format, AdEvent event) {


    }

    @Override
    public void onCustomEvent(String eventName, Map parameters) {

        // Logging needs analytics started, an event name other than one reserved string, and a
        // parameter map holding a Bundle under a given key; a failed cast or logging error is
        // caught and printed.
        if(analytics!=null&&!StringRes.get(EmptyStrings.emptyStringLowerZ0).equals(eventName)&&parameters!=null&&parameters.containsKey(StringRes.get(EmptyStrings.emptyStringUpperS))){
            try{
                analytics.logEvent(eventName, (Bundle) parameters.get(StringRes.get(EmptyStrings.emptyStringUpperS)));
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onEvent(String eventName, Map parameters) {

    }
}
