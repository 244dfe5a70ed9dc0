/*
 * Serves a MAX native ad as a Google mediation banner by inflating a native layout and wrapping it
 * in a fixed-height RelativeLayout. loadAd builds that wrapper once, then either reuses a ready,
 * unexpired ad or starts a load. onNativeAdLoaded destroys the previous ad, keeps the new one and
 * its view, and answers loadCallback according to the price range. getView places the current ad
 * view into the wrapper and makes the click area trigger the call-to-action. Readiness is set on
 * load and cleared when revenue is paid, and events reach Google through the callback given to
 * setAdCallback.
 */
package mediation.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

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
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;

import com.cytatix.ad.AdPlacementInfo;

import app.constants.AdFormat;

import app.ads.MaxAdManager;

import res.LayoutIds;
import res.ViewIds;

import util.DimenUtils;

public class MediatedNativeBannerAd extends MaxNativeAdListener implements MediationBannerAd, MaxAdRevenueListener {

  public MaxAd loadedAd = null;
  public double floorPrice = 0;
  private long loadTime = 0;
  private AdPlacementInfo adSlot;
  private MaxNativeAdLoader adLoader;
  private MaxNativeAdView adView;
  private Context context;
  private MediationAdLoadCallback loadCallback;
  private MediationBannerAdCallback adCallback;
  private MediationBannerAdConfiguration adConfig;
  private int adWidth = 320;
  private int adHeight = 50;
  /**
   * Readiness is kept in this flag because loadedAd stays set after the impression.
   */
  private Boolean adReady = false;
  private Activity activity = null;
  /**
   * Wrapper returned by getView; it is created in the first loadAd and reused afterwards.
   */
  private RelativeLayout bannerLayout;

  /**
   * Picks the landscape layout when MaxAdManager.isLandscape is set at creation time; activity
   * must already be set by loadAd.
   */
  private MaxNativeAdView createAdView() {
    int layoutId = LayoutIds.nativeBanner;
    if (MaxAdManager
        .isLandscape) {
      layoutId = LayoutIds.nativeBannerLandscape;
    }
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

  @NonNull
  @Override
  public View getView() {
    // Earlier ad views are removed so that the wrapper holds only the current one.
    if (bannerLayout.getChildCount() > 0) {
      bannerLayout.removeAllViews();
    }
    bannerLayout.addView(adView);
    // Unlike the native format there is no click lock here: every tap on the click area is
    // forwarded at once.
    adView.findViewById(ViewIds.clickArea).setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            adView.getCallToActionButton().performClick();
          }
        });
    return bannerLayout;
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
  public void loadAd(AdPlacementInfo info,
                     MediationBannerAdConfiguration config,
                     MediationAdLoadCallback callback,
                     boolean canLoad) {
    this.adSlot = info;
    this.adConfig = config;
    this.loadCallback = callback;
    this.context = adConfig.getContext();
    boolean isExpired = AdErrors.isExpired(
        AdFormat.BANNER, loadTime);
    activity =
        (Activity) adConfig.
            getContext();
    // The wrapper is full width by 50 dp in portrait and 320 by 50 dp in landscape, both converted
    // to pixels for the activity.
    if (bannerLayout == null) {
      bannerLayout = new RelativeLayout(activity);
      int width = ViewGroup.LayoutParams.MATCH_PARENT;
      if (MaxAdManager
          .isLandscape) {
        width = DimenUtils.dpToPx(activity,
            adWidth);
      }
      RelativeLayout.LayoutParams
          params = new RelativeLayout.LayoutParams(width, DimenUtils.dpToPx(activity, adHeight));
      bannerLayout.setLayoutParams(params);
    }
    // Reuse path: the callback is answered synchronously with this adapter, and no new request is
    // made.
    if (isAdReady() && !isExpired) {
      if (adSlot.isPriceWithinRange(getRevenue())) {
        callback.onSuccess(this);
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
    if (adLoader == null) {
      adLoader = new MaxNativeAdLoader(adSlot.placementId);
      adLoader.setNativeAdListener(this);
      adLoader.setRevenueListener(this);
    }
    // Cleared so that events of the next ad wait for setAdCallback.
    adCallback = null;
    // The view passed here is not stored; the one delivered to onNativeAdLoaded becomes adView.
    adLoader.loadAd(createAdView());
  }

  public void setAdCallback(MediationBannerAdCallback callback) {
    this.adCallback = callback;
  }

  @Override
  public void onNativeAdLoaded(@Nullable MaxNativeAdView maxNativeAdView, @NonNull MaxAd ad) {
    loadTime = System.currentTimeMillis();
    // Only one ad is kept, so the previous one is destroyed before it is replaced.
    if (loadedAd != null) {
      adLoader.destroy(loadedAd);
    }
    loadedAd = ad;
    adView = maxNativeAdView;
    // Marked ready even if the price check below fails, so a later loadAd may still reuse this ad.
    adReady = true;

    if (adSlot.isPriceWithinRange(ad.getRevenue())) {
      loadCallback.onSuccess(this);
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

  /**
   * The impression clears readiness, so the next loadAd fetches a new ad; loadedAd stays for
   * onNativeAdLoaded to destroy.
   */
  @Override
  public void onAdRevenuePaid(MaxAd ad) {
    adReady = false;
    if (adCallback != null) {
      adCallback.reportAdImpression();
    }
  }
}
