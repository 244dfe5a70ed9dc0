/*
 * Loads and shows a rewarded ad from one MAX ad unit, with timed and backoff reloads in the
 * background. init stores the activity, manager and unit id and calls setupAd, which registers
 * listeners and schedules a first retryLoad after autoReloadSeconds; the first loadAd cancels that
 * scheduled reload. backgroundLoad decides whether a finished load is shown at once or kept for
 * later, and rewardGranted, set in onUserRewarded, decides at onAdHidden whether the caller gets
 * success or failure. Revenue and display events go to the manager and SdkManager.
 */
package ads;

import android.app.Activity;
import android.os.Handler;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;

import com.applovin.mediation.AdapterUtils;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import app.ads.MaxAdManager;
import app.constants.AdEvent;
import app.constants.AdFormat;
import app.constants.LogEvents;
import app.constants.StringTable;
import sdk.core.SdkManager;
import strings.StringRes;

/**
 * Wraps one rewarded ad unit and reports the outcome through manager.callback. Success is reported
 * only when the ad is hidden after a reward.
 */
public class RewardedVideoAd implements MaxRewardedAdListener {
    private MaxRewardedAd rewardedAd;
    private Activity activity;
    private MaxAdManager manager;
    private String adUnitId;
    private int retryAttempt;
    private boolean shouldShow = false;
    private boolean rewardGranted = false;
    private boolean backgroundLoad = false;
    /**
     * reloadHandler carries setupAd's startup reload and showHandler carries show's 3-second
     * timeout; new Handler() binds to the creating thread's Looper, so this object must be built
     * on a thread that has one.
     */
    private Handler reloadHandler = new Handler();
    private Handler showHandler = new Handler();
    /**
     * Default delay in seconds before the startup reload; setupAd replaces it with the config
     * value when that value is above -1.
     */
    double autoReloadSeconds = 15;
    Lifecycle lifecycle = new Lifecycle() {
        @Override
        public void addObserver(LifecycleObserver observer) {
        }

        @Override
        public void removeObserver(LifecycleObserver observer) {
        }

        @Override
        public Lifecycle.State getCurrentState() {
            return null;
        }
    };

