/*
 * Static facade in which every method forwards to SdkManager, covering local config, vibration,
 * purchases, analytics events, ad and widget display, lifecycle dispatch, screen mode and network
 * checks. It holds no state of its own, so ordering or readiness rules are whatever SdkManager
 * enforces. Several calls come in int, float and double overloads, so callers can pass whichever
 * numeric type they have. Where an overload accepts a double but SdkManager takes an int, the
 * value is narrowed with a cast.
 */
package app.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.Keep;

import plugin.AdCallback;
import plugin.AdInitListener;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

import sdk.core.SdkManager;

@Keep
public class GameSdk {

    public static String getClassName() {
        // Returns "app.sdk.GameSdk".
        return GameSdk.class.getCanonicalName();
    }

    public static void setLocalConfig(String config) {
        SdkManager.setLocalConfig(config);
    }

    public static String getLocalConfig() {
        return SdkManager.getConfigJsonString();
    }

    public static void setOrientationValue(String orientation) {
        SdkManager.setOrientation(orientation);
    }

    public static void vibrateShort() {
        SdkManager.vibrateShort();
    }

    public static void vibrateLong() {
        SdkManager.vibrateLong();
    }

    public static void vibrateToTime(int milliseconds) {
        SdkManager.vibrate(milliseconds);
    }

    /**
     * The product info string is handed to SdkManager.requestPurchase as is.
     */
    public static void purchaseIntentReq(String productInfo) {
        SdkManager.requestPurchase(productInfo);
    }

    public static void queryAllProductDetail() {
        SdkManager.queryAllProducts();
    }

    public static void showToast(String message) {
        SdkManager.showToast(message);
    }

    public static void isLog(Boolean bool) {
        SdkManager.hasConfigKey("yz_debug_log");
    }

    /**
     * The cast truncates toward zero, so 2.9 becomes 2 and -1.5 becomes -1, while values beyond
     * the int range clamp to Integer.MAX_VALUE or Integer.MIN_VALUE.
     */
    public static void eventWithNameAndIntValue(String eventName, double value) {
        SdkManager.reportEventWithValue(eventName, (int) value);
    }

    public static void eventWithNameAndIntValue(String eventName, int value) {
        SdkManager.reportEventWithValue(eventName, value);
    }

    public static void eventWithNameAndStringValue(String eventName, String value) {
        SdkManager.reportEventWithParam(eventName, value);
    }

