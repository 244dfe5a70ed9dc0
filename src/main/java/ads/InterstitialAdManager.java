/*
 * Drives one interstitial ad unit through the mediation SDK, and setup must run first because it
 * stores the session, activity and unit id and creates the ad with this object as its listener.
 * tryShow either hands an already loaded, still fresh ad to the session or starts a new load, and
 * showAd displays the ad once it is ready. Load failures retry after doubling delays, up to a
 * configurable count. A successful load stamps loadedAt so isFresh can expire cached ads. Display,
 * hide and revenue callbacks update the shared session's pause flag, retry call and revenue
 * reporting.
 */
package ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;

import com.applovin.mediation.AdapterUtils;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import app.ads.MaxAdManager;
import app.constants.AdEvent;
import app.constants.AdFormat;
import app.constants.EmptyStrings;
import app.constants.StringTable;
import sdk.core.SdkManager;
import strings.StringRes;

public class InterstitialAdManager extends AdBase implements MaxAdListener {

    private MaxInterstitialAd interstitialAd = null;
    private Activity activity;
    private String adUnitId = "";
    /**
     * loadRetries counts consecutive load failures and drives the backoff. tryShow resets it
     * before a fresh load, and so does a successful load or exceeding maxRetries.
     */
    private int loadRetries, position = -1;
    private MaxAdManager session;
    /**
     * When true, onAdLoaded does not notify the session. load() sets it, while the direct loads in
     * tryShow clear it so the loaded ad is handed over.
     */
    private boolean loadRequested = false;
    private boolean preloadEnabled = false;
    private int counter = 0;
    private int failCount = -1;
    /**
     * These defaults are replaced from remote config in setup and again in tryShow when the keys
     * exist.
     */
    private int maxRetries = 5;
    private int retryLimit = 3;
    /**
     * Millisecond time of the last load() call that passed its five-second throttle.
     */
    long lastRequestTime = 0;
    Lifecycle lifecycle = new Lifecycle() {
        @Override
        public void addObserver(LifecycleObserver observer) {

        }

        @Override
        public Lifecycle.State getCurrentState() {
            return null;
        }

        @Override
        public void removeObserver(LifecycleObserver observer) {

        }
    };
    /**
     * Millisecond time of the last successful load. It is zeroed after display, so the shown ad's
     * age becomes huge and isFresh rejects it.
     */
    private long loadedAt = 0;
    Handler handler = new Handler(Looper.getMainLooper());

    // True while the loaded ad is younger than the configured timeout.
    private boolean isFresh() {
        long t = System.currentTimeMillis();
        // The session's bid timeout in seconds is the default limit, replaced by the cache-timeout
        // config value when present. The age is truncated to whole seconds: with timeout 60, an ad
        // loaded 60.9 s ago gives 60 and stays fresh, while one loaded 61 s ago is stale.
        long timeout = session.bidTimeoutSeconds;
        if (SdkManager.hasConfigKey(StringRes.get(EmptyStrings.cacheTimeoutKey))) {
            timeout = SdkManager.getIntConfig(StringRes.get(EmptyStrings.cacheTimeoutKey));
        }
        if ((t - loadedAt) / 1000 > timeout) {
            SdkManager.logEvent(StringRes.get(EmptyStrings.cacheExpiredMessage));
            return false;
        }
        return true;
    }

    public InterstitialAdManager() {
    }

    @Override
    public String getNetworkName() {
        // maxAd is assigned in onAdLoaded; while no ad is ready this returns empty text.
        if (isReady()) {
            return maxAd.getNetworkName();
        }
        return "";
    }

    @Override
    public boolean isReady() {
        return interstitialAd.isReady();
    }

    @Override
    public void load() {
        // Loads only when no ad is ready, and drops calls arriving under five seconds after the
        // last accepted one. For example, a call 3 s later gives secs 3 and returns without
        // loading.
        if (!interstitialAd.isReady()) {

            long millis = System.currentTimeMillis();
            long secs = (millis - lastRequestTime) / 1000;
            if (secs < 5) {
                return;
            }
            lastRequestTime = millis;
            loadRequested = true;
            loadAd();
        }
    }

    @Override
    public void destroy() {

    }


