/*
 * Connects AppLovin MAX mediation to the AnyThink ad SDK for interstitial, rewarded, banner and
 * native ads. Each load call parses the MAX placement string into a PlacementParams holding the
 * placement id, an eCPM floor, a level and a range. It then takes the AnyThink object for that id
 * from the shared ApplovinAd.adsByPlacement map, creating and storing one when absent, so later
 * adapter instances reuse it. If that object already holds a ready ad younger than
 * ApplovinAd.adCacheDuration, the adapter answers from it when checkEcpm passes; otherwise it
 * attaches a listener and requests a load, and the listener applies the same eCPM gate before
 * reporting to MAX. The show methods act on the instance fields set by a load, so a show only
 * works on the adapter instance that did the load.
 */
package com.cytatix.ad.applovin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.anythink.banner.api.ATBannerListener;
import com.anythink.banner.api.ATBannerView;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.interstitial.api.ATInterstitialListener;
import com.anythink.nativead.api.ATNative;
import com.anythink.nativead.api.ATNativeNetworkListener;
import com.anythink.nativead.api.NativeAd;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.adapter.MaxAdViewAdapter;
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
import com.cytatix.configs.EncodedStrings;
import sdk.core.SdkManager;
import util.DimenUtils;
import com.cytatix.util.StringCodec;

import java.util.HashMap;
import java.util.Map;

