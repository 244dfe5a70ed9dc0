/*
 * Routes Google Mobile Ads mediation requests for banner, interstitial, native and rewarded ads to
 * AppLovin-backed loaders, after parsing each request's server parameters into placement records
 * that carry an eCPM. Each format keeps the last eCPM it saw in a static field, and a request
 * priced below it is passed to its loader as not permitted and gets no timeout. Banner and
 * interstitial requests can fan out to several slots: every loader report lowers a counter, and
 * when it reaches zero or the timeout fires, a resolve step compares the standard and native
 * loaders' revenue and hands the winner to the mediation callback once. Native and rewarded
 * requests forward their one loader's result directly and clear the stored callback, so only the
 * first of success, failure or timeout reaches mediation. All request state is static, so a new
 * request of a format replaces the previous one's callback, counters and flags.
 */
package com.google.ads.mediation;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import app.constants.AdFormat;
import app.constants.EmptyStrings;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.VersionInfo;
import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;
import com.google.android.gms.ads.mediation.MediationNativeAdCallback;
import com.google.android.gms.ads.mediation.MediationNativeAdConfiguration;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.mediation.NativeAdMapper;
import com.cytatix.ad.AdPlacementInfo;
import com.unity3d.ads.metadata.MetaData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import mediation.adapter.AdErrors;
import mediation.adapter.MediatedBannerAd;
import mediation.adapter.MediatedInterstitialAd;
import mediation.adapter.MediatedNativeAd;
import mediation.adapter.MediatedNativeBannerAd;
import mediation.adapter.NativeInterstitialAdapter;
import mediation.adapter.RewardedAdapter;

import sdk.core.SdkManager;

import strings.StringRes;

/**
 * Request state sits in static fields, while the load listeners and timeout tasks are instance
 * fields that reach back through AdapterV1.this. The static accessors and notify methods at the
 * end of the class are the paths those inner classes use to read and change that state.
 */
public class AdapterV1 extends Adapter {

    /**
     * AppLovin SDK.
     */
    private static AppLovinSdk appLovinSdk;

    // region 广告加载器和回调
    private static MediatedBannerAd maxBannerLoader; // Max Banner 广告加载器
    /**
     * The banner pair and the interstitial pair are created on first use and reused by every later
     * request. The resolve step reads revenue from each loader of a pair that exists, whether or
     * not the current request used it, and skips one that was never created.
     */
    private static MediatedNativeBannerAd nativeBannerLoader; // 原生 Banner 广告加载器
    private static MediatedInterstitialAd maxInterstitialLoader; // Max 插屏广告加载器
    private static NativeInterstitialAdapter nativeInterstitialLoader; // 原生插屏广告加载器
    private static RewardedAdapter rewardedLoader; // 激励视频广告加载器
    private static MediatedNativeAd nativeLoader; // 原生广告加载器

    /**
     * The last eCPM recorded per format, starting at 0.0, is the floor for the next request of
     * that format. For example, a banner request at 2.5 stores 2.5, so a following request at 1.8
     * is not permitted; that request still stores 1.8, which lets a later one at 1.8 through
     * again.
     */
    private static double bannerPrice, interstitialPrice, rewardedPrice, nativePrice, nativeInterstitialPrice; // 广告价格

    /**
     * The mediation callback of the latest request per format. Native and rewarded paths null
     * theirs after the first delivery; banner and interstitial rely on their fired flags instead,
     * and only the single-slot banner timeout also nulls the banner callback.
     */
    private static MediationAdLoadCallback bannerCallback; // Banner 广告加载回调
    private static MediationAdLoadCallback interstitialCallback; // 插屏广告加载回调
    private static MediationAdLoadCallback rewardedCallback; // 激励视频广告加载回调
    private static MediationAdLoadCallback nativeCallback; // 原生广告加载回调

    /**
     * Each handler posts to the main thread and holds at most one pending timeout, because every
     * load clears it before posting and every resolve or direct delivery clears it as well.
     */
    private static Handler bannerHandler = new Handler(Looper.getMainLooper()); // Banner 广告加载超时处理
    private static Handler interstitialHandler = new Handler(Looper.getMainLooper()); // 插屏广告加载超时处理
    private static Handler rewardedHandler = new Handler(Looper.getMainLooper()); // 激励视频广告加载超时处理
    private static Handler nativeHandler = new Handler(Looper.getMainLooper()); // 原生广告加载超时处理

    /**
     * The first slot of the current banner request; its range check filters the revenue of both
     * banner loaders before they are compared.
     */
    private static AdPlacementInfo bannerAdSlot = null; // Banner 广告位
    /**
     * Loader reports still expected for the current banner request. It starts at the slot count,
     * and each success, failure or timeout report subtracts one, so three slots need three reports
     * before the comparison runs without a timeout.
     */
    private static int bannerLoadCount = 0; // Banner 广告加载计数
    /**
     * Set by the timeout task so that the next resolve call compares at once, however many reports
     * are still outstanding.
     */
    private static boolean bannerTimedOut = false; // Banner 广告加载是否超时
    /**
     * compareAndSet on this flag makes the comparison and the mediation callback happen once per
     * request; reports that arrive after the timeout still decrement the counter, possibly below
     * zero, but find the flag already set and do nothing.
     */
    private static final AtomicBoolean bannerCallbackFired = new AtomicBoolean(); // Banner 广告加载回调状态