    private void setupAd() {
        rewardedAd = MaxRewardedAd.getInstance(adUnitId);
        // Routes all load, display, hide and reward events to this object.
        rewardedAd.setListener(this);
        rewardedAd.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd ad) {
                // Stores revenue per thousand, so a revenue of 0.002 becomes 2.0.
                AdapterUtils.lastRewardVideoAdEcpm = ad.getRevenue() * 1000;
                manager.reportRevenue(ad);
                // Logs an event naming the network when MaxAdManager.interRevenue is positive and
                // the network name, lowercased, lacks customadapterv.
                if (MaxAdManager.interRevenue > 0 && !ad.getNetworkName().toLowerCase().contains("customadapterv")) {
                    SdkManager.logEvent("Topon-激励视频存在未显示的广告：" + "#curNetwork-" + ad.getNetworkName());
                }
            }
        });
        // A config value of 30 gives a 30000 ms delay; 0 reloads at once; -1 or lower keeps 15
        // seconds.
        if (SdkManager.hasConfigKey(StringRes.get(StringTable.videoAutoReloadKey)) && SdkManager.getDoubleConfig(StringRes.get(StringTable.videoAutoReloadKey)) > -1) {
            autoReloadSeconds = SdkManager.getDoubleConfig(StringRes.get(StringTable.videoAutoReloadKey));
        }
        reloadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                retryLoad();
            }
        }, Math.round(autoReloadSeconds * 1000));
    }

    private void showAd() {
        rewardedAd.showAd(adUnitId, activity);
    }

    public void init(Activity activity, MaxAdManager manager, String id) {
        this.activity = activity;
        this.manager = manager;
        adUnitId = id;
        setupAd();
    }

    /**
     * The first call cancels the startup reload and sets reloadHandler to null, so later calls
     * skip this block.
     */
    public void loadAd() {
        if (reloadHandler != null) {
            reloadHandler.removeCallbacksAndMessages(null);
            reloadHandler = null;
        }
        if (rewardedAd != null) {
            rewardedAd.loadAd();
            SdkManager.reportAdResult(AdFormat.REWARD_VIDEO, AdEvent.REQUEST);
            SdkManager.logEvent(LogEvents.VIDEO_LOAD_STARTED);
        } else {
            manager.callback.onFailure("Video", StringRes.get(StringTable.videoLoadError));
        }
    }

    /**
     * Loads only when no ad is ready. It sets backgroundLoad, which marks a background load:
     * onAdLoaded then does not show, and onAdLoadFailed backs off instead of reporting.
     */
    public void retryLoad() {
        // Skips the load while an ad is ready, so a ready ad is never replaced.
        if ((rewardedAd != null) && !rewardedAd.isReady()) {
            backgroundLoad = true;
            loadAd();
        }
    }

    public void show() {
        // Clearing backgroundLoad makes the next onAdLoaded show the ad immediately.
        backgroundLoad = false;
        if (rewardedAd != null) {
            if (rewardedAd.isReady()) {
                showAd();
            } else {
                // When videoRequested is false, the caller hears not ready at once and a
                // background load starts instead.
                if (SdkManager.videoRequested) {
                    loadAd();
                    // If no load finishes within 3 seconds, the caller is told the ad is not ready
                    // and the load turns into a background one. onAdLoaded and onAdLoadFailed
                    // cancel this timeout.
                    showHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            manager.callback.onFailure("Video", StringRes.get(StringTable.videoNotReady));
                            backgroundLoad = true;
                        }
                    }, 3000);
                } else {
                    manager.callback.onFailure("Video", StringRes.get(StringTable.videoNotReady));
                    retryLoad();
                }
            }
        } else {
            SdkManager.logEvent(LogEvents.VIDEO_NOT_INITIALIZED);
            // Builds the missing instance and reports a load error, so a later show can find it.
            setupAd();
            manager.callback.onFailure("Video", StringRes.get(StringTable.videoLoadError));
        }
    }

    @Override
    public void onAdClicked(MaxAd ad) {
        SdkManager.logEvent(LogEvents.VIDEO_CLICKED);
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        manager.callback.onFailure("Video", StringRes.get(StringTable.videoLoadError));
        // The retry needs an auto-reload value above 0, stricter than setupAd's above -1.
        if (SdkManager.hasConfigKey(StringRes.get(StringTable.videoAutoReloadKey)) && SdkManager.getDoubleConfig(StringRes.get(StringTable.videoAutoReloadKey)) > 0) {
            retryLoad();
        }
        SdkManager.logEvent(LogEvents.VIDEO_DISPLAY_FAILED);
        SdkManager.logEvent(LogEvents.VIDEO_FAILED);
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        JSONObject jo = new JSONObject();
        // The report calls sit inside the try, so a JSONException from put skips them and
        // onAdShown.
        try {
            jo.put(StringRes.get(StringTable.countryCodeKey), MaxAdManager.appLovinSdk.getConfiguration().getCountryCode());
            jo.put(StringRes.get(StringTable.networkNameKey), ad.getNetworkName());
            jo.put(StringRes.get(StringTable.adUnitIdKey), ad.getAdUnitId());
            jo.put(StringRes.get(StringTable.adFormatKey), ad.getFormat().getLabel());
            jo.put(StringRes.get(StringTable.placementKey), ad.getPlacement());
            jo.put(StringRes.get(StringTable.creativeIdKey), ad.getCreativeId());
            jo.put(StringRes.get(StringTable.revenueKey), ad.getRevenue());
            SdkManager.reportAdResult(AdFormat.REWARD_VIDEO, AdEvent.AD_ID_REQUEST_SUCCESS);
            SdkManager.logEvent(LogEvents.VIDEO_DISPLAYED);
            SdkManager.logEvent(LogEvents.VIDEO_SHOWN);
            manager.onAdShown();
        } catch (JSONException e) {
        }
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        // Reloads after the ad closes when videos are not requested or auto-reload is above 0.
        if ((!SdkManager.videoRequested)
                || (SdkManager.hasConfigKey(StringRes.get(StringTable.videoAutoReloadKey)) && SdkManager.getDoubleConfig(StringRes.get(StringTable.videoAutoReloadKey)) > 0)) {
            retryLoad();
        }
        if (rewardGranted) {
            // Resetting here makes the next ad start unrewarded.
            rewardGranted = false;
            manager.callback.onSuccess("Video");
        } else {
            manager.callback.onFailure("Video", StringRes.get(StringTable.videoNotRewarded));
        }
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        SdkManager.logEvent(LogEvents.VIDEO_LOAD_FAILED);
        // A foreground failure reaches the caller; a background one only schedules another try.
        if (!backgroundLoad) {
            // The failure is told now, so show's not-ready timeout must not tell it again.
            showHandler.removeCallbacksAndMessages(null);
            manager.callback.onFailure("Video", StringRes.get(StringTable.videoLoadError));
            SdkManager.logEvent(LogEvents.VIDEO_FAILED);
        } else {
            if (SdkManager.hasConfigKey(StringRes.get(StringTable.videoAutoReloadKey)) && SdkManager.getDoubleConfig(StringRes.get(StringTable.videoAutoReloadKey)) > 0) {
                retryAttempt++;
                // Exponential backoff, capped at 64 seconds
                long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttempt)));
                // This Handler is not tracked, so loadAd's cancel does not stop these retries.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        retryLoad();
                    }
                }, delayMillis);
            }
        }
    }

    MaxAd lastAd = null;

    @Override
    public void onAdLoaded(MaxAd ad) {
        lastAd = ad;
        // A successful load resets the backoff, so the next failure streak starts again at 2 s.
        retryAttempt = 0;
        manager.onMaxAdLoaded(ad);
        // A foreground load cancels show's timeout before showing, so the caller does not also
        // hear not ready.
        if (!backgroundLoad) {
            showHandler.removeCallbacksAndMessages(null);
            showAd();
        }
        SdkManager.logEvent(LogEvents.VIDEO_LOADED);
    }

    @Override
    public void onUserRewarded(MaxAd ad, MaxReward reward) {
        // Read and cleared in onAdHidden, which reports the outcome.
        rewardGranted = true;
        SdkManager.logEvent(LogEvents.VIDEO_REWARDED);
    }
}