@Keep
public class CustomAdapterTopon extends MediationAdapterBase

        implements MaxInterstitialAdapter, MaxRewardedAdapter, MaxAdViewAdapter, MaxNativeAdAdapter {
    /**
     * Set by loadInterstitialAd and read by showInterstitialAd and InterstitialListener, so a load
     * must run on this instance before a show can succeed.
     */
    ATInterstitial mInterstitialAd;
    /**
     * Set by loadRewardedAd and read by showRewardedAd and RewardedListener; the same
     * load-before-show order applies.
     */
    ATRewardVideoAd mRewardVideoAd;
    /**
     * Set by loadAdViewAd. BannerListener reads this field at callback time instead of keeping its
     * own reference to the view.
     */
    ATBannerView mBannerView;
    ATNative mAtNative;

    /**
     * Local-extra size maps, filled once per process inside the guarded block of initialize. They
     * are static so every adapter instance sees the values written by the first one. Both stay
     * empty if the AnyThink app id is not configured.
     */
    private static Map<String, Object> toponNativeBannerLocalMap = new HashMap<>();
    private static Map<String, Object> toponNativeInterLocalMap = new HashMap<>();

    private NativeAd mNativeAd;
    /**
     * Entry type for ApplovinAd.cachedNativeAds, keyed by placement id; loadNativeAd checks
     * loadTime against ApplovinAd.adCacheDuration before handing out nativeAd.
     */
    private class CachedNativeAd {
        private long loadTime;
        MaxNativeAd nativeAd;
    }

    // 广告位解析结果
    private class PlacementParams {
        /**
         * placementId is the id passed to AnyThink. key is the full MAX placement string plus "-"
         * plus the parsed eCPM.
         */
        public String placementId;
        public String key;
        /**
         * eCPM floor taken from the placement string suffix or the custom parameters; it stays 0.0
         * when neither gives one.
         */
        public double ecpm = 0.0;
        /**
         * Multiplier applied to the floor. With the default 0.95, an ad is accepted once its eCPM
         * reaches 95% of ecpm.
         */
        public double ecpmRange = 0.95;
        /**
         * Any value above 0 makes checkEcpm accept every ad whatever its eCPM.
         */
        public int level = 0;

        @Override
        @NonNull
        public String toString() {
            return "#placementId=" + placementId + " #ecpm=" + ecpm + " #key=" + key + " #level=" + level + " #ecpmRange=" + ecpmRange;
        }
    }

    public CustomAdapterTopon(AppLovinSdk sdk) {
        super(sdk);
    }

    /**
     * 获取广告缓存时间，判断是否返回缓存
     *
     * @param loadTime 广告缓存时间
     * @param adCacheDuration 缓存的有效时间
     * @return ture 使用缓存
     */
    private boolean checkCacheAdValidTime(long loadTime, long adCacheDuration) {
        // Both values are in milliseconds. Example: an ad loaded 20000 ms ago with a 30000 ms
        // duration is still valid, but one loaded 30000 ms ago is not, because the test is strict.
        // A loadTime of 0 makes the age equal to the current epoch time, so the cache counts as
        // expired.
        return System.currentTimeMillis() - loadTime < adCacheDuration;
    }

    // 判断是否使用缓存逻辑
    private boolean checkEcpm(double toponEcpm, PlacementParams params) {
        // 如果设置缓存等级，则优先使用缓存，否则判断 ecpm 范围
        if (params.level > 0) {
            // The level check comes first, so a positive level skips the floor comparison
            // entirely.
            return true;
        }
        // Example: floor 2.0 and range 0.95 give a threshold of 1.9, so an ad eCPM of 1.95 is
        // accepted and 1.85 is rejected. A floor of 0.0 accepts any non-negative eCPM.
        return toponEcpm >= params.ecpm * params.ecpmRange;
    }

    // 从 topon 接收错误码转换成 MaxAdapterError
    private static MaxAdapterError toMaxError(AdError adError) {
        return new MaxAdapterError(MaxAdapterError.TIMEOUT, MaxAdapterError.TIMEOUT.getErrorCode(), adError.toString());
    }

    // ecpm 自定义错误码
    private MaxAdapterError getEcpmMaxErro() {
        // Returned on every eCPM rejection. loadAdViewAd also returns it while a banner request is
        // still in flight.
        return MaxAdapterError.UNSPECIFIED;
    }

    // 广告load 状态自定义错误码
    private MaxAdapterError getInvalidLoadMaxErro() {
        // Reported by the interstitial, rewarded and native loads when the AnyThink object is
        // already loading, so the new request fails at once instead of starting a second load.
        return MaxAdapterError.INVALID_LOAD_STATE;
    }

    // 广告填充自定义错误码
    private MaxAdapterError getLoadFailMaxErro() {
        // This is used when no ad object could be created for the placement, or a ready native ad
        // has no cache entry to hand over.
        return MaxAdapterError.NO_FILL;
    }

    /**
     * The compareAndSet on the shared ApplovinAd.sdkInitFlag lets only the first call in the
     * process do the setup. Every call, including repeated ones, still reports DOES_NOT_APPLY so
     * MAX carries on.
     */
    @Override
    public void initialize(MaxAdapterInitializationParameters parameters, Activity activity, OnCompletionListener onCompletionListener) {
        if (ApplovinAd.sdkInitFlag.compareAndSet(false, true)) {
            Context context = activity != null ? activity.getApplicationContext() : getApplicationContext();
            SdkManager.logEvent(StringCodec.decode(EncodedStrings.LOG_INIT));
            // 非主进程使用独立的 WebView 数据目录
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                String processName = Application.getProcessName();
                if (!context.getPackageName().equals(processName)) {
                    WebView.setDataDirectorySuffix(processName);
                }
            }
            // The AnyThink SDK is initialised, and the size maps filled, only when the app id key
            // exists in the config. Without that key nothing is set up, yet the loads still run.
            if (SdkManager.hasConfigKey(StringCodec.decode(EncodedStrings.KEY_TOPON_APP_ID))) {
                ATSDK.init(getApplicationContext(), SdkManager.getStringConfig(StringCodec.decode(EncodedStrings.KEY_TOPON_APP_ID)),
                        SdkManager.getStringConfig(StringCodec.decode(EncodedStrings.KEY_TOPON_APP_KEY)));
                //设置插屏广告的自渲染尺寸
                if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    toponNativeInterLocalMap.put("key_width", DimenUtils.dpToPx(context, 315f));//The width of the ad in dp
                    toponNativeInterLocalMap.put("key_height", DimenUtils.dpToPx(context, 288f));//The height of the ad in dp
                } else {
                    toponNativeInterLocalMap.put("key_width", DimenUtils.dpToPx(context, 340f));//The width of the ad in dp
                    toponNativeInterLocalMap.put("key_height", DimenUtils.dpToPx(context, 140f));//The height of the ad in dp
                }
                //设置Banner广告的自渲染尺寸
                toponNativeBannerLocalMap.put("key_width", DimenUtils.dpToPx(context, 360f));//The width of the ad in dp
                toponNativeBannerLocalMap.put("key_height", DimenUtils.dpToPx(context, 75f));//The height of the ad in dp
            }
        }
        // Completion is reported right away, without waiting for the AnyThink SDK to finish its
        // own startup.
        onCompletionListener.onCompletion(InitializationStatus.DOES_NOT_APPLY, null);
    }

    @Override
    public String getSdkVersion() {
        return ATSDK.getSDKVersionName();
    }

    @Override
    public String getAdapterVersion() {
        return "1.0.0";
    }

    /**
     * Nothing is released here. The AnyThink objects remain in ApplovinAd.adsByPlacement so later
     * adapter instances can reuse them.
     */
    @Override
    public void onDestroy() {

    }

    /**
     * 解析第三方的广告key 信息
     *
     * @param parameters 参数
     * @return 广告 id 相关参数对象
     */
    public PlacementParams initToponCustomParameter(MaxAdapterResponseParameters parameters) {
        // A placement string containing "-" carries its floor in the last part. For "12345-1.5"
        // this gives placementId "12345", ecpm 1.5 and key "12345-1.5-1.5". For "a-b-2.0" it gives
        // placementId "a" and ecpm 2.0.
        String placementId = parameters.getThirdPartyAdPlacementId();
        Bundle customParameters = parameters.getCustomParameters();
        PlacementParams placementParams = new PlacementParams();
        try {
            // A null placement string throws here. The catch below then returns an object with
            // every field at its default, including a null placementId.
            if (placementId.contains("-")) {
                String[] idParts = placementId.split("-");
                placementParams.placementId = idParts[0];
                // A suffix that is not a number throws NumberFormatException after placementId is
                // already set. The object is returned with ecpm 0.0 and a null key.
                placementParams.ecpm = Double.parseDouble(idParts[idParts.length - 1]);
            } else {
                placementParams.placementId = placementId;
                // Bundle.getDouble returns 0.0 when the key is missing, so the floor becomes 0 and
                // any ad passes the gate.
                placementParams.ecpm = customParameters.getDouble(StringCodec.decode(EncodedStrings.KEY_ECPM));
            }
            // level and ecpmRange keep their defaults of 0 and 0.95 unless the custom parameters
            // supply them.
            if (customParameters.containsKey(StringCodec.decode(EncodedStrings.KEY_LEVEL))) {
                placementParams.level = customParameters.getInt(StringCodec.decode(EncodedStrings.KEY_LEVEL));
            }
            if (customParameters.containsKey(StringCodec.decode(EncodedStrings.KEY_ECPM_RANGE))) {
                placementParams.ecpmRange = customParameters.getDouble(StringCodec.decode(EncodedStrings.KEY_ECPM_RANGE));
            }
            placementParams.key = placementId + "-" + placementParams.ecpm;
        } catch (Exception e) {
            // Parse failures are swallowed, so callers always get a non-null PlacementParams and
            // must handle whatever fields stayed unset.
            e.printStackTrace();
        }
        return placementParams;
    }


    // BannerAd
    private class BannerListener implements ATBannerListener {
        /**
         * Each banner request gets a new listener bound to that request's MAX listener and parsed
         * params, so results go back to the request that started the load.
         */
        final MaxAdViewAdapterListener listener;
        private final PlacementParams params;

        BannerListener(MaxAdViewAdapterListener maxAdViewAdapterListener, PlacementParams placementParams) {
            this.listener = maxAdViewAdapterListener;
            this.params = placementParams;
        }

        /**
         * Auto-refreshes are only logged; MAX is told nothing about them.
         */
        @Override
        public void onBannerAutoRefreshed(ATAdInfo atAdInfo) {
            SdkManager.logEvent(StringCodec.decode(EncodedStrings.LOG_BANNER_AUTO_REFRESHED));
        }

        @Override
        public void onBannerAutoRefreshFail(AdError adError) {
            SdkManager.logEvent(StringCodec.decode(EncodedStrings.LOG_BANNER_AUTO_REFRESH_FAILED));
        }

        // 广告数据加载
        @Override
        public void onBannerLoaded() {
            // Reads the outer mBannerView, so the status checked is that of whatever view the
            // adapter holds when the callback fires.
            SdkManager.logEvent(StringCodec.decode(EncodedStrings.LOG_BANNER_LOADED) + mBannerView.checkAdStatus().isReady());
            // Recorded on every load completion, even one the eCPM gate rejects next. loadAdViewAd
            // later uses it as the cache age.
            ApplovinAd.lastBannerTime = System.currentTimeMillis();
            if (mBannerView.checkAdStatus().isReady()) {
                // A ready banner first clears the hand-out flag, and then sets it again once MAX
                // receives the view. The flag therefore stays false only when a ready banner was
                // rejected, which leaves it for a later cache hit.
                ApplovinAd.isBannerHandedOut = false;
            }
            // Example: floor 1.0 with range 0.95 accepts a loaded banner whose top eCPM is 0.96
            // and rejects one at 0.90.
            if (mBannerView.checkAdStatus().isReady() && checkEcpm(mBannerView.checkAdStatus().getATTopAdInfo().getEcpm(), params)) {
                SdkManager.logEvent(StringCodec.decode(EncodedStrings.LOG_ECPM_ACCEPTED) + params.ecpm + StringCodec.decode(EncodedStrings.LOG_LOADED_SUFFIX));
                listener.onAdViewAdLoaded(mBannerView);
                ApplovinAd.isBannerHandedOut = true;

            } else {
                SdkManager.logEvent(StringCodec.decode(EncodedStrings.LOG_BANNER_ECPM_TOO_LOW) + params.ecpm + StringCodec.decode(EncodedStrings.LOG_ECPM_TOO_LOW_SUFFIX));
                listener.onAdViewAdLoadFailed(getEcpmMaxErro());
            }
        }

        // 广告加载失败
        @Override
        public void onBannerFailed(AdError adError) {
            SdkManager.logEvent(StringCodec.decode(EncodedStrings.LOG_BANNER_FAILED) + adError.getFullErrorInfo());
            // AnyThink failures are passed on with code 204 and mediated network code -1, with
            // AnyThink's full error text as the message.
            MaxAdapterError topError = new MaxAdapterError(204, "Ad Load Failed", -1, adError.getFullErrorInfo());
            listener.onAdViewAdLoadFailed(topError);
        }

        @Override
        public void onBannerClicked(ATAdInfo atAdInfo) {
            SdkManager.logEvent(StringCodec.decode(EncodedStrings.LOG_BANNER_CLICKED));
            listener.onAdViewAdClicked();
        }

        @Override
        public void onBannerShow(ATAdInfo atAdInfo) {
            SdkManager.logEvent(StringCodec.decode(EncodedStrings.LOG_BANNER_SHOWN));
            listener.onAdViewAdDisplayed();
        }

        @Override
        public void onBannerClose(ATAdInfo atAdInfo) {
            SdkManager.logEvent(StringCodec.decode(EncodedStrings.LOG_BANNER_CLOSED));
            // The view is detached from its parent so that the shared instance in adsByPlacement
            // can be attached somewhere else when it is reused.
            if (mBannerView != null) {
                if (mBannerView.getParent() != null) {
                    ((ViewGroup) mBannerView.getParent()).removeView(mBannerView);
                }
            }

            listener.onAdViewAdCollapsed();
        }
    }

    @Override
    public void loadAdViewAd(MaxAdapterResponseParameters parameters, MaxAdFormat adFormat, Activity activity, final MaxAdViewAdapterListener listener) {
        SdkManager.logEvent(StringCodec.decode(EncodedStrings.LOG_BANNER_LOAD));
        // A placement id must belong to only one ad format. The map is shared by all formats, and
        // the cast below would fail on an object stored by a different format.
        PlacementParams placementParams = initToponCustomParameter(parameters);
        String placementId = placementParams.placementId;
        mBannerView = ApplovinAd.adsByPlacement.containsKey(placementId)
                ? (ATBannerView) ApplovinAd.adsByPlacement.get(placementId) : null;
        if (mBannerView == null) {
            mBannerView = new ATBannerView(activity);
            mBannerView.setPlacementId(placementId);
            ApplovinAd.adsByPlacement.put(placementId, mBannerView);
        }

        if (mBannerView != null) {
            // The cached path is taken only for a ready banner not yet given to MAX.
            // isBannerHandedOut is one static flag shared by every banner placement.
            if (mBannerView.checkAdStatus().isReady() && !ApplovinAd.isBannerHandedOut) {
                double ecpm = placementParams.ecpm;
                // Example: with lastBannerTime 10000 ms ago and adCacheDuration 30000 ms, the
                // ready banner is reused if its eCPM passes; at 40000 ms a new load is requested.
                if (checkCacheAdValidTime(ApplovinAd.lastBannerTime, ApplovinAd.adCacheDuration)) {
                    if (checkEcpm(mBannerView.checkAdStatus().getATTopAdInfo().getEcpm(), placementParams)) {
                        SdkManager.logEvent(StringCodec.decode(EncodedStrings.LOG_BANNER_CACHE_HIT) + ecpm + StringCodec.decode(EncodedStrings.LOG_CACHE_HIT_SUFFIX));
                        mBannerView.timeUpRefreshView();
                        listener.onAdViewAdLoaded(mBannerView);
                        // Marking the view as handed out stops the next request from getting the
                        // same banner again while it is on screen.
                        ApplovinAd.isBannerHandedOut = true;
                    } else {
                        SdkManager.logEvent(StringCodec.decode(EncodedStrings.LOG_BANNER_ECPM_REJECTED) + ecpm + StringCodec.decode(EncodedStrings.LOG_ECPM_REJECTED_SUFFIX));

                        listener.onAdViewAdLoadFailed(getEcpmMaxErro());
                    }
                } else {
                    SdkManager.logEvent(StringCodec.decode(EncodedStrings.LOG_BANNER_REQUEST));
                    // A fresh listener carries this request's params, so the eCPM check in
                    // onBannerLoaded uses the current floor.
                    mBannerView.setBannerAdListener(new BannerListener(listener, placementParams));
                    mBannerView.loadAd();
                    SdkManager.logEvent(StringCodec.decode(EncodedStrings.LOG_BANNER_REQUEST));
                }
            } else {
                // While a request is in flight, the new MAX request fails at once instead of
                // queuing behind it.
                if (mBannerView.checkAdStatus().isLoading()) {
                    SdkManager.logEvent(StringCodec.decode(EncodedStrings.LOG_BANNER_LOADING));
                    listener.onAdViewAdLoadFailed(getEcpmMaxErro());
                } else {
                    mBannerView.setBannerAdListener(new BannerListener(listener, placementParams));
                    mBannerView.loadAd();
                    SdkManager.logEvent(StringCodec.decode(EncodedStrings.LOG_BANNER_REQUEST));
                }
            }

        } else {
            SdkManager.logEvent(StringCodec.decode(EncodedStrings.LOG_BANNER_UNAVAILABLE));
            listener.onAdViewAdLoadFailed(getLoadFailMaxErro());
        }
    }

    // InterstitialAd
    private class InterstitialListener implements ATInterstitialListener {
        private final MaxInterstitialAdapterListener listener;
        private final PlacementParams params;


        private InterstitialListener(MaxInterstitialAdapterListener maxInterstitialAdapterListener, PlacementParams placementParams) {
            this.listener = maxInterstitialAdapterListener;
            this.params = placementParams;
        }

        @Override
        public void onInterstitialAdLoaded() {
            // The listener judges readiness and eCPM from the adapter's mInterstitialAd field, not
            // from an object passed into the callback.
            SdkManager.logEvent(StringCodec.decode(EncodedStrings.LOG_INTERSTITIAL_LOADED));
            // Stamped before the eCPM gate, so a rejected load still restarts the cache age that
            // loadInterstitialAd checks.
            ApplovinAd.lastInterstitialTime = System.currentTimeMillis();
            boolean result = mInterstitialAd.checkAdStatus().isReady() && checkEcpm(mInterstitialAd.checkAdStatus().getATTopAdInfo().getEcpm(), params);
            if (result) {
                listener.onInterstitialAdLoaded();
            } else {
                SdkManager.logEvent(StringCodec.decode(EncodedStrings.LOG_INTERSTITIAL_ECPM_TOO_LOW) + params.ecpm + StringCodec.decode(EncodedStrings.LOG_ECPM_TOO_LOW_SUFFIX));
                listener.onInterstitialAdLoadFailed(getEcpmMaxErro());
            }
        }

        @Override
        public void onInterstitialAdVideoStart(ATAdInfo atAdInfo) {

        }

        @Override
        public void onInterstitialAdVideoEnd(ATAdInfo atAdInfo) {

        }

        @Override
        public void onInterstitialAdVideoError(AdError adError) {

        }

        @Override
        public void onInterstitialAdClicked(ATAdInfo atAdInfo) {
            SdkManager.logEvent(StringCodec.decode(EncodedStrings.LOG_INTERSTITIAL_CLICKED));
            listener.onInterstitialAdClicked();
        }

        @Override
        public void onInterstitialAdClose(ATAdInfo atAdInfo) {
            // AnyThink's close event is reported to MAX as the ad being hidden.
            listener.onInterstitialAdHidden();
        }

        @Override
        public void onInterstitialAdLoadFail(AdError adError) {
            // Same mapping as for banners: code 204, mediated code -1, and AnyThink's full error
            // text.
            MaxAdapterError topError = new MaxAdapterError(204, StringCodec.decode(EncodedStrings.ERROR_LOAD_FAILED), -1, adError.getFullErrorInfo());
            listener.onInterstitialAdLoadFailed(topError);
            SdkManager.logEvent(StringCodec.decode(EncodedStrings.LOG_INTERSTITIAL_LOAD_FAILED) + adError.getFullErrorInfo());

        }

        @Override
        public void onInterstitialAdShow(ATAdInfo atAdInfo) {
            SdkManager.logEvent(StringCodec.decode(EncodedStrings.LOG_INTERSTITIAL_SHOWN));
            listener.onInterstitialAdDisplayed();
        }
    }

    // InterstitialAd
    @Override
    public void loadInterstitialAd(MaxAdapterResponseParameters parameters, Activity activity, final MaxInterstitialAdapterListener listener) {
        SdkManager.logEvent(StringCodec.decode(EncodedStrings.LOG_INTERSTITIAL_LOAD));

        PlacementParams placementParams = initToponCustomParameter(parameters);
        String placementId = placementParams.placementId;
        // Shared map lookup: a ready ad loaded by another adapter instance for the same placement
        // id can serve this request.
        mInterstitialAd = ApplovinAd.adsByPlacement.containsKey(placementId)
                ? (ATInterstitial) ApplovinAd.adsByPlacement.get(placementId) : null;

        // No object is created for a null or empty id, so such a request reaches the unavailable
        // branch at the end.
        if (mInterstitialAd == null && placementId != null && !placementId.isEmpty()) {
            mInterstitialAd = new ATInterstitial(activity, placementId);
            ApplovinAd.adsByPlacement.put(placementId, mInterstitialAd);
        }
        if (mInterstitialAd != null) {
            // Interstitials have no hand-out flag, so one ready ad can be reported as loaded to
            // several MAX requests while its cache time holds.
            if (mInterstitialAd.isAdReady()) {
                double ecpm = placementParams.ecpm;
                // When the cache has expired, a new load is requested even though an ad is already
                // ready.
                if (checkCacheAdValidTime(ApplovinAd.lastInterstitialTime, ApplovinAd.adCacheDuration)) {
                    if (checkEcpm(mInterstitialAd.checkAdStatus().getATTopAdInfo().getEcpm(), placementParams)) {
                        SdkManager.logEvent(StringCodec.decode(EncodedStrings.LOG_INTERSTITIAL_CACHE_HIT) + ecpm + StringCodec.decode(EncodedStrings.LOG_CACHE_HIT_SUFFIX));
                        listener.onInterstitialAdLoaded();
                    } else {
                        SdkManager.logEvent(StringCodec.decode(EncodedStrings.LOG_INTERSTITIAL_ECPM_REJECTED) + ecpm + StringCodec.decode(EncodedStrings.LOG_ECPM_REJECTED_SUFFIX));
                        listener.onInterstitialAdLoadFailed(getEcpmMaxErro());
                    }
                } else {
                    SdkManager.logEvent(StringCodec.decode(EncodedStrings.LOG_INTERSTITIAL_CACHE_EXPIRED));
                    mInterstitialAd.setAdListener(new InterstitialListener(listener, placementParams));
                    mInterstitialAd.load();
                    SdkManager.logEvent(StringCodec.decode(EncodedStrings.LOG_INTERSTITIAL_REQUEST));
                }
            } else {
                if (mInterstitialAd.checkAdStatus().isLoading()) {
                    SdkManager.logEvent(StringCodec.decode(EncodedStrings.LOG_INTERSTITIAL_LOADING));
                    listener.onInterstitialAdLoadFailed(getInvalidLoadMaxErro());
                } else {
                    mInterstitialAd.setAdListener(new InterstitialListener(listener, placementParams));
                    mInterstitialAd.load();
                    SdkManager.logEvent(StringCodec.decode(EncodedStrings.LOG_INTERSTITIAL_REQUEST));
                }

            }
        } else {
            SdkManager.logEvent(StringCodec.decode(EncodedStrings.LOG_INTERSTITIAL_UNAVAILABLE));
            // Failure for a missing ad object, using code 204 and mediated code -1.
            MaxAdapterError maxLoadFailedError = new MaxAdapterError(204,
                    StringCodec.decode(EncodedStrings.ERROR_LOAD_FAILED), -1, StringCodec.decode(EncodedStrings.ERROR_LOAD_FAILED_DETAIL));
            listener.onInterstitialAdLoadFailed(maxLoadFailedError);
        }
    }

    @Override
    public void showInterstitialAd(MaxAdapterResponseParameters parameters, Activity activity, MaxInterstitialAdapterListener listener) {
        SdkManager.logEvent(StringCodec.decode(EncodedStrings.LOG_INTERSTITIAL_SHOW));
        // Parsed only to build the listener; at show time the listener passes display, click and
        // close events to this call's MAX listener.
        PlacementParams placementParams = initToponCustomParameter(parameters);
        if (mInterstitialAd != null && mInterstitialAd.isAdReady()) {
            // The listener is replaced before show so that display events go to the MAX listener
            // given to show, not the one from load.
            mInterstitialAd.setAdListener(new InterstitialListener(listener, placementParams));
            mInterstitialAd.show(activity);

        } else {
            SdkManager.logEvent(StringCodec.decode(EncodedStrings.LOG_INTERSTITIAL_NOT_READY));
            // Error code -4205 with mediated code 0 is reported when there is nothing ready to
            // show.
            MaxAdapterError displayFailedError = new MaxAdapterError(-4205,
                    StringCodec.decode(EncodedStrings.ERROR_DISPLAY_FAILED), 0, StringCodec.decode(EncodedStrings.ERROR_DISPLAY_FAILED_DETAIL));
            listener.onInterstitialAdDisplayFailed(displayFailedError);
        }
    }

    // Rewarded video ads
    private class RewardedListener implements ATRewardVideoListener {
        private final MaxRewardedAdapterListener listener;
        private final PlacementParams params;


        @Override
        public void onRewardedVideoAdLoaded() {
            SdkManager.logEvent(StringCodec.decode(EncodedStrings.LOG_REWARDED_LOADED));
            // As with interstitials, the timestamp is set before the eCPM gate, so rejected loads
            // also reset the cache age.
            ApplovinAd.lastRewardTime = System.currentTimeMillis();
            if (mRewardVideoAd.checkAdStatus().isReady() && checkEcpm(mRewardVideoAd.checkAdStatus().getATTopAdInfo().getEcpm(), params)) {
                listener.onRewardedAdLoaded();
            } else {
                SdkManager.logEvent(StringCodec.decode(EncodedStrings.LOG_REWARDED_ECPM_TOO_LOW) + params.ecpm + StringCodec.decode(EncodedStrings.LOG_ECPM_TOO_LOW_SUFFIX));
                listener.onRewardedAdLoadFailed(getEcpmMaxErro());
            }
        }

        @Override
        public void onRewardedVideoAdFailed(AdError adError) {
            SdkManager.logEvent(StringCodec.decode(EncodedStrings.LOG_REWARDED_FAILED) + adError.getFullErrorInfo());
            MaxAdapterError topError = new MaxAdapterError(204, StringCodec.decode(EncodedStrings.ERROR_LOAD_FAILED), -1, adError.getFullErrorInfo());
            listener.onRewardedAdLoadFailed(topError);
        }

        @Override
        public void onRewardedVideoAdPlayStart(ATAdInfo adInfo) {
            // AnyThink reports one play start, which becomes two MAX events: displayed, then video
            // started.
            listener.onRewardedAdDisplayed();
            listener.onRewardedAdVideoStarted();
        }

        @Override
        public void onRewardedVideoAdPlayEnd(ATAdInfo adInfo) {
            listener.onRewardedAdVideoCompleted();
        }

        @Override
        public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo adInfo) {
            SdkManager.logEvent(StringCodec.decode(EncodedStrings.LOG_REWARDED_PLAY_FAILED) + adError.getFullErrorInfo());
            // A playback failure is reported to MAX as a display failure with code -4205.
            MaxAdapterError topError = new MaxAdapterError(-4205, StringCodec.decode(EncodedStrings.ERROR_LOAD_FAILED), -1, adError.getFullErrorInfo());
            listener.onRewardedAdDisplayFailed(topError);
        }

        @Override
        public void onRewardedVideoAdClosed(ATAdInfo adInfo) {
            listener.onRewardedAdHidden();
        }

        @Override
        public void onRewardedVideoAdPlayClicked(ATAdInfo adInfo) {
            SdkManager.logEvent(StringCodec.decode(EncodedStrings.LOG_REWARDED_CLICKED));
            listener.onRewardedAdClicked();
        }

        /**
         * The reward comes from the base class's getReward, not from adInfo, so any reward data in
         * AnyThink's callback is ignored.
         */
        @Override
        public void onReward(ATAdInfo adInfo) {
            SdkManager.logEvent(StringCodec.decode(EncodedStrings.LOG_REWARDED_REWARD));
            final MaxReward reward = getReward();
            listener.onUserRewarded(reward);
        }

        private RewardedListener(MaxRewardedAdapterListener maxRewardedListener, PlacementParams placementParams) {
            this.listener = maxRewardedListener;
            this.params = placementParams;
        }
    }

    @Override
    public void loadRewardedAd(MaxAdapterResponseParameters parameters, Activity activity, final MaxRewardedAdapterListener listener) {
        SdkManager.logEvent(StringCodec.decode(EncodedStrings.LOG_REWARDED_LOAD));
        PlacementParams placementParams = initToponCustomParameter(parameters);
        String placementId = placementParams.placementId;
        mRewardVideoAd = ApplovinAd.adsByPlacement.containsKey(placementId)
                ? (ATRewardVideoAd) ApplovinAd.adsByPlacement.get(placementId) : null;
        // As with interstitials, a null or empty id leaves no ad object and ends in the NO_FILL
        // branch.
        if (mRewardVideoAd == null && placementId != null && !placementId.isEmpty()) {
            mRewardVideoAd = new ATRewardVideoAd(activity, placementId);
            ApplovinAd.adsByPlacement.put(placementId, mRewardVideoAd);
        }

        if (mRewardVideoAd != null) {
            if (mRewardVideoAd.isAdReady()) {
                double ecpm = placementParams.ecpm;
                // The cache age comes from ApplovinAd.lastRewardTime, which RewardedListener
                // stamps on each load completion.
                if (checkCacheAdValidTime(ApplovinAd.lastRewardTime, ApplovinAd.adCacheDuration)) {
                    if (checkEcpm(mRewardVideoAd.checkAdStatus().getATTopAdInfo().getEcpm(), placementParams)) {
                        SdkManager.logEvent(StringCodec.decode(EncodedStrings.LOG_REWARDED_CACHE_HIT) + ecpm + StringCodec.decode(EncodedStrings.LOG_CACHE_HIT_SUFFIX));
                        listener.onRewardedAdLoaded();
                    } else {
                        SdkManager.logEvent(StringCodec.decode(EncodedStrings.LOG_REWARDED_ECPM_REJECTED) + ecpm + StringCodec.decode(EncodedStrings.LOG_ECPM_REJECTED_SUFFIX));
                        listener.onRewardedAdLoadFailed(getEcpmMaxErro());
                    }
                } else {
                    SdkManager.logEvent(StringCodec.decode(EncodedStrings.LOG_REWARDED_CACHE_EXPIRED));
                    mRewardVideoAd.setAdListener(new RewardedListener(listener, placementParams));
                    mRewardVideoAd.load();
                    SdkManager.logEvent(StringCodec.decode(EncodedStrings.LOG_REWARDED_REQUEST));
                }
            } else {
                // A request already in flight makes this one fail with INVALID_LOAD_STATE instead
                // of starting a second load.
                if (mRewardVideoAd.checkAdStatus().isLoading()) {
                    SdkManager.logEvent(StringCodec.decode(EncodedStrings.LOG_REWARDED_LOADING));
                    listener.onRewardedAdLoadFailed(getInvalidLoadMaxErro());
                } else {
                    mRewardVideoAd.setAdListener(new RewardedListener(listener, placementParams));
                    mRewardVideoAd.load();
                    SdkManager.logEvent(StringCodec.decode(EncodedStrings.LOG_REWARDED_REQUEST));
                }
            }
        } else {
            SdkManager.logEvent(StringCodec.decode(EncodedStrings.LOG_REWARDED_UNAVAILABLE));
            listener.onRewardedAdLoadFailed(getLoadFailMaxErro());
        }

    }

    @Override
    public void showRewardedAd(MaxAdapterResponseParameters parameters, Activity activity, MaxRewardedAdapterListener listener) {
        SdkManager.logEvent(StringCodec.decode(EncodedStrings.LOG_REWARDED_SHOW));
        PlacementParams placementParams = initToponCustomParameter(parameters);

        if (mRewardVideoAd != null && mRewardVideoAd.isAdReady()) {

            // The listener is replaced so that playback and reward events reach the MAX listener
            // given to show.
            mRewardVideoAd.setAdListener(new RewardedListener(listener, placementParams));
            mRewardVideoAd.show(activity);

        } else {
            SdkManager.logEvent(StringCodec.decode(EncodedStrings.LOG_REWARDED_NOT_READY));
            MaxAdapterError displayFailedError = new MaxAdapterError(-4205,
                    StringCodec.decode(EncodedStrings.ERROR_DISPLAY_FAILED), 0, StringCodec.decode(EncodedStrings.ERROR_DISPLAY_FAILED_DETAIL));
            listener.onRewardedAdDisplayFailed(displayFailedError);
        }

    }

    // native Ads
    private class NativeLoadListener implements ATNativeNetworkListener {
        /**
         * Only load failures are passed on to MAX; success is handled in loadNativeAd from the
         * cached entry.
         */
        final MaxNativeAdAdapterListener listener;
        private final PlacementParams params;
        private Context context;

        NativeLoadListener(MaxNativeAdAdapterListener maxNativeAdViewListener, PlacementParams placementParams, Context context) {
            this.listener = maxNativeAdViewListener;
            this.params = placementParams;
            this.context = context;
        }

        @Override
        public void onNativeAdLoaded() {

        }

        @Override
        public void onNativeAdLoadFail(AdError adError) {
            // Native load failures use the same 204 and -1 mapping as the other formats.
            MaxAdapterError topError = new MaxAdapterError(204, StringCodec.decode(EncodedStrings.ERROR_LOAD_FAILED), -1, adError.getFullErrorInfo());
            listener.onNativeAdLoadFailed(topError);
        }
    }


    String nativePosId = "";


    @Override
    public void loadNativeAd(MaxAdapterResponseParameters parameters, Activity activity, MaxNativeAdAdapterListener listener) {
        SdkManager.logEvent(StringCodec.decode(EncodedStrings.LOG_NATIVE_LOAD));
        PlacementParams placementParams = initToponCustomParameter(parameters);
        String placementId = placementParams.placementId;
        mAtNative = ApplovinAd.adsByPlacement.containsKey(placementId)
                ? (ATNative) ApplovinAd.adsByPlacement.get(placementId) : null;
        // The listener is built before the lookup because a newly created ATNative takes it as a
        // constructor argument.
        NativeLoadListener nativeLoadListener = new NativeLoadListener(listener, placementParams, activity);
        if (mAtNative == null && placementId != null && !placementId.isEmpty()) {
            mAtNative = new ATNative(activity, placementId, nativeLoadListener);
            ApplovinAd.adsByPlacement.put(placementId, mAtNative);
        }

        if (mAtNative != null) {
            // For a ready native ad the branches are checked in order: expired cache entry, eCPM
            // rejection, cached entry present, then no entry.
            if (mAtNative.checkAdStatus().isReady()) {
                double ecpm = placementParams.ecpm;
                // The cast relies on cachedNativeAds holding only CachedNativeAd values, and the
                // result is null when the placement has no entry.
                CachedNativeAd cachedAd = (CachedNativeAd) ApplovinAd.cachedNativeAds.get(placementParams.placementId);
                // Only an existing but expired entry causes a new request. A missing entry falls
                // through to the eCPM check.
                if (cachedAd != null && !checkCacheAdValidTime(cachedAd.loadTime, ApplovinAd.adCacheDuration)) {
                    SdkManager.logEvent(StringCodec.decode(EncodedStrings.LOG_NATIVE_CACHE_EXPIRED));
                    mAtNative.setAdListener(nativeLoadListener);
                    // Native requests are sent with the interstitial size map filled during
                    // initialize.
                    mAtNative.setLocalExtra(toponNativeInterLocalMap);
                    mAtNative.makeAdRequest();
                    SdkManager.logEvent(StringCodec.decode(EncodedStrings.LOG_NATIVE_REQUEST));
                } else if (!checkEcpm(mAtNative.checkAdStatus().getATTopAdInfo().getEcpm(), placementParams)) {
                    SdkManager.logEvent(StringCodec.decode(EncodedStrings.LOG_NATIVE_ECPM_REJECTED) + ecpm + StringCodec.decode(EncodedStrings.LOG_ECPM_REJECTED_SUFFIX));
                    listener.onNativeAdLoadFailed(getEcpmMaxErro());
                } else if (ApplovinAd.cachedNativeAds.containsKey(placementId)) {
                    SdkManager.logEvent(StringCodec.decode(EncodedStrings.LOG_ECPM_ACCEPTED) + ecpm + StringCodec.decode(EncodedStrings.LOG_CACHE_HIT_SUFFIX));
                    listener.onNativeAdLoaded(cachedAd.nativeAd, null);
                } else {
                    listener.onNativeAdLoadFailed(getLoadFailMaxErro());
                }
            } else {
                // A native request already in flight rejects this one with INVALID_LOAD_STATE.
                if (mAtNative.checkAdStatus().isLoading()) {
                    SdkManager.logEvent(StringCodec.decode(EncodedStrings.LOG_NATIVE_LOADING));
                    listener.onNativeAdLoadFailed(getInvalidLoadMaxErro());
                } else {
                    mAtNative.setAdListener(nativeLoadListener);
                    mAtNative.setLocalExtra(toponNativeInterLocalMap);
                    mAtNative.makeAdRequest();
                    SdkManager.logEvent(StringCodec.decode(EncodedStrings.LOG_NATIVE_REQUEST));
                }

            }
        } else {
            SdkManager.logEvent(StringCodec.decode(EncodedStrings.LOG_NATIVE_UNAVAILABLE));
            listener.onNativeAdLoadFailed(getLoadFailMaxErro());
        }
    }

}
