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
        return GameSdk.class.getCanonicalName();
    }

    public static void setLocalConfig(String str) {
        SdkManager.onSplashStart(str);
    }

    public static String getLocalConfig() {
        return SdkManager.getConfigJsonString();
    }

    public static void setOrientationValue(String str) {
        SdkManager.setOrientation(str);
    }

    public static void vibrateShort() {
        SdkManager.showTipsShort();
    }

    public static void vibrateLong() {
        SdkManager.showTipsLong();
    }

    public static void vibrateToTime(int i) {
        SdkManager.showTipsWithDuration(i);
    }

    public static void purchaseIntentReq(String str) {
        SdkManager.requestPurchase(str);
    }

    public static void queryAllProductDetail() {
        SdkManager.queryAllProducts();
    }

    public static void showToast(String str) {
        SdkManager.showToast(str);
    }

    public static void isLog(Boolean bool) {
        SdkManager.hasConfigKey("yz_debug_log");
    }

    public static void eventWithNameAndIntValue(String str, double value) {
        SdkManager.reportEventWithValue(str, (int) value);
    }

    public static void eventWithNameAndIntValue(String str, int value) {
        SdkManager.reportEventWithValue(str, value);
    }

    public static void eventWithNameAndStringValue(String str, String str2) {
        SdkManager.reportEventWithParam(str, str2);
    }

    public static void eventWithNameAndJsonValue(String str, String str2) {
        try {
            JSONObject jSONObject = new JSONObject(str2);
            HashMap map = new HashMap();
            Iterator<String> keys = jSONObject.keys();
            while (keys.hasNext()) {
                String next = keys.next();
                map.put(next, jSONObject.get(next));
            }
            SdkManager.reportCustomEvent(str, map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void eventWithName(String str) {
        SdkManager.reportEvent(str);
    }

    public static void eventLevel(int level, String str, String str2) {
        SdkManager.reportLevelEventWithMessage(level, str, str2);
    }

    public static void eventLevel(int level, String str) {
        SdkManager.reportLevelEvent(level, str);
    }

    public static void eventLevel(double d, String str) {
        SdkManager.reportLevelEvent((int) d, str);
    }

    public static void umaTrackEvent(String str, String str2, String str3) {
        SdkManager.onPurchaseResult(str, str2, str3);
    }

    public static void showRemoveAdWiget(String str) {
        SdkManager.onRateMessage(str);
    }

    public static void hideRemoveAdWiget() {
        SdkManager.onLoginState();
    }

    public static void showNativeIcon(String str) {
        SdkManager.handleSpecialEvent(str);
    }

    public static void hideNativeIcon() {
        SdkManager.onAppPause();
    }

    public static void showFloatIcon(int x, int y) {
        SdkManager.onScrollChanged(x, y);
    }

    public static void showFloatIcon(float f, float f2) {
        SdkManager.onScrollChanged(f, f2);
    }

    public static void showFloatIcon(double d, double d2) {
        SdkManager.onSizeChanged(d, d2);
    }

    public static void hideFloatIcon() {
        SdkManager.onAppLaunch();
    }

    public static void showGameBoxBtn(String str) {
        SdkManager.onAccountChanged(str);
    }

    public static void hideGameBoxBtn() {
        SdkManager.onAppExit();
    }

    public static void showMutualGame() {
        SdkManager.gotoSecondaryIntent();
    }

    public static void init(Context context, AdCallback adCallback, AdInitListener adInitListener) {
        SdkManager.initSdk(context, adCallback, adInitListener);
    }

    public static void doApplication(Context context) {
        SdkManager.doApplicationInit(context);
    }

    public static void doResume() {
        SdkManager.dispatchResume();
    }

    public static void doRestart() {
        SdkManager.dispatchRestart();
    }

    public static void doNewIntent(Intent intent) {
        SdkManager.dispatchNewIntent(intent);
    }

    public static void onActivityResult(int i, int i2, Intent intent) {
        SdkManager.onActivityResult(i, i2, intent);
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

    public static void setOrientation(String str) {
        SdkManager.setOrientationFromKey(str);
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
    public static void showVideoV2(boolean z) {
        SdkManager.setRewardVideoEnabled(z);
    }

    public static void showVideo() {
        SdkManager.showVideoAd();
    }

    public static void showFullScreenVideo() {
        SdkManager.onAppBackground();
    }

    public static void showNativeMoreGame() {
        SdkManager.onAppForeground();
    }

    public static void hideBanner(String str) {
        SdkManager.hideBanner(str);
    }

    public static void hideBanner(double d) {
        SdkManager.hideBanner("");
    }

    public static void showBanner(String str) {
        SdkManager.showBanner(str);
    }

    public static void jumpToHp() {
        SdkManager.showReviewDialog();
    }

    public static void showPrivacyAgreement() {
        SdkManager.addBannerView();
    }

    public static void showRealNameAuthPanel(String str) {
    }

    public static void realNameAuthResult(String str) {
    }

    public static void setNetworkMethod() {
        SdkManager.openWirelessSettings();
    }

    public static boolean isNetworkAvailable() {
        return SdkManager.isNetworkConnected();
    }

}