    /**
     * The interstitial slot, counter, timeout flag and fired flag follow the same rules as the
     * banner set above and are read by resolveInterstitialAd.
     */
    private static AdPlacementInfo interstitialAdSlot = null; // 插屏广告位
    private static int interstitialLoadCount = 0; // 插屏广告加载计数
    private static boolean interstitialTimedOut = false; // 插屏广告加载是否超时
    private static final AtomicBoolean interstitialCallbackFired = new AtomicBoolean(); // 插屏广告加载回调状态
    // endregion

    /**
     * AppLovin SDK key.
     */
    private final String sdkKey = StringRes.getString(EmptyStrings.sdkKey);

    // 日志标签
    private final String logTag = AdapterV1.class.getSimpleName();

    /**
     * 记录日志消息.
     *
     * @param adFormat 广告格式
     * @param message  日志消息
     */
    private void log(AdFormat adFormat, String message) {
        // 日志输出已关闭
    }

    /**
     * 检查广告位价格是否不低于该广告格式上一次记录的价格.
     *
     * @param adPlacementInfo 广告位信息
     * @param format         广告格式
     * @return 如果价格不低于上一次记录的价格返回 true，否则返回 false
     */
    private boolean isPriceAboveFloor(AdPlacementInfo adPlacementInfo, AdFormat format) {
        // A format not listed here, such as MAIN, keeps a floor of 0.0. Callers must call this
        // before they overwrite the stored price with the new eCPM, or the check would compare the
        // slot with itself.
        double floorPrice = 0.0;
        if (format == AdFormat.BANNER) floorPrice = bannerPrice;
        else if (format == AdFormat.INTERSTITIAL) floorPrice = interstitialPrice;
        else if (format == AdFormat.REWARD_VIDEO) floorPrice = rewardedPrice;
        else if (format == AdFormat.NATIVE) floorPrice = nativePrice;
        else if (format == AdFormat.NATIVE_INTERSTITIAL) floorPrice = nativeInterstitialPrice;

        // An equal price passes: a floor of 1.5 and an eCPM of 1.5 give true.
        return adPlacementInfo.ecpm >= floorPrice;
    }

    /**
     * 解析广告位信息.
     */
    private AdPlacementInfo parseSingleAdSlot(Bundle bundle) {
        // Any failure, such as a missing key (Bundle.getString returns null), an index error or an
        // unparseable number, is caught and yields null, which every caller turns into an
        // immediate failure with code -1.
        try {
            // 解析广告位参数
            String parameter = bundle.getString("parameter");
            AdPlacementInfo adPlacementInfo = new AdPlacementInfo();
            // Example: parameter "ab_123-2.5" splits into "ab_123" and "2.5"; the id becomes "123"
            // and the eCPM 2.5.
            String[] split = parameter.split("-");
            String adId = split[0];
            if (adId.contains("_")) {
                // Only the text up to the first underscore is removed, so "a_b_c" becomes "b_c".
                adId = adId.substring(adId.indexOf("_") + 1, adId.length());
            }
            // A last segment that contains an underscore is treated as an id rather than a price,
            // and a one-segment parameter has no price at all; both cases take the price from the
            // label.
            if (split.length > 1 && !split[split.length - 1].contains("_")) {
                adPlacementInfo.ecpm = Double.parseDouble(split[split.length - 1]);
            } else {
                // The last dash-separated part of the label is parsed, so label "x-1.2" gives 1.2;
                // a label without a dash must be a number as a whole.
                split = bundle.getString("label").split("-");
                adPlacementInfo.ecpm = Double.parseDouble(split[split.length - 1]);
            }
            adPlacementInfo.placementId = adId;
            return adPlacementInfo;
        } catch (Exception e) {
            log(AdFormat.MAIN, "初始化ID参数异常");
            return null;
        }
    }

    /**
     * Turns the parameter into one or more slots in one of three shapes, described below. On an
     * exception the list built so far is returned, which can be empty; callers fail the request
     * with code -1 when it is.
     */
    private List parseAdSlotList(Bundle bundle) {
        List<AdPlacementInfo> list = new ArrayList<>();
        try {
            // 解析广告位参数
            String parameter = bundle.getString("parameter");
            // The label price is the fallback eCPM and stays 0 when the label has no dash; a
            // missing label throws and leaves the list empty.
            double ecpm = 0;
            String label = bundle.getString("label");
            if (label.contains("-")) {
                String[] split = label.split("-");
                ecpm = Double.parseDouble(split[split.length - 1]);
            }
            String[] split = parameter.split("-");

            // Single-slot shape: one or two segments with no underscore in the last one.
            // "b_11-3.0" gives id "11" at 3.0, and "11" alone keeps the whole text as id (indexOf
            // returns -1) and takes the label price. isNative is not set in this branch.
            if (split.length <= 2 && !split[split.length - 1].contains("_")) {
                AdPlacementInfo adPlacementInfo = new AdPlacementInfo();
                String adId = split[0];
                adPlacementInfo.placementId = adId.substring(adId.indexOf("_") + 1, adId.length());
                if (split.length > 1 && !split[split.length - 1].contains("_")) {
                    adPlacementInfo.ecpm = Double.parseDouble(split[split.length - 1]);
                } else {
                    adPlacementInfo.ecpm = ecpm;
                }
                list.add(adPlacementInfo);
            } else if (!split[split.length - 1].contains("_")) {
                // 多个广告位共用末尾的价格
                double sharedEcpm = Double.parseDouble(split[split.length - 1]);
                // Shared-price shape: more than two segments ending in a price, such as
                // "b_11-n_22-4.0", gives slots "11" and "22", both at 4.0.
                for (int i = 0; i < split.length - 1; i++) {
                    AdPlacementInfo adPlacementInfo = new AdPlacementInfo();
                    String adId = split[i];
                    adId = adId.substring(adId.indexOf("_") + 1, adId.length());
                    adPlacementInfo.placementId = adId;
                    // A slot is native when either of its first two characters is 'n' or 'N':
                    // "n_22" and "bn_5" are native, "b_11" is not. A segment shorter than two
                    // characters throws here and stops the parse.
                    boolean isNative = split[i].substring(0, 2).toLowerCase().contains("n");
                    adPlacementInfo.isNative = isNative;
                    adPlacementInfo.ecpm = sharedEcpm;
                    list.add(adPlacementInfo);
                }
            } else {
                // Label-price shape: the last segment holds an underscore, so every segment is a
                // slot; "b_11-n_22" with label "x-2.0" gives two slots at 2.0. A single segment
                // like "b_11" also lands here.
                for (String string : split) {
                    AdPlacementInfo adPlacementInfo = new AdPlacementInfo();
                    adPlacementInfo.placementId = string.substring(string.indexOf("_") + 1, string.length());
                    boolean isNative = string.substring(0, 2).toLowerCase().contains("n");
                    adPlacementInfo.isNative = isNative;
                    adPlacementInfo.ecpm = ecpm;
                    list.add(adPlacementInfo);
                }
            }
        } catch (Exception e) {
            log(AdFormat.MAIN, "初始化ID参数异常");
        }
        return list;
    }

