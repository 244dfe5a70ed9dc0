/*
 * Contract for an ad plug-in. It is set up through init and initSdk, preloads through
 * launchPreloadAd, receives the application and activity life-cycle calls, and handles banner,
 * interstitial and video show requests.
 */
package plugin;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

/**
 * The ad plug-in that SdkManager creates from the config's ad_class_path and forwards the
 * life cycle, the banner JSON and the show requests to.
 */
public interface AdController {
    /**
     * init receives the AdCallback, which the implementation uses to report video results.
     */
    void init(Context context, AdCallback callback);

    void initSdk(Context context);

    void launchPreloadAd();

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

    void gameExit();

    /**
     * The banner is shown and hidden from a JSON string, and the interstitial and video requests
     * take no arguments.
     */
    void showBanner(String json);

    void hideBanner(String json);

    void showInterstitial();

    void showVideo();

    void gotoYSIntent();

    void gotoMiniGameIntent();
}
