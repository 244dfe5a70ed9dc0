/*
 * Wraps a MAX rewarded ad so Google Mobile Ads mediation can load and show it. loadAd either
 * answers from a ready, unexpired MAX ad or creates the MAX instance once and starts a load.
 * onAdLoaded checks the revenue against the slot's range and, on success, keeps the callback
 * returned by onSuccess as the show callback. Click, revenue, reward and hide events are forwarded
 * to that callback while it is set.
 */
package mediation.adapter;

import android.app.Activity;
import android.content.Context;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.rewarded.RewardItem;

import com.cytatix.ad.AdPlacementInfo;
import app.constants.AdFormat;

public class RewardedAdapter implements MediationRewardedAd, MaxRewardedAdListener, MaxAdRevenueListener {
    private Context context;
    private MediationRewardedAdConfiguration rewardedConfig;
    private MediationAdLoadCallback loadCallback;
    private MediationRewardedAdCallback adCallback;
    private MaxRewardedAd rewardedAd;
    private AdPlacementInfo adSlot;
    /**
     * Set when MAX reports a load and cleared when revenue is paid, that is, once the ad has been
     * shown.
     */
    public MaxAd currentAd = null;
    /**
     * Set to the slot's ecpm whenever a ready or loaded ad's revenue falls outside the slot's
     * price range.
     */
    public double requiredRevenue = 0d;
    private long loadTime = 0;

    /**
     * 固定发放的奖励：数量 1，类型为空
     */
    private final RewardItem rewardItem = new RewardItem() {
        @Override
        public int getAmount() {
            return 1;
        }

        @Override
        public String getType() {
            return "";
        }
    };

    public double getRevenue() {
        if (isReady()) {
            return currentAd.getRevenue();
        }
        return 0;
    }

    public boolean isReady() {
        // Readiness comes from the MAX instance itself, not from stored adapter state.
        return rewardedAd != null && rewardedAd.isReady();
    }

    /**
     * 加载激励视频广告，并把结果回报给 GAM
     *
     * @param slot             广告位信息
     * @param adConfiguration  The ad configuration.
     * @param callback         从 GAM SDK 创建的回调，以监听加载事件
     * @param canLoad          为 false 时直接返回加载失败
     */
    public void loadAd(AdPlacementInfo slot,
                       MediationRewardedAdConfiguration adConfiguration,
                       final MediationAdLoadCallback callback,
                       boolean canLoad) {
        this.adSlot = slot;
        this.rewardedConfig = adConfiguration;
        this.loadCallback = callback;

        // Expiry is judged from the last load time, which stays 0 until a load succeeds.
        boolean isExpired = AdErrors.isExpired(AdFormat.REWARD_VIDEO, loadTime);
        context = this.rewardedConfig.getContext();

        if (isReady() && !isExpired) {
            if (adSlot.isPriceWithinRange(getRevenue())) {
                // The object returned by onSuccess is kept as the show callback.
                adCallback = (MediationRewardedAdCallback) callback.onSuccess(this);
            } else {
                requiredRevenue = adSlot.ecpm;
                // 处理收益不在加载规则中
                AdError error = AdErrors.createError(204);
                callback.onFailure(error);
            }
        } else {
            if (!canLoad) {
                AdError error = AdErrors.createError(204);
                callback.onFailure(error);
                return;
            }

            // 创建激励广告实例
            if (rewardedAd == null) {
                // Created once per adapter and reused for later loads.
                rewardedAd = MaxRewardedAd.getInstance(adSlot.placementId, context);
                rewardedAd.setListener(this);
                rewardedAd.setRevenueListener(this);
            }

            // Cleared so no events are reported until the new load succeeds.
            adCallback = null;
            rewardedAd.loadAd();
        }
    }

    /**
     * MaxRewardedAdListener combined Methods
     * onUserRewarded -> Ad user earn, to Show Complete
     * onAdHidden -> user close the ad, to Close
     */
    @Override
    public void onAdClicked(MaxAd ad) {
        if (adCallback != null) {
            adCallback.reportAdClicked();
        }
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {

    }

    @Override
    public void onAdDisplayed(MaxAd ad) {

    }

    @Override
    public void onAdHidden(MaxAd ad) {
        if (adCallback != null) {
            adCallback.onAdClosed();
        }
    }

    /**
     * MaxRewardedAdListener Methods
     * 处理加载失败
     *
     * @param adUnitId The ad unit id.
     * @param error    The MAX error.
     */
    @Override
    public void onAdLoadFailed(final String adUnitId, final MaxError error) {
        AdError adError = AdErrors.createError(error.getCode());

        loadCallback.onFailure(adError);
    }

    /**
     * MaxRewardedAdListener Methods
     * 成功回调，处理加载的广告
     *
     * @param ad MAX ad 对象
     */
    @Override
    public void onAdLoaded(MaxAd ad) {
        // 保存当前广告对象，并调用 GAM SDK 的成功回调
        currentAd = ad;
        loadTime = System.currentTimeMillis();
        if (adSlot.isPriceWithinRange(ad.getRevenue())) {
            adCallback = (MediationRewardedAdCallback) loadCallback.onSuccess(this);
        } else {
            requiredRevenue = adSlot.ecpm;
            AdError error = AdErrors.createError(204);
            loadCallback.onFailure(error);
        }
    }

    // MaxAdRevenueListener Methods
    @Override
    public void onAdRevenuePaid(MaxAd ad) {
        // Revenue marks the ad as shown, so currentAd is cleared and opened, video start and
        // impression are reported together.
        currentAd = null;
        if (adCallback != null) {
            adCallback.onAdOpened();
            adCallback.onVideoStart();
            adCallback.reportAdImpression();
        }
    }

    // MaxRewardedAdListener Methods
    @Override
    public void onUserRewarded(MaxAd maxAd, MaxReward maxReward) {
        if (adCallback != null) {
            // The reward MAX passes in is not used.
            adCallback.onUserEarnedReward(rewardItem);
        }
    }

    /**
     * MediationRewardedAd Methods
     * 如果广告已就绪，则显示广告
     *
     * @param context The context of this ad.
     */
    @Override
    public void showAd(Context context) {
        // When the ad is not ready nothing happens and no failure is reported; the context must be
        // an Activity.
        if (rewardedAd != null && rewardedAd.isReady()) {
            rewardedAd.showAd(adSlot.placementId, (Activity) context);
        }
    }
}