    /**
     * Runs once per loader report and once on timeout; the first call that finds the counter at
     * zero or the timeout flag set, and wins the fired flag, makes the one decision for the
     * request.
     */
    private void resolveBannerAd() {
        bannerLoadCount--;
        log(AdFormat.BANNER, "bannerAdLoaded #bannerAdLoadCount:" + bannerLoadCount + " #bannerAdLoadIsTimeOut:" + bannerTimedOut + " #IsCallBack:" + bannerCallbackFired.get());
        if (bannerLoadCount == 0 || bannerTimedOut) {
            if (bannerCallbackFired.compareAndSet(false, true)) {
                log(AdFormat.BANNER, "Banner触发了回调完成验证");
                // Cancels the pending timeout so it cannot start a second resolve after the
                // decision; when the timeout itself called in, it has already cleared the queue.
                bannerHandler.removeCallbacksAndMessages(null);
                // 选择Max-Banner 或 原生-Banner
                double maxRevenue = 0, nativeRevenue = 0;
                String message = "Max-比价Banner广告 ";
                if (maxBannerLoader != null) {
                    maxRevenue = maxBannerLoader.getRevenue();
                    message += " #默认Banner-ECPM：" + maxRevenue * 1000;
                    // A revenue outside the first slot's range is zeroed, which takes that loader
                    // out of the comparison.
                    if (!bannerAdSlot.isPriceWithinRange(maxRevenue)) {
                        maxRevenue = 0D;
                    }
                }
                if (nativeBannerLoader != null) {
                    nativeRevenue = nativeBannerLoader.getRevenue();
                    message += " #原生Banner-ECPM：" + nativeRevenue * 1000;
                    if (!bannerAdSlot.isPriceWithinRange(nativeRevenue)) {
                        nativeRevenue = 0D;
                    }
                }

                // 记录信息
                log(AdFormat.BANNER, message);

                // 触发 Max-Banner 广告成功回调
                if (maxRevenue > 0 && maxRevenue >= nativeRevenue) {
                    log(AdFormat.BANNER, "Max-默认Banner比价胜出了");
                    SdkManager.logEvent("Max-默认Banner比价胜出了");
                    // onSuccess returns the mediation's ad callback, which the winning loader
                    // receives so it can report later ad events; the cast is needed because the
                    // stored callback is a raw type.
                    maxBannerLoader.setAdCallback((MediationBannerAdCallback) bannerCallback.onSuccess(maxBannerLoader));
                } else if (nativeRevenue > 0 && nativeRevenue >= maxRevenue) { // 触发原生 Banner 广告成功回调
                    log(AdFormat.BANNER, "Max-原生Banner比价胜出了");
                    SdkManager.logEvent("Max-原生Banner比价胜出了");
                    nativeBannerLoader.setAdCallback((MediationBannerAdCallback) bannerCallback.onSuccess(nativeBannerLoader));
                } else { // 触发 Banner 广告加载失败回调
                    log(AdFormat.BANNER, "Max-没有比价成功的Banner广告");
                    SdkManager.logEvent("Max-没有比价成功的Banner广告");
                    // Code 204 reports that no loaded banner qualified, whether none loaded, none
                    // was in range or the timeout came first.
                    bannerCallback.onFailure(AdErrors.createError(204));
                }
            }

        }
    }

