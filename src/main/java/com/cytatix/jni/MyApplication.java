/*
 * Application entry point that relays process-level callbacks to SdkManager and tracks the
 * foreground activity for it. attachBaseContext, configuration, low-memory, trim and terminate
 * events are each forwarded after the framework's own handling. onCreate publishes the static
 * instance and installs lifecycle callbacks that keep SdkManager.currentActivity current. It runs
 * SDK application init only when the process name equals the package name, so other processes of
 * the app skip it.
 */
package com.cytatix.jni;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import sdk.core.SdkManager;

public class MyApplication extends Application {

    public static MyApplication instance = null;


    /**
     * Finds this process's name by matching the current pid against the running-process list. It
     * returns null when no entry matches, which onCreate treats as not the main process.
     */
    public static String getProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        SdkManager.attachBaseContext(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SdkManager.dispatchConfigChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // This is set before the try block, so instance is published even if callback registration
        // or SDK init throws.
        instance = this;
        try {
            // SdkManager.currentActivity holds the most recently created or resumed activity,
            // and is cleared when that activity is destroyed.
            this.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle bundle) {
                    SdkManager.currentActivity=activity;
                }
                @Override
                public void onActivityDestroyed(Activity activity) {
                    // The field is cleared only when the destroyed activity is still the current
                    // one, so destroying an older activity after a newer one resumed keeps the
                    // newer reference.
                    if (SdkManager.currentActivity == activity) SdkManager.currentActivity = null;
                }
                @Override
                public void onActivityPaused(Activity activity) {}
                @Override
                public void onActivityPostResumed(Activity activity) {}
                @Override
                public void onActivityResumed(Activity activity) {
                    SdkManager.currentActivity=activity;
                }
                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}
                @Override
                public void onActivityStarted(Activity activity) {}
                @Override
                public void onActivityStopped(Activity activity) {}
            });
            String processName=getProcessName(this);

            // Only the main process initialises the SDK
            if (!TextUtils.isEmpty(processName) && processName.equals(this.getPackageName())) {
                SdkManager.doApplicationInit(this);
            }

        } catch (Exception e) {
            // Any exception from registration or SDK init is printed and swallowed, so application
            // startup continues without SDK init.
            e.printStackTrace();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        SdkManager.dispatchLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        SdkManager.dispatchTerminate();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // The trim level is not passed on, so every level triggers the same dispatch.
        SdkManager.dispatchTrimMemory();
    }

}
