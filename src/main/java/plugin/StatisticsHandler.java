/*
 * Contract for a statistics plug-in. setConfig gives it its settings and init starts it. It also
 * receives the life-cycle calls and the named events, custom events and ad results.
 */
package plugin;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.cytatix.configs.StatisticsConfig;

import java.util.Map;

import app.constants.AdEvent;
import app.constants.AdFormat;

/**
 * A statistics plug-in that SdkManager creates from the config and forwards events and the life
 * cycle to.
 */
public interface StatisticsHandler {
    /**
     * setConfig receives the StatisticsConfig, which init can then rely on.
     */
    void setConfig(StatisticsConfig config);

    void init(Context context);

    void doApplication(Context context);

    void doAttachBaseContext(Context context);

    void onNewIntent(Intent intent);

    void doOnConfigurationChanged(Configuration newConfig);

    void doOnLowMemory();

    void doOnTerminate();

    void doOnTrimMemory();

    void doPause();

    void doRestart();

    void doResume();

    void doStart();

    void doStop();

    void doDestroy();

    /**
     * params is a raw Map, so its keys and values are unchecked Objects.
     */
    void onEvent(String eventName, Map params);

    void onLogEvent(String eventName);

    void onCustomEvent(String eventName, Map params);

    /**
     * Ad results arrive as an AdFormat and AdEvent pair, not as a string name.
     */
    void onAdResult(AdFormat format, AdEvent event);
}
