/*
 * Bridges a MAX banner view into Google mobile ads mediation as a MediationBannerAd. loadAd first
 * tries to answer from an already loaded, unexpired ad. Otherwise it creates the MaxAdView once,
 * registers this object as both ad and revenue listener, and starts a load whose result arrives in
 * onAdLoaded or onAdLoadFailed and goes to the stored loadCallback. A loaded ad is accepted only
 * when adSlot.isPriceWithinRange passes for its revenue; otherwise floorPrice takes the slot's
 * ecpm and error 204 is reported. Close, click and impression events are reported only to a
 * callback set by setAdCallback after loadAd.
 */
package mediation.adapter;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxAdViewConfiguration;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;

import com.cytatix.ad.AdPlacementInfo;

import app.constants.AdFormat;
import constants.StringKeys;

import strings.StringRes;

public class MediatedBannerAd implements MediationBannerAd, MaxAdViewAdListener, MaxAdRevenueListener {

  /**
   * Set by onAdLoaded and cleared by onAdRevenuePaid, so a non-null value means a loaded ad whose
   * revenue has not yet been paid.
   */
  public MaxAd loadedAd = null;
  /**
   * Holds the slot's ecpm after the last price-range rejection and stays 0 until one happens.
   */
  public double floorPrice = 0;
  /**
   * Epoch millis of the last successful load; it is 0 before any load and is passed to
   * AdErrors.isExpired as it is.
   */
  private long loadTime = 0;
  private AdPlacementInfo adSlot;
  private MaxAdView adView;
  private Context context;
  private MediationAdLoadCallback loadCallback;
  private MediationBannerAdCallback adCallback;
  private MediationBannerAdConfiguration adConfig;

  /**
   * Returns the cached ad's revenue, or 0 when nothing is loaded, for example after an impression
   * cleared loadedAd.
   */
  public double getRevenue() {
    if (isAdLoaded()) {
      return loadedAd.getRevenue();
    } else {
      return 0;
    }
  }

  public boolean isAdLoaded() {
    return loadedAd != null;
  }

  /**
   * 加载广告
   *
   * @param info     广告信息
   * @param config   配置信息
   * @param callback 回调
   * @param canLoad  需要加载
   */
  public void loadAd(AdPlacementInfo info, MediationBannerAdConfiguration config, MediationAdLoadCallback callback,
                     boolean canLoad) {
    this.adSlot = info;
    this.adConfig = config;
    this.loadCallback = callback;

    this.context = adConfig.getContext();
    // A cached ad is reused only if AdErrors.isExpired, checked for the BANNER format against
    // loadTime, reports it as not expired.
    boolean isExpired = AdErrors.isExpired(
        AdFormat.BANNER, loadTime);
    // Reuse path: the callback is answered synchronously and no new request is made, even when the
    // cached price is rejected.
    if (isAdLoaded() && !isExpired) {
      if (adSlot.isPriceWithinRange(getRevenue())) {
        callback.onSuccess(this);
      } else {
        floorPrice = adSlot.ecpm;
        callback.onFailure(AdErrors.createError(204));
      }
      return;
    }

    // With canLoad false and no reusable ad, the request fails with 204 and no load is started.
    if (!canLoad) {
      callback.onFailure(AdErrors.createError(204));
      return;
    }

    // The MaxAdView is created and wired only once; later calls reuse it, so its listeners are not
    // registered a second time.
    if (adView == null) {
      MaxAdViewConfiguration configuration =
          MaxAdViewConfiguration.builder()
              .setAdaptiveType(MaxAdViewConfiguration.AdaptiveType.ANCHORED)
              .build();
      adView = new MaxAdView(adSlot.placementId, configuration);
      adView.setExtraParameter(
          StringRes.get(StringKeys.BANNER_PRE_LOAD_KEY),
          "true");
      adView.setListener(this);
      adView.setRevenueListener(this);
      // Cleared before loading so that hidden and click events are not reported until a new
      // callback arrives through setAdCallback.
      adCallback = null;
      adView.loadAd();
      // This parameter is set only after the first loadAd call, while the one above is set before
      // it; keep this order.
      adView.setExtraParameter(
          StringRes.get(StringKeys.BANNER_POST_LOAD_KEY),
          "true");
      // Auto-refresh is switched off, so further ads are fetched only by later loadAd calls.
      adView.stopAutoRefresh();
    } else {
      adCallback = null;
      adView.loadAd();
    }
  }

  public void setAdCallback(MediationBannerAdCallback callback) {
    this.adCallback = callback;
  }

  @NonNull
  @Override
  public View getView() {
    return adView;
  }

  /**
   * The ad and its load time are stored before the price check, so a rejected ad can still be
   * reused by a later loadAd whose slot accepts its price.
   */
  @Override
  public void onAdLoaded(@NonNull MaxAd ad) {
    this.loadedAd = ad;
    loadTime = System.currentTimeMillis();
    if (adSlot.isPriceWithinRange(ad.getRevenue())) {
      loadCallback.onSuccess(this);
    } else {
      floorPrice = adSlot.ecpm;
      loadCallback.onFailure(AdErrors.createError(204));
    }
  }

  @Override
  public void onAdLoadFailed(@NonNull String adUnitId, @NonNull MaxError error) {
    // The MAX error code is passed straight into AdErrors.createError for the pending load
    // callback.
    AdError adError = AdErrors.createError(error.getCode());
    loadCallback.onFailure(adError);
  }

  @Override
  public void onAdDisplayed(@NonNull MaxAd ad) {
  }

  @Override
  public void onAdHidden(@NonNull MaxAd ad) {
    if (adCallback != null) {
      adCallback.onAdClosed();
    }
  }

  @Override
  public void onAdClicked(@NonNull MaxAd ad) {
    if (adCallback != null) {
      adCallback.reportAdClicked();
    }
  }

  @Override
  public void onAdDisplayFailed(@NonNull MaxAd ad, @NonNull MaxError error) {
  }

  @Override
  public void onAdCollapsed(@NonNull MaxAd ad) {
  }

  @Override
  public void onAdExpanded(@NonNull MaxAd ad) {
  }

  @Override
  public void onAdRevenuePaid(MaxAd ad) {
    // 清除掉
    loadedAd = null;
    if (adCallback != null) {
      adCallback.reportAdImpression();
    }
  }
}