    /**
     * Copies only the top-level keys into the map, so nested objects and arrays stay as JSONObject
     * or JSONArray values. If the JSON does not parse, the stack trace is printed and no event is
     * reported.
     */
    public static void eventWithNameAndJsonValue(String eventName, String json) {
        try {
            JSONObject values = new JSONObject(json);
            HashMap map = new HashMap();
            Iterator<String> keys = values.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, values.get(key));
            }
            SdkManager.reportCustomEvent(eventName, map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void eventWithName(String eventName) {
        SdkManager.reportEvent(eventName);
    }

    public static void eventLevel(int level, String state, String message) {
        SdkManager.reportLevelEventWithMessage(level, state, message);
    }

    public static void eventLevel(int level, String state) {
        SdkManager.reportLevelEvent(level, state);
    }

    /**
     * The level is truncated like the event value above, so 3.7 reports level 3.
     */
    public static void eventLevel(double level, String state) {
        SdkManager.reportLevelEvent((int) level, state);
    }

    /**
     * Passes the three strings on in the same order to SdkManager.onPurchaseResult.
     */
    public static void umaTrackEvent(String str, String str2, String str3) {
        SdkManager.onPurchaseResult(str, str2, str3);
    }

    public static void showRemoveAdWiget(String str) {
        SdkManager.showRemoveAdWidget(str);
    }

    public static void hideRemoveAdWiget() {
        SdkManager.hideRemoveAdWidget();
    }

    /**
     * Routes to SdkManager.handleSpecialEvent rather than to a method named for native icons.
     */
    public static void showNativeIcon(String str) {
        SdkManager.handleSpecialEvent(str);
    }

    public static void hideNativeIcon() {
        SdkManager.hideNativeIcon();
    }

    /**
     * Each of the three overloads passes its coordinate pair on unchanged to
     * SdkManager.showFloatIcon.
     */
    public static void showFloatIcon(int x, int y) {
        SdkManager.showFloatIcon(x, y);
    }

    public static void showFloatIcon(float x, float y) {
        SdkManager.showFloatIcon(x, y);
    }

    public static void showFloatIcon(double x, double y) {
        SdkManager.showFloatIcon(x, y);
    }

    public static void hideFloatIcon() {
        SdkManager.hideFloatIcon();
    }

    public static void showGameBoxBtn(String str) {
        SdkManager.showGameBoxButton(str);
    }

    public static void hideGameBoxBtn() {
        SdkManager.hideGameBoxButton();
    }

    public static void showMutualGame() {
        SdkManager.gotoSecondaryIntent();
    }

    /**
     * The context and both listeners are passed on as given.
     */
    public static void init(Context context, AdCallback adCallback, AdInitListener adInitListener) {
        SdkManager.initSdk(context, adCallback, adInitListener);
    }

    public static void doApplication(Context context) {
        SdkManager.doApplicationInit(context);
    }

    /**
     * Each of these lifecycle forwarders passes one stage to SdkManager and makes no ordering
     * checks of its own.
     */
    public static void doResume() {
        SdkManager.dispatchResume();
    }

    public static void doRestart() {
        SdkManager.dispatchRestart();
    }

    public static void doNewIntent(Intent intent) {
        SdkManager.dispatchNewIntent(intent);
    }

    /**
     * Request and result codes and the intent are forwarded unchanged.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent intent) {
        SdkManager.onActivityResult(requestCode, resultCode, intent);
    }

    public static void doStart() {
        SdkManager.dispatchStart();
    }

    public static void doStop() {
        SdkManager.dispatchStop();
    }

    public static void doPause() {
        SdkManager.dispatchPause();
    }

    public static void doDestroy() {
        SdkManager.dispatchDestroy();
    }

    public static void gameExit() {
        SdkManager.dispatchGameExit();
    }

    public static void hideNavbar(Activity activity) {
        SdkManager.hideSystemUi(activity);
    }

    public static void fullScreen(Activity activity) {
        SdkManager.enableFullScreenCutout(activity);
    }

    public static void setOrientation(String orientation) {
        SdkManager.setOrientationFromKey(orientation);
    }

    public static String getSystemInfo() {
        return SdkManager.getDeviceInfoJson();
    }

    public static void hideSplash() {
        SdkManager.hideSplashView();
    }

    public static void showInterstitial() {
        SdkManager.checkInterstitialShow();
    }

    public static void showSplash() {
        SdkManager.showSplashAd();
    }

    public static void showVideo(String str) {
        SdkManager.showVideoAd();
    }
    /**
     * The flag is passed through to the boolean overload of SdkManager.showVideoAd.
     */
    public static void showVideoV2(boolean requested) {
        SdkManager.showVideoAd(requested);
    }

    public static void showVideo() {
        SdkManager.showVideoAd();
    }

    public static void showFullScreenVideo() {
        SdkManager.showFullScreenVideo();
    }

    public static void showNativeMoreGame() {
        SdkManager.showNativeMoreGame();
    }

    public static void hideBanner(String message) {
        SdkManager.hideBanner(message);
    }

    public static void hideBanner(double d) {
        SdkManager.hideBanner("");
    }

    public static void showBanner(String adJson) {
        SdkManager.showBanner(adJson);
    }

    /**
     * Opens SdkManager's review dialog.
     */
    public static void jumpToHp() {
        SdkManager.showReviewDialog();
    }

    public static void showPrivacyAgreement() {
        SdkManager.showPrivacyAgreement();
    }

    public static void showRealNameAuthPanel(String str) {
    }

    public static void realNameAuthResult(String str) {
    }

    /**
     * Opens the device's wireless settings screen through SdkManager.
     */
    public static void setNetworkMethod() {
        SdkManager.openWirelessSettings();
    }

    /**
     * Returns SdkManager's connectivity result directly.
     */
    public static boolean isNetworkAvailable() {
        return SdkManager.isNetworkConnected();
    }

}
