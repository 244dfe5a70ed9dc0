/*
 * Contract for a payment module driven by the SDK. It receives init with a listener, application
 * and lifecycle events, activity results and a PayConfig, and it offers product queries and
 * purchase requests by product id.
 */
package com.cytatix.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import androidx.annotation.Keep;

import plugin.AdInitListener;

import com.cytatix.configs.PayConfig;

@Keep
public interface IPay {

    void init(Context context, AdInitListener callback);
    void doApplication(Context context);

    void doAttachBaseContext(Context context);

    void queryAllProductDetail();

    void purchaseIntentReq(String productId);

    void doOnLowMemory();

    void doOnTerminate();

    void doOnTrimMemory();

    void doOnConfigurationChanged(Configuration newConfig);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void setConfig(PayConfig config);

}