    /**
     * Mirrors resolveBannerAd for interstitials: the counter or timeout flag opens the gate, the
     * fired flag makes the decision once, and ties favour the standard interstitial.
     */
    private void resolveInterstitialAd() {
        interstitialLoadCount--;
        log(AdFormat.INTERSTITIAL, "interstitialAdLoaded #interAdLoadCount:" + interstitialLoadCount + " #interAdLoadIsTimeOut:" + interstitialTimedOut + " #IsCallBack:" + interstitialCallbackFired.get());
        if (interstitialLoadCount == 0 || interstitialTimedOut) {
            if (interstitialCallbackFired.compareAndSet(false, true)) {
                log(AdFormat.INTERSTITIAL, "插屏触发了回调完成验证");
                interstitialHandler.removeCallbacksAndMessages(null);
                double maxRevenue = 0, nativeRevenue = 0;
                String message = "Max-比价插屏广告 ";
                if (maxInterstitialLoader != null) {
                    maxRevenue = maxInterstitialLoader.getRevenue();
                    message += " #默认插屏ECPM：" + maxRevenue * 1000;
                    // Revenue outside the first interstitial slot's range counts as zero, so that
                    // loader cannot win.
                    if (!interstitialAdSlot.isPriceWithinRange(maxRevenue)) {
                        maxRevenue = 0D;
                    }
                }

                if (nativeInterstitialLoader != null) {
                    nativeRevenue = nativeInterstitialLoader.getRevenue();
                    message += " #原生插屏ECPM：" + nativeRevenue * 1000;
                    if (!interstitialAdSlot.isPriceWithinRange(nativeRevenue)) {
                        nativeRevenue = 0D;
                    }
                }

                // 记录信息
                log(AdFormat.INTERSTITIAL, message);

                // 触发 Max 插屏广告成功回调
                if (maxRevenue > 0 && maxRevenue >= nativeRevenue) {
                    log(AdFormat.INTERSTITIAL, "Max-默认插屏比价胜出了");
                    SdkManager.logEvent("Max-默认插屏比价胜出了");
                    // The mediation's interstitial ad callback returned by onSuccess is handed to
                    // the winning loader.
                    maxInterstitialLoader.setAdCallback((MediationInterstitialAdCallback) interstitialCallback.onSuccess(maxInterstitialLoader));
                } else if (nativeRevenue > 0 && nativeRevenue >= maxRevenue) { // 触发原生插屏广告成功回调
                    log(AdFormat.INTERSTITIAL, "Max-原生插屏比价胜出了");
                    SdkManager.logEvent("Max-原生插屏比价胜出了");
                    nativeInterstitialLoader.setAdCallback((MediationInterstitialAdCallback) interstitialCallback.onSuccess(nativeInterstitialLoader));
                } else { // 触发插屏广告加载失败回调
                    log(AdFormat.INTERSTITIAL, "Max-没有比价成功的插屏广告");
                    SdkManager.logEvent("Max-没有比价成功的插屏广告");
                    // Code 204 when neither interstitial loader produced an in-range revenue above
                    // zero.
                    interstitialCallback.onFailure(AdErrors.createError(204));
                }
            }

        }
    }

    /**
     * 获取相应的SDK版本信息
     */
    @NonNull
    @Override
    public VersionInfo getSDKVersionInfo() {
        // The fixed string "1.0.0" splits into three parts and gives version 1.0.0; fewer than
        // three parts fall back to 0.0.0.
        String versionString = "1.0.0";
        String[] splits = versionString.split("\\.");

        if (splits.length >= 3) {
            int major = Integer.parseInt(splits[0]);
            int minor = Integer.parseInt(splits[1]);
            int micro = Integer.parseInt(splits[2]);
            return new VersionInfo(major, minor, micro);
        }
        // If SDK version info is not provided then it is set to default value of 0.0.0.
        return new VersionInfo(0, 0, 0);
    }

    /**
     * 获取适配器版本信息
     */
    @NonNull
    @Override
    public VersionInfo getVersionInfo() {
        String versionString = "1.0.0.0";
        return getVersionInfo(versionString);
    }

