/*
 * Loads MAX native ads into a bound MaxNativeAdView and hands them to Google mobile ads mediation
 * through a NativeAdMapper. loadAd reuses a ready, unexpired ad or else starts a load into a newly
 * inflated view. onNativeAdLoaded destroys the previous ad, stores the new one and reads a
 * click-lock time from remote config. When the price fits the slot, it passes a NativeAdMapping to
 * loadCallback and keeps the returned callback for click and impression reports. NativeAdMapping
 * puts the view into the tracked container and forwards taps on a click area to the call-to-action
 * button once the lock time has passed.
 */
package mediation.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationNativeAdCallback;
import com.google.android.gms.ads.mediation.MediationNativeAdConfiguration;
import com.google.android.gms.ads.mediation.NativeAdMapper;

import com.cytatix.ad.AdPlacementInfo;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

import app.constants.AdFormat;
import constants.StringKeys;

import app.ads.MaxAdManager;

import sdk.core.SdkManager;

import res.LayoutIds;
import res.ViewIds;

import strings.StringRes;

public class MediatedNativeAd extends MaxNativeAdListener implements MaxAdRevenueListener {

  /**
   * The ad currently held by adLoader; onNativeAdLoaded destroys it when a newer one replaces it.
   */
  public MaxAd loadedAd = null;
  public double floorPrice = 0;
  private long loadTime = 0;
  private AdPlacementInfo adSlot;
  private MaxNativeAdLoader adLoader;
  private MaxNativeAdView adView;
  private Context context;
  private MediationAdLoadCallback loadCallback;
  private MediationNativeAdCallback adCallback;
  private MediationNativeAdConfiguration adConfig;

  // 点击锁定的秒数
  private double clickLockSeconds;
  private int adWidth = 320;
  private int adHeight = 50;
  /**
   * Readiness is kept in this flag because loadedAd is not cleared after the impression.
   */
  private Boolean adReady = false;
  /**
   * Set from the configuration's context in loadAd, so that context must be an Activity or the
   * cast throws.
   */
  private Activity activity = null;

  /**
   * The layout follows MaxAdManager.isLandscape at creation time. activity must already be set by
   * loadAd.
   */
  private MaxNativeAdView createAdView() {
    int layoutId = LayoutIds.nativeAd;
    if (MaxAdManager
        .isLandscape) {
      layoutId = LayoutIds.nativeAdLandscape;
    }
    // Besides these IDs, the layout must hold ViewIds.clickArea, which setupClickGate looks up.
    MaxNativeAdViewBinder binder = new MaxNativeAdViewBinder.Builder(layoutId)
        .setTitleTextViewId(ViewIds.titleText)
        .setMediaContentViewGroupId(ViewIds.mediaContent)
        .setCallToActionButtonId(ViewIds.callToAction)
        .setOptionsContentViewGroupId(ViewIds.optionsContent)
        .setBodyTextViewId(ViewIds.bodyText)
        .setIconImageViewId(ViewIds.iconImage)
        .setAdvertiserTextViewId(ViewIds.advertiserText)
        .build();
    return new MaxNativeAdView(binder, activity);
  }

  public double getRevenue() {
    if (isAdReady()) {
      return loadedAd.getRevenue();
    } else {
      return 0;
    }
  }

  public double getClickLockSeconds() {
    // Returns 0 when the config key is absent or on any error. Otherwise the lock starts at 3
    // seconds, or 8 when the network name contains admob or google, ignoring case.
    double result = 0;
    try {
      if (SdkManager
          .hasConfigKey(StringRes.get(StringKeys.NATIVE_CLICK_LOCK_KEY))) {
        double lockSeconds = 3;
        String networkName = loadedAd.getNetworkName();
        if (networkName.toLowerCase().contains("admob") || networkName.toLowerCase().contains("google")) {
          lockSeconds = 8;
        }
        JSONObject networkLocks = SdkManager
            .getJsonObjectConfig(StringRes.get(StringKeys.NATIVE_CLICK_LOCK_KEY));
        // The first config key found inside the network name, ignoring case, overrides the
        // default; for example key "net" with 5 and network "MyNet" gives 5 seconds.
        Iterator<String> iterator = networkLocks.keys();
        while (iterator.hasNext()) {
          String key = iterator.next();
          if (networkName.toLowerCase().contains(key.toLowerCase())) {
            lockSeconds = networkLocks.getDouble(key);
            break;
          }
        }
        // An all_lock entry overrides both a per-network match and the defaults.
        if (networkLocks.has("all_lock")) {
          lockSeconds = networkLocks.getDouble("all_lock");
        }
        result = lockSeconds;
      }
    } catch (Exception exception) {
      // Any exception while reading the config leaves the result at 0, which means taps are never
      // held back.
      exception.printStackTrace();
    }
    return result;
  }

  /**
   * 广告是否准备好
   */
  public boolean isAdReady() {
    return adReady;
  }

