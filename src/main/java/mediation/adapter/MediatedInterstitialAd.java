/*
 * Bridges a MAX interstitial into Google mobile ads mediation as a MediationInterstitialAd. loadAd
 * reuses a ready, unexpired ad when it can. Otherwise it creates the MaxInterstitialAd once and
 * starts a load, and onAdLoaded or onAdLoadFailed sends the outcome to the stored loadCallback. An
 * ad outside adSlot's price range is turned down with error 204, and floorPrice is set to the
 * slot's ecpm. showAd presents the ad in the given Activity. The paid-revenue event reports both
 * opening and impression through the callback set by setAdCallback.
 */
package mediation.adapter;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;

import com.cytatix.ad.AdPlacementInfo;

import app.constants.AdFormat;

import sdk.core.SdkManager;

public class MediatedInterstitialAd implements MediationInterstitialAd, MaxAdListener, MaxAdRevenueListener {

  /**
   * Set on load and cleared when revenue is paid; readiness is judged by interstitialAd.isReady,
   * not by this field.
   */
  public MaxAd loadedAd = null;
  public double floorPrice = 0;
  // 加载时间
  private long loadTime = 0;
  // 广告位
  private AdPlacementInfo adSlot;
  private MaxInterstitialAd interstitialAd;
  // 广告上下文
  private Context context;
  // 加载回调
  private MediationAdLoadCallback loadCallback;
  // 广告回调
  private MediationInterstitialAdCallback adCallback;
  // 广告配置
  private MediationInterstitialAdConfiguration adConfig;

  public double getRevenue() {
    if (isAdReady()) {
      return loadedAd.getRevenue();
    } else {
      return 0;
    }
  }

  /**
   * 广告是否准备好
   */
  public boolean isAdReady() {
    boolean result = false;
    // An exception from the readiness check is logged through SdkManager and counts as not ready.
    try {
      result = (interstitialAd != null && interstitialAd.isReady());
    } catch (Exception exception) {
      SdkManager.logEvent("检测到插屏获取收益异常-" + exception.getMessage());
    }
    return result;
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
                     MediationInterstitialAdConfiguration config,
                     MediationAdLoadCallback callback,
                     boolean canLoad) {
    this.adSlot = info;
    this.adConfig = config;
    this.loadCallback = callback;
    this.context = adConfig.getContext();
    // Reuse needs the SDK to report ready and the INTERSTITIAL expiry check on loadTime to pass;
    // loadTime is 0 before the first load.
    boolean isExpired = AdErrors.isExpired(AdFormat.INTERSTITIAL,
        loadTime);
    if (isAdReady() && !isExpired) {
      if (adSlot.isPriceWithinRange(getRevenue())) {
        callback.onSuccess(this);
      } else {
        // 超出了价格范围
        floorPrice = adSlot.ecpm;
        callback.onFailure(AdErrors.createError(204));
      }
      return;
    }
    if (!canLoad) {
      callback.onFailure(AdErrors.createError(204));
      return;
    }
    // The interstitial is created once with the adapter's context; later loads reuse the instance
    // and its listeners.
    if (interstitialAd == null) {
      interstitialAd = new MaxInterstitialAd(adSlot.placementId, context);
      interstitialAd.setListener(this);
      interstitialAd.setRevenueListener(this);
    }
    // Cleared before each load, so close, click and impression events of the new ad wait for
    // setAdCallback.
    adCallback = null;
    interstitialAd.loadAd();
  }

  public void setAdCallback(MediationInterstitialAdCallback callback) {
    this.adCallback = callback;
  }

  @Override
  public void onAdLoaded(@NonNull MaxAd ad) {
    // The ad is cached before the price check, so a rejected ad stays ready for a later loadAd
    // whose slot range accepts it.
    this.loadedAd = ad;
    loadTime = System.currentTimeMillis();
    if (adSlot.isPriceWithinRange(ad.getRevenue())) {
      loadCallback.onSuccess(this);
    } else {
      // 超出了价格范围
      floorPrice = adSlot.ecpm;
      loadCallback.onFailure(AdErrors.createError(204));
    }
  }

  @Override
  public void onAdLoadFailed(@NonNull String adUnitId, @NonNull MaxError error) {
    loadCallback.onFailure(AdErrors.createError(error.getCode()));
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
  public void onAdRevenuePaid(MaxAd ad) {
    // 清除掉
    loadedAd = null;
    if (adCallback != null) {
      adCallback.onAdOpened();
      adCallback.reportAdImpression();
    }
  }

  @Override
  public void showAd(@NonNull Context context) {
    if (interstitialAd != null && interstitialAd.isReady()) {
      interstitialAd.showAd(adSlot.placementId,
          (Activity)
              context);
    } else {
      if (adCallback != null) {
        adCallback.onAdFailedToShow(AdErrors.createError(-1));
      }
    }
  }
}