    /**
     * 初始化
     *
     * @param context          应用程序上下文。
     * @param callback         初始化完成回调。
     * @param adConfigurations 广告配置列表
     */
    @Override
    public void initialize(@NonNull Context context, @NonNull InitializationCompleteCallback callback, @NonNull List<MediationConfiguration> adConfigurations) {
        // The settings are changed on the SDK instance before initialize is called, so the extra
        // parameters and the mediation provider are in place when the SDK starts. Success is
        // reported only from the SDK listener; this method has no path to onInitializationFailed.
        log(AdFormat.MAIN, "Adapter Initialize!");
        AppLovinSdkInitializationConfiguration initConfig =
                AppLovinSdkInitializationConfiguration.builder(sdkKey, context)
                        .setMediationProvider("max")
                        .build();
        AppLovinSdkSettings appLovinSdkSettings = AppLovinSdk.getInstance(context).getSettings();
        // The auto-retry extra parameter is a comma-joined list of the interstitial, rewarded and
        // native format labels.
        appLovinSdkSettings.setExtraParameter("disable_auto_retry_ad_formats", MaxAdFormat.INTERSTITIAL.getLabel() + "," + MaxAdFormat.REWARDED.getLabel() + "," + MaxAdFormat.NATIVE.getLabel());
        appLovinSdkSettings.setExtraParameter("initialization_delay_ms", "0");

        appLovinSdk = AppLovinSdk.getInstance(context);
        // COPPA counts as on only when the config has the key and it is true; a missing key means
        // false.
        boolean coppa = SdkManager.hasConfigKey("coppa") && SdkManager.getBoolConfig("coppa");
        // 通过 Unity Ads MetaData 设置用户非行为化标记
        MetaData metaData = new MetaData(context);
        // The Unity Ads non-behavioral flag follows the COPPA value and is committed before the
        // AppLovin SDK starts.
        metaData.set("user.nonbehavioral", coppa);
        metaData.commit();
        // 使用初始化配置初始化 AppLovinSdk
        appLovinSdk.initialize(initConfig, new AppLovinSdk.SdkInitializationListener() {
            // The configuration passed in is not read; reaching this listener is the only thing
            // that completes initialization.
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                // AppLovinSdk 已完成初始化，可以开始加载广告。
                log(AdFormat.MAIN, "Applovin-Max SDK onSdkInitialized");
                callback.onInitializationSucceeded();
            }
        });
    }

    /**
     * Banner flow: parse the slots, reset the shared banner state, start one load per slot, then
     * arm the timeout when the price is permitted. An empty slot list fails at once with code -1.
     */
    @Override
    public void loadBannerAd(@NonNull MediationBannerAdConfiguration mediationBannerAdConfiguration, @NonNull MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> mediationAdLoadCallback) {
        AdFormat adFormat = AdFormat.BANNER;
        log(adFormat, "loadBannerAd：" + mediationBannerAdConfiguration.getServerParameters());
        List<AdPlacementInfo> adSlotList = parseAdSlotList(mediationBannerAdConfiguration.getServerParameters());
        if (!adSlotList.isEmpty()) {
            // The state is reset before any load starts, so every report from this request counts
            // against a fresh counter and an unset fired flag.
            bannerCallbackFired.set(false);
            bannerTimedOut = false;
            bannerLoadCount = adSlotList.size();
            bannerAdSlot = adSlotList.get(0);
            bannerCallback = mediationAdLoadCallback;
            // The first slot alone decides the floor check and the new stored banner price, and
            // the check runs before the price is overwritten.
            boolean isPricePermitted = isPriceAboveFloor(adSlotList.get(0), adFormat);
            bannerPrice = adSlotList.get(0).ecpm;
            for (int i = 0; i < adSlotList.size(); i++) {
                if (!adSlotList.get(i).isNative) {
                    if (maxBannerLoader == null) {
                        maxBannerLoader = new MediatedBannerAd();
                    }
                    // Several non-native slots all go to the same shared loader, one loadAd call
                    // each, and every call is expected to report once through bannerLoadListener.
                    maxBannerLoader.loadAd(adSlotList.get(i), mediationBannerAdConfiguration, bannerLoadListener, isPricePermitted);
                } else {
                    if (nativeBannerLoader == null) {
                        nativeBannerLoader = new MediatedNativeBannerAd();
                    }
                    nativeBannerLoader.loadAd(adSlotList.get(i), mediationBannerAdConfiguration, bannerLoadListener, isPricePermitted);
                }
            }

            // With a non-permitted price no timeout is posted, so the request resolves only when
            // every slot has reported.
            if (isPricePermitted) {
                // 设置用户标识
                AppLovinSdkSettings settings = AppLovinSdk.getInstance(mediationBannerAdConfiguration.getContext()).getSettings();
                settings.setUserIdentifier(SdkManager.getAttributionUrl(mediationBannerAdConfiguration.getContext()));
                bannerHandler.removeCallbacksAndMessages(null);
                bannerHandler.postDelayed(bannerTimeoutTask, AdErrors.timeoutMs);
            }
        } else {
            log(adFormat, "参数初始化异常，直接返回失败！");
            mediationAdLoadCallback.onFailure(AdErrors.createError(-1));
        }
    }

    /**
     * Banner 广告加载任务
     */
    private Runnable bannerTimeoutTask = new Runnable() {
        @Override
        public void run() {
            logEvent(AdapterV1.this, AdFormat.BANNER, "Banner请求超时，返回失败！#isCallBack:" + (getBannerCallback() == null));
            getBannerHandler().removeCallbacksAndMessages(null);
            setBannerTimedOut(true);
            notifyBannerLoaded(AdapterV1.this);
        }
    };

    /**
     * Banner 广告加载回调
     */
    private final MediationAdLoadCallback bannerLoadListener = new MediationAdLoadCallback() {
        public MediationBannerAdCallback onBannerSuccess(MediationBannerAd mediationBannerAd) {
            logEvent(AdapterV1.this, AdFormat.BANNER, "Banner onSuccess #isCallBack:" + (getBannerCallback() == null));
            notifyBannerLoaded(AdapterV1.this);
            return null;
        }

        @Override
        public void onFailure(AdError adError) {
            logEvent(AdapterV1.this, AdFormat.BANNER, "Banner onFailure #isCallBack:" + (getBannerCallback() == null));
            notifyBannerLoaded(AdapterV1.this);
        }

        @Override
        public Object onSuccess(Object ad) {
            // The raw callback's generic onSuccess is routed to the typed handler so that loaders
            // calling either one are counted the same way.
            return onBannerSuccess((MediationBannerAd) ad);
        }

        @Override
        public void onFailure(String error) {
            logEvent(AdapterV1.this, AdFormat.BANNER, "Banner onFailure #isCallBack:" + (getBannerCallback() == null));
            notifyBannerLoaded(AdapterV1.this);
        }
    };

    /**
     * A single-slot banner load: its one report is counted and compared as in loadBannerAd. Its
     * timeout fails the callback directly and then clears it.
     */
    public void loadBannerAdV1(MediationBannerAdConfiguration mediationBannerAdConfiguration, MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> mediationAdLoadCallback) {
        AdFormat adFormat = AdFormat.BANNER;
        log(adFormat, "loadBannerAd：" + mediationBannerAdConfiguration.getServerParameters());
        // This local variable shadows the static bannerAdSlot, which is set from it below.
        AdPlacementInfo bannerAdSlot = parseSingleAdSlot(mediationBannerAdConfiguration.getServerParameters());

        if (bannerAdSlot != null) {
            // The state resolveBannerAd reads is reset for this request's one report.
            bannerCallbackFired.set(false);
            bannerTimedOut = false;
            bannerLoadCount = 1;
            AdapterV1.bannerAdSlot = bannerAdSlot;
            // 设置用户标识
            AppLovinSdkSettings settings = AppLovinSdk.getInstance(mediationBannerAdConfiguration.getContext()).getSettings();
            settings.setUserIdentifier(SdkManager.getAttributionUrl(mediationBannerAdConfiguration.getContext()));
            bannerCallback = mediationAdLoadCallback;

            // As in the multi-slot path, the floor is checked before the stored banner price is
            // replaced.
            boolean isPricePermitted = isPriceAboveFloor(bannerAdSlot, adFormat);
            bannerPrice = bannerAdSlot.ecpm;
            if (maxBannerLoader == null) {
                maxBannerLoader = new MediatedBannerAd();
            }
            maxBannerLoader.loadAd(bannerAdSlot, mediationBannerAdConfiguration, bannerLoadListener, isPricePermitted);

            if (isPricePermitted) {
                // 超时后返回失败
                bannerHandler.removeCallbacksAndMessages(null);
                // This timeout fails the callback directly with code 204 instead of resolving.
                // Winning the fired flag keeps it from delivering after a resolve, and a resolve
                // that comes later finds the flag set and does nothing.
                bannerHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        logEvent(AdapterV1.this, AdFormat.BANNER, "Banner请求超时，返回失败！");
                        // 超时未加载成功，直接返回错误
                        if (getBannerCallback() != null && bannerCallbackFired.compareAndSet(false, true)) {
                            getBannerCallback().onFailure(AdErrors.createError(204));
                            setBannerCallback(null);
                        }
                    }
                }, AdErrors.timeoutMs);
            }
        } else {
            log(adFormat, "参数初始化异常，直接返回失败！");
            mediationAdLoadCallback.onFailure(AdErrors.createError(-1));
        }
    }

    /**
     * 通知 Banner 广告加载完成。
     *
     * @param adapter 适配器
     */
    static void notifyBannerLoaded(AdapterV1 adapter) {
        // Static bridge that lets the timeout tasks and listeners trigger the instance's resolve
        // step.
        adapter.resolveBannerAd();
    }

    /**
     * Interstitial flow, matching loadBannerAd: parse the slots, reset state, load each slot on
     * the standard or native loader, and arm the timeout only for a permitted price; an empty list
     * fails with code -1.
     */
    @Override
    public void loadInterstitialAd(@NonNull MediationInterstitialAdConfiguration mediationInterstitialAdConfiguration, @NonNull MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> mediationAdLoadCallback) {
        AdFormat adFormat = AdFormat.INTERSTITIAL;
        log(adFormat, "loadInterstitialAd：" + mediationInterstitialAdConfiguration.getServerParameters());
        List<AdPlacementInfo> adSlotList = parseAdSlotList(mediationInterstitialAdConfiguration.getServerParameters());
        if (!adSlotList.isEmpty()) {
            interstitialCallbackFired.set(false);
            interstitialTimedOut = false;
            interstitialLoadCount = adSlotList.size();
            interstitialAdSlot = adSlotList.get(0);
            interstitialCallback = mediationAdLoadCallback;
            // The first slot sets the floor check, the new stored price and, through
            // interstitialAdSlot, the revenue range used in the comparison.
            boolean isPricePermitted = isPriceAboveFloor(adSlotList.get(0), adFormat);
            interstitialPrice = adSlotList.get(0).ecpm;
            for (int i = 0; i < adSlotList.size(); i++) {
                if (!adSlotList.get(i).isNative) {
                    if (maxInterstitialLoader == null) {
                        maxInterstitialLoader = new MediatedInterstitialAd();
                    }
                    maxInterstitialLoader.loadAd(adSlotList.get(i), mediationInterstitialAdConfiguration, interstitialLoadListener, isPricePermitted);
                } else {
                    if (nativeInterstitialLoader == null) {
                        nativeInterstitialLoader = new NativeInterstitialAdapter();
                    }
                    nativeInterstitialLoader.loadAd(adSlotList.get(i), mediationInterstitialAdConfiguration, interstitialLoadListener, isPricePermitted);
                }
            }

            if (isPricePermitted) {
                // 设置用户标识
                AppLovinSdkSettings settings = AppLovinSdk.getInstance(mediationInterstitialAdConfiguration.getContext()).getSettings();
                settings.setUserIdentifier(SdkManager.getAttributionUrl(mediationInterstitialAdConfiguration.getContext()));
                interstitialHandler.removeCallbacksAndMessages(null);
                // Any earlier timeout was cleared just before, so only this request's timeout can
                // fire.
                interstitialHandler.postDelayed(interstitialTimeoutTask, AdErrors.timeoutMs);
            }
        } else {
            log(adFormat, "参数初始化异常，直接返回失败！");
            mediationAdLoadCallback.onFailure(AdErrors.createError(-1));
        }

    }

    /**
     * 插屏广告加载任务
     */
    private Runnable interstitialTimeoutTask = new Runnable() {
        @Override
        public void run() {
            logEvent(AdapterV1.this, AdFormat.INTERSTITIAL, "Interstitial请求超时，返回失败！#isCallBack:" + (getInterstitialCallback() == null));
            getInterstitialHandler().removeCallbacksAndMessages(null);
            setInterstitialTimedOut(true);
            notifyInterstitialLoaded(AdapterV1.this);
        }
    };

    /**
     * 通知 插屏广告加载完成。
     *
     * @param adapter 适配器
     */
    static void notifyInterstitialLoaded(AdapterV1 adapter) {
        // Static bridge from the inner classes to resolveInterstitialAd.
        adapter.resolveInterstitialAd();
    }

    /**
     * 插屏广告加载回调
     */
    private final MediationAdLoadCallback interstitialLoadListener = new MediationAdLoadCallback() {
        public MediationInterstitialAdCallback onInterstitialSuccess(MediationInterstitialAd mediationInterstitialAd) {
            logEvent(AdapterV1.this, AdFormat.INTERSTITIAL, "Interstitial onSuccess #isCallBack:" + (getInterstitialCallback() == null));
            notifyInterstitialLoaded(AdapterV1.this);
            return null;
        }

        @Override
        public void onFailure(AdError adError) {
            logEvent(AdapterV1.this, AdFormat.INTERSTITIAL, "Interstitial onFailure #isCallBack:" + (getInterstitialCallback() == null));
            notifyInterstitialLoaded(AdapterV1.this);
        }

        @Override
        public Object onSuccess(Object ad) {
            return onInterstitialSuccess((MediationInterstitialAd) ad);
        }

        @Override
        public void onFailure(String error) {
            notifyInterstitialLoaded(AdapterV1.this);
        }
    };

    /**
     * A native request has one slot and no counter: the loader's first report, or the timeout,
     * goes straight to the mediation callback, and each path nulls the callback so later reports
     * are dropped.
     */
    @Override
    public void loadNativeAdMapper(@NonNull MediationNativeAdConfiguration mediationNativeAdConfiguration, @NonNull MediationAdLoadCallback<NativeAdMapper, MediationNativeAdCallback> mediationAdLoadCallback) {
        AdFormat adFormat = AdFormat.NATIVE;
        log(adFormat, "loadNativeAdMapper #parameter=" + mediationNativeAdConfiguration.getServerParameters());
        AdPlacementInfo nativeAdSlot = parseSingleAdSlot(mediationNativeAdConfiguration.getServerParameters());

        if (nativeAdSlot != null) {
            nativeCallback = mediationAdLoadCallback;

            // The floor is checked against the previous native price before that price is
            // replaced.
            boolean isPricePermitted = isPriceAboveFloor(nativeAdSlot, adFormat);

            nativePrice = nativeAdSlot.ecpm;

            if (nativeLoader == null) {
                nativeLoader = new MediatedNativeAd();
            }

            nativeLoader.loadAd(nativeAdSlot, mediationNativeAdConfiguration, nativeLoadListener, isPricePermitted);

            if (isPricePermitted) {
                // 设置用户标识
                AppLovinSdkSettings settings = AppLovinSdk.getInstance(mediationNativeAdConfiguration.getContext()).getSettings();
                settings.setUserIdentifier(SdkManager.getAttributionUrl(mediationNativeAdConfiguration.getContext()));
                nativeHandler.removeCallbacksAndMessages(null);
                // On timeout the callback fails with code 204 and is cleared, so a loader success
                // that arrives later finds no callback and returns null.
                nativeHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        logEvent(AdapterV1.this, AdFormat.NATIVE, "Native 请求超时，返回失败！");
                        if (getNativeCallback() != null) {
                            getNativeCallback().onFailure(AdErrors.createError(204));
                            setNativeCallback(null);
                        }
                    }
                }, AdErrors.timeoutMs);
            }
        } else {
            log(adFormat, "参数初始化异常，直接返回失败！");
            mediationAdLoadCallback.onFailure(AdErrors.createError(-1));
        }
    }

    /**
     * 原生广告加载回调
     */
    private final MediationAdLoadCallback nativeLoadListener = new MediationAdLoadCallback() {
        // Cancels the timeout first, then forwards the mapper and returns the mediation's native
        // ad callback to the loader; with no stored callback left, the result is dropped and null
        // is returned.
        public MediationNativeAdCallback onNativeSuccess(NativeAdMapper nativeAdMapper) {
            getNativeHandler().removeCallbacksAndMessages(null);
            logEvent(AdapterV1.this, AdFormat.NATIVE, "NATIVE onSuccess #isCallBack:" + (getNativeCallback() == null));
            if (getNativeCallback() != null) {
                MediationNativeAdCallback adCallback = (MediationNativeAdCallback) getNativeCallback().onSuccess(nativeAdMapper);
                setNativeCallback(null);
                return adCallback;
            }
            return null;
        }

        @Override
        public Object onSuccess(Object ad) {
            return onNativeSuccess((NativeAdMapper) ad);
        }

        @Override
        public void onFailure(String error) {
            // Both failure forms cancel the timeout and pass the error on unchanged, at most once,
            // because the callback is cleared afterwards.
            getNativeHandler().removeCallbacksAndMessages(null);
            logEvent(AdapterV1.this, AdFormat.NATIVE, "NATIVE onFailure #isCallBack:" + (getNativeCallback() == null));
            if (getNativeCallback() != null) {
                getNativeCallback().onFailure(error);
                setNativeCallback(null);
            }
        }

        @Override
        public void onFailure(AdError adError) {
            getNativeHandler().removeCallbacksAndMessages(null);
            logEvent(AdapterV1.this, AdFormat.NATIVE, "NATIVE onFailure #isCallBack:" + (getNativeCallback() == null));
            if (getNativeCallback() != null) {
                getNativeCallback().onFailure(adError);
                setNativeCallback(null);
            }
        }
    };

    /**
     * Rewarded flow matches the native one: one parsed slot, a floor check before the stored price
     * is replaced, one load, and a timeout only for a permitted price.
     */
    @Override
    public void loadRewardedAd(@NonNull MediationRewardedAdConfiguration mediationRewardedAdConfiguration, @NonNull MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> mediationAdLoadCallback) {
        AdFormat adFormat = AdFormat.REWARD_VIDEO;
        log(adFormat, "loadRewardedAd");

        AdPlacementInfo rewardAdSlot = parseSingleAdSlot(mediationRewardedAdConfiguration.getServerParameters());

        if (rewardAdSlot != null) {
            rewardedCallback = mediationAdLoadCallback;

            boolean isPricePermitted = isPriceAboveFloor(rewardAdSlot, adFormat);

            rewardedPrice = rewardAdSlot.ecpm;
            if (rewardedLoader == null) {
                rewardedLoader = new RewardedAdapter();
            }
            rewardedLoader.loadAd(rewardAdSlot, mediationRewardedAdConfiguration, rewardedLoadListener, isPricePermitted);

            if (isPricePermitted) {
                // 设置用户标识
                AppLovinSdkSettings settings = AppLovinSdk.getInstance(mediationRewardedAdConfiguration.getContext()).getSettings();
                settings.setUserIdentifier(SdkManager.getAttributionUrl(mediationRewardedAdConfiguration.getContext()));
                rewardedHandler.removeCallbacksAndMessages(null);
                // The timeout fails with code 204 and clears the callback; a loader report after
                // that sees null and does nothing.
                rewardedHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        logEvent(AdapterV1.this, AdFormat.REWARD_VIDEO, "REWARD_VIDEO请求超时，返回失败！");
                        if (getRewardedCallback() != null) {
                            getRewardedCallback().onFailure(AdErrors.createError(204));
                            setRewardedCallback(null);
                        }
                    }
                }, AdErrors.timeoutMs);
            }
        } else {
            log(adFormat, "参数初始化异常，直接返回失败！");
            mediationAdLoadCallback.onFailure(AdErrors.createError(-1));
        }
    }

    VersionInfo getVersionInfo(String versionString) {
        String[] splits = versionString.split("\\.");

        if (splits.length >= 4) {
            int major = Integer.parseInt(splits[0]);
            int minor = Integer.parseInt(splits[1]);
            int micro = Integer.parseInt(splits[2]);
            int patch = Integer.parseInt(splits[3]);

            return new VersionInfo(major, minor, micro * 100 + patch);
        }

        return new VersionInfo(0, 0, 0);
    }

    /**
     * 激励视频广告加载回调
     */
    private final MediationAdLoadCallback rewardedLoadListener = new MediationAdLoadCallback() {
        // Cancels the timeout, forwards the ad when a callback is still stored, and always clears
        // the callback, so a second success returns null.
        public MediationRewardedAdCallback onRewardedSuccess(MediationRewardedAd mediationRewardedAd) {
            getRewardedHandler().removeCallbacksAndMessages(null);
            logEvent(AdapterV1.this, AdFormat.REWARD_VIDEO, "REWARD_VIDEO onSuccess #isCallBack:" + (getRewardedCallback() == null));
            MediationRewardedAdCallback adCallback = getRewardedCallback() != null ? (MediationRewardedAdCallback) getRewardedCallback().onSuccess(mediationRewardedAd) : null;
            setRewardedCallback(null);
            return adCallback;
        }

        @Override
        public Object onSuccess(Object ad) {
            return onRewardedSuccess((MediationRewardedAd) ad);
        }

        @Override
        public void onFailure(String error) {
            // Failures cancel the timeout and forward the error only while a callback is stored,
            // then clear it.
            getRewardedHandler().removeCallbacksAndMessages(null);
            logEvent(AdapterV1.this, AdFormat.REWARD_VIDEO, "REWARD_VIDEO onFailure #isCallBack:" + (getRewardedCallback() == null));
            if (getRewardedCallback() != null) {
                getRewardedCallback().onFailure(error);
                setRewardedCallback(null);
            }
        }

        @Override
        public void onFailure(AdError adError) {
            getRewardedHandler().removeCallbacksAndMessages(null);
            logEvent(AdapterV1.this, AdFormat.REWARD_VIDEO, "REWARD_VIDEO onFailure #isCallBack:" + (getRewardedCallback() == null));
            if (getRewardedCallback() != null) {
                getRewardedCallback().onFailure(adError);
                setRewardedCallback(null);
            }
        }
    };


    /**
     * Static bridge that lets the inner classes reach the private log method.
     */
    static void logEvent(AdapterV1 adapter, AdFormat adFormat, String logMessage) {
        adapter.log(adFormat, logMessage);
    }

    /**
     * These static getters and setters are how the listeners and timeout tasks read and change the
     * shared request state.
     */
    static MediationAdLoadCallback getBannerCallback() {
        return bannerCallback;
    }

    static Handler getBannerHandler() {
        return bannerHandler;
    }

    static MediationAdLoadCallback getInterstitialCallback() {
        return interstitialCallback;
    }

    static Handler getInterstitialHandler() {
        return interstitialHandler;
    }

    static MediationAdLoadCallback getNativeCallback() {
        return nativeCallback;
    }

    static Handler getNativeHandler() {
        return nativeHandler;
    }

    static MediationAdLoadCallback getRewardedCallback() {
        return rewardedCallback;
    }

    static Handler getRewardedHandler() {
        return rewardedHandler;
    }

    /**
     * Setting null here is how the single-slot banner timeout keeps a late report from reaching
     * the finished request.
     */
    static void setBannerCallback(MediationAdLoadCallback callback) {
        bannerCallback = callback;
    }

    static void setBannerTimedOut(boolean timedOut) {
        bannerTimedOut = timedOut;
    }

    static void setInterstitialTimedOut(boolean timedOut) {
        interstitialTimedOut = timedOut;
    }

    static void setNativeCallback(MediationAdLoadCallback callback) {
        nativeCallback = callback;
    }

    static void setRewardedCallback(MediationAdLoadCallback callback) {
        rewardedCallback = callback;
    }
}