    @Override
    public void tryShow() {
        try {
            SdkManager.logEvent(StringTable.showRequested);
            // Config is reread on every show request, so remote changes apply without calling
            // setup again.
            if (SdkManager.hasConfigKey(StringRes.get(EmptyStrings.preloadKey))) {
                preloadEnabled = SdkManager.getBoolConfig(StringRes.get(EmptyStrings.preloadKey));
            }
            if (SdkManager.hasConfigKey(StringRes.get(EmptyStrings.retryLimitKey))) {
                retryLimit = SdkManager.getIntConfig(StringRes.get(EmptyStrings.retryLimitKey));
            }
            if (SdkManager.hasConfigKey(StringRes.get(EmptyStrings.maxRetriesKey))) {
                maxRetries = SdkManager.getIntConfig(StringRes.get(EmptyStrings.maxRetriesKey));
            }
            // A ready ad within its freshness window is reported straight to the session instead
            // of loading another.
            if (interstitialAd != null && interstitialAd.isReady() && isFresh()) {
                session.onAdLoaded(this);
                SdkManager.logEvent(StringTable.showCached);
            } else {
                // A new show cycle starts the failure count from zero.
                loadRetries = 0;
                if (SdkManager.hasConfigKey(StringRes.get(EmptyStrings.refreshSecondsKey))) {
                    double secs = SdkManager.getDoubleConfig(StringRes.get(EmptyStrings.refreshSecondsKey));
                    // A refresh interval of zero or less goes through the throttled load(), which
                    // also suppresses the session notification on load. A positive interval, or no
                    // config at all, loads directly with the notification enabled.
                    if (secs <= 0) {
                        load();
                    } else {
                        loadRequested = false;
                        loadAd();
                    }
                } else {
                    loadRequested = false;
                    loadAd();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void showAd() {
        try {
            // Nothing happens when no ad is ready. Otherwise the session's view is hidden before
            // the full-screen ad appears.
            if (interstitialAd.isReady()) {
                session.hideView();
                interstitialAd.showAd(adUnitId, activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Undoes the pause set in onAdDisplayed and calls the session's retry hook with 1.
     */
    public void resetState() {
        session.isPaused = false;
        session.onRetryAd(1);
    }

    public void setup(MaxAdManager manager, Activity activity, String adUnitId, int position, RelativeLayout adView) {
        this.adUnitId = adUnitId;
        this.position = position;
        this.session = manager;
        this.activity = activity;
        if (SdkManager.hasConfigKey(StringRes.get(EmptyStrings.preloadKey))) {
            preloadEnabled = SdkManager.getBoolConfig(StringRes.get(EmptyStrings.preloadKey));
        }
        if (SdkManager.hasConfigKey(StringRes.get(EmptyStrings.retryLimitKey))) {
            retryLimit = SdkManager.getIntConfig(StringRes.get(EmptyStrings.retryLimitKey));
        }
        if (SdkManager.hasConfigKey(StringRes.get(EmptyStrings.maxRetriesKey))) {
            maxRetries = SdkManager.getIntConfig(StringRes.get(EmptyStrings.maxRetriesKey));
        }
        // The ad object is created only after config is read, and this instance becomes its
        // listener, so every callback below depends on setup having run.
        interstitialAd = new MaxInterstitialAd(adUnitId, activity);
        interstitialAd.setListener(this);
        interstitialAd.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd ad) {
                // Revenue is per impression, so the factor 1000 gives the per-thousand figure
                // stored on AdapterUtils. For example, 0.002 becomes 2.0.
                double revenue = ad.getRevenue();
                //Current interstitialAd ecpm
                AdapterUtils.lastInterstitialAdEcpm = revenue * 1000;

                manager.reportRevenue(ad);

                String adNetwork = ad.getNetworkName();
                adNetwork = adNetwork.toLowerCase();
                String currency = StringRes.get(EmptyStrings.currencyLabel);
                String formattedRevenue = MaxAdManager.formatNumber(revenue, 8);
                // Each paid impression also tells the manager a display happened under the default
                // ad key and bumps the SDK's shared review counter.
                manager.onAdDisplayed(StringRes.get(EmptyStrings.defaultAdKey));
                SdkManager.reviewCount++;
            }
        });
    }

    public void loadAd() {
        SdkManager.logEvent(StringTable.loadRequested);
        if (interstitialAd != null) {
            interstitialAd.loadAd();
        } else {
            SdkManager.logEvent(StringTable.adMissing);
        }
    }


    @Override
    public void onAdClicked(MaxAd ad) {
        SdkManager.logEvent(StringTable.adClicked);
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        try {
            // A failed display immediately requests a new load and zeroes the session's refresh
            // time.
            loadAd();
            SdkManager.logEvent(StringTable.displayFailed);
            session.lastRefreshTime = 0;
        } catch (Exception e) {
            SdkManager.logEvent(StringRes.get(EmptyStrings.displayFailedPrefix) + e.getMessage());
        }
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        try {
            session.onAdCompleted();
            // The session stays paused while the ad covers the screen, and onAdHidden clears the
            // flag through resetState.
            session.isPaused = true;
            JSONObject dparam = new JSONObject();
            dparam.put(StringRes.get(EmptyStrings.countryCodeKey), MaxAdManager.appLovinSdk.getConfiguration().getCountryCode());
            dparam.put(StringRes.get(EmptyStrings.networkNameKey), ad.getNetworkName());
            dparam.put(StringRes.get(EmptyStrings.adUnitIdKey), ad.getAdUnitId());
            dparam.put(StringRes.get(EmptyStrings.adFormatKey), ad.getFormat().getLabel());
            dparam.put(StringRes.get(EmptyStrings.placementKey), ad.getPlacement());
            dparam.put(StringRes.get(EmptyStrings.creativeIdKey), ad.getCreativeId());
            dparam.put(StringRes.get(EmptyStrings.revenueKey), ad.getRevenue());
            SdkManager.reportAdResult(AdFormat.INTERSTITIAL,
                    AdEvent.AD_ID_REQUEST_SUCCESS);
            SdkManager.logEvent(StringTable.adDisplayed);
            SdkManager.logEvent(StringTable.displayTracked);
            session.onAdShown();
            // Zeroing loadedAt makes isFresh reject the ad just shown, so the next tryShow loads a
            // new one.
            loadedAt = 0;
        } catch (Exception e) {
            // Exceptions in the display bookkeeping are reported as an event instead of reaching
            // the SDK.
            SdkManager.reportEventWithParam("\u63d2\u5c4f\u5c55\u793a\u5931\u8d25",
                    "0105-\u63d2\u5c4f\u5c55\u793a\u6210\u529f-\u6355\u6349\u5230\u5f02\u5e38 erro-" + e.getMessage());
        }
    }


    @Override
    public void onAdHidden(MaxAd ad) {
        resetState();

    }

    @Override
    public void onAdLoadFailed(String adId, MaxError error) {
        try {
            SdkManager.logEvent(StringTable.loadFailed);
        } catch (Exception e) {

        }
        // Once failures exceed maxRetries, the counter resets and no retry is scheduled, so the
        // next tryShow or load starts over.
        if (++loadRetries > maxRetries) {
            SdkManager.logEvent(StringRes.get(EmptyStrings.retriesExhaustedPrefix) + maxRetries + StringRes.get(EmptyStrings.retriesSuffix));
            loadRetries = 0;
        } else {
            // Exponential backoff: 2^n seconds, capped at 64
            final long delay = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, loadRetries)));

            // A Handler built without a Looper binds to the calling thread's looper, so the retry
            // runs on the thread that delivered this callback.
            Handler handler1 = new Handler();
            handler1.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SdkManager.logEvent(StringRes.get(EmptyStrings.retryPrefix) + maxRetries + StringRes.get(EmptyStrings.retriesSuffix));
                    loadAd();
                }
            }, delay);
        }
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        try {
            this.maxAd = ad;
            SdkManager.logEvent(StringTable.adLoaded);
            // Loads started through load() leave the session un-notified. Only the direct loads in
            // tryShow hand the ad over here.
            if (!this.loadRequested) {
                session.onAdLoaded(this);
            }
            loadedAt = System.currentTimeMillis();
            session.onMaxAdLoaded(ad);
            SdkManager.logEvent(StringTable.loadTracked);
            // A success restores the full retry budget for later failures.
            loadRetries = 0;
        } catch (Exception e) {
            SdkManager.logEvent("\u603b\u63d2\u5c4f\u8c03\u7528\u5931\u8d25_\u63d2\u5c4f\u8bf7\u6c42\u6210\u529f-\u6355\u6349\u5230\u5f02\u5e38 erro-"
                    + e.getMessage());
        }
    }
}