  /**
   * 加载广告
   *
   * @param info     广告信息
   * @param config   配置信息
   * @param callback 回调
   * @param canLoad  需要加载
   */
  public void loadAd(AdPlacementInfo info, MediationNativeAdConfiguration config, MediationAdLoadCallback callback,
                     boolean canLoad) {
    this.adSlot = info;
    this.adConfig = config;
    this.loadCallback = callback;
    this.context = adConfig.getContext();
    // Expiry is checked for the NATIVE format against loadTime, which is 0 before the first load.
    boolean isExpired = AdErrors.isExpired(
        AdFormat.NATIVE, loadTime);
    activity =
        (Activity) adConfig.
            getContext();
    // On reuse the existing adView is wrapped in a new NativeAdMapping, and the callback returned
    // by onSuccess replaces adCallback.
    if (isAdReady() && !isExpired) {
      if (adSlot.isPriceWithinRange(getRevenue())) {
        adCallback = (MediationNativeAdCallback) callback.onSuccess(new
            NativeAdMapping(adView, context, clickLockSeconds));
      } else {
        floorPrice = adSlot.ecpm;
        callback.onFailure(AdErrors.createError(204));
      }
      return;
    }
    if (!canLoad) {
      callback.onFailure(AdErrors.createError(204));
      return;
    }
    // The loader and its listeners are created once and reused for later loads.
    if (adLoader == null) {
      adLoader = new MaxNativeAdLoader(adSlot.placementId);
      adLoader.setNativeAdListener(this);
      adLoader.setRevenueListener(this);
    }
    // Cleared so events stop going to the previous mapping's callback until onNativeAdLoaded sets
    // a new one from onSuccess.
    adCallback = null;
    // A new view is inflated for each request; an earlier NativeAdMapping may still hold the
    // previous one.
    adView = createAdView();
    adLoader.loadAd(adView);
  }

  @Override
  public void onNativeAdLoaded(@Nullable MaxNativeAdView maxNativeAdView, @NonNull MaxAd ad) {
    loadTime = System.currentTimeMillis();
    // Only one loaded ad is kept, so the previous one is destroyed through the loader before it is
    // replaced.
    if (loadedAd != null) {
      adLoader.destroy(loadedAd);
    }
    loadedAd = ad;
    // The view delivered by the SDK replaces the one built in loadAd and is the one the mapping
    // shows.
    adView = maxNativeAdView;
    // The lock time depends on the new ad's network name, so it must be read after loadedAd is
    // set.
    clickLockSeconds = getClickLockSeconds();
    // Readiness is set before the price check, so a rejected ad can still be reused by a later
    // loadAd.
    adReady = true;
    if (adSlot.isPriceWithinRange(ad.getRevenue())) {
      adCallback = (MediationNativeAdCallback) loadCallback.onSuccess(new
          NativeAdMapping(adView, context, clickLockSeconds));
    } else {
      floorPrice = adSlot.ecpm;
      loadCallback.onFailure(AdErrors.createError(204));
    }
  }

  @Override
  public void onNativeAdLoadFailed(@NonNull String adUnitId, @NonNull MaxError error) {
    loadCallback.onFailure(AdErrors.createError(error.getCode()));
  }

  @Override
  public void onNativeAdClicked(@NonNull MaxAd ad) {
    if (adCallback != null) {
      adCallback.reportAdClicked();
    }
  }

  @Override
  public void onAdRevenuePaid(MaxAd ad) {
    // The impression clears readiness, so the next loadAd fetches a new ad; loadedAd stays for
    // onNativeAdLoaded to destroy.
    adReady = false;
    if (adCallback != null) {
      adCallback.reportAdImpression();
    }
  }

  /**
   * A minimal NativeAdMapper that shows the prebuilt MAX view instead of setting individual
   * assets.
   */
  private static class NativeAdMapping extends NativeAdMapper {

    private final Context context;
    private double clickLockSeconds;
    private MaxNativeAdView view;

    public NativeAdMapping(MaxNativeAdView view, Context context, double clickLockSeconds) {
      this.view = view;
      this.context = context;
      this.clickLockSeconds = clickLockSeconds;
    }

    /**
     * The lock timer starts at this call. The elapsed time uses whole seconds, so with
     * clickLockSeconds 3, a tap after 2.5 s gives 2500 / 1000 = 2, 2 < 3 is true and the tap is
     * ignored; from 3.0 s on, the tap passes. A lock of 2.5 therefore also waits until 3 s.
     */
    public void setupClickGate() {
      long startTime = System.currentTimeMillis();
      view.findViewById(ViewIds.clickArea).setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              if (clickLockSeconds > 0 && (System.currentTimeMillis() - startTime) / 1000 < clickLockSeconds) {
                // 该广告必须显示足够时间后，才能响应点击
                return;
              }
              // An accepted tap is forwarded to the MAX view's own call-to-action button.
              NativeAdMapping.this.view.getCallToActionButton().performClick();
            }
          });
    }

    @Override
    public void trackViews(@NonNull View containerView,
                           @NonNull Map<String, View> clickableAssetViews,
                           @NonNull Map<String, View> nonClickableAssetViews) {
      // The lock timer restarts each time the views are tracked.
      if (clickLockSeconds >= 0) {
        setupClickGate();
      }
      // The MAX view is added to the tracked container, and untrackView removes it again.
      if (containerView instanceof ViewGroup) {
        ((ViewGroup) containerView).addView(view);
      }
    }

    @Override
    public void untrackView(@NonNull View containerView) {
      if (containerView instanceof ViewGroup && view != null) {
        ((ViewGroup) containerView).removeView(view);
      }
    }
  }
}
