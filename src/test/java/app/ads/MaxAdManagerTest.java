/*
 * Robolectric tests run the ad flows end to end: rewarded video, interstitial rounds, banners and
 * native cards. They read the outcome from three places: the recorder's event list, ReportSender's
 * report list and the activity's content views. Each test gets a fresh AppActivity and an emptied
 * report list, and idle advances the main looper's clock so round timeouts and countdowns fire at
 * known times. Helpers swap the remote config, switch the shadowed network on and off, and build a
 * MaxAdManager whose two bidders already hold fills.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.applovin.mediation.AdapterUtils;
import com.applovin.mediation.MaxAd;
import com.applovin.sdk.StandInFills;
import com.cytatix.supermarketsortingpuzzle.AppActivity;
import com.cytatix.supermarketsortingpuzzle.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import ads.InterstitialAdManager;
import ads.NativeAdView;
import ads.NativeBannerAd;
import ads.RewardedVideoAd;
import app.sdk.GameSdk;
import helper.RateDialog;
import plugin.AdCallback;
import plugin.AdInitListener;
import sdk.core.SdkManager;
import service.ReportSender;

/**
 * The ad jobs through the hub, with the remote config the pom points at (remote-config.json), and
 * the rules they rest on with a plug-in and bidders of the test's own. Every hidden key is "", so
 * the config's banner entries name the ad unit "", which never fills, and its interstitial entries
 * make no bidder: bidders that fill are made here with ad units of their own.
 */
@RunWith(RobolectricTestRunner.class)
public class MaxAdManagerTest {
    /**
     * Callback events in arrival order, written as "ready <placement>" or "failed <placement>";
     * tests compare the whole list, so an extra or missing event fails them.
     */
    private final List<String> results = new ArrayList<>();
    private final AdCallback recorder = new AdCallback() {
        public void onVideoReady(String placement) {
            results.add("ready " + placement);
        }

        public void onVideoFailed(String placement, String message) {
            results.add("failed " + placement);
        }
    };
    private Activity activity;

    @Before
    public void start() {
        // setup drives the activity to resumed, so its content frame exists for rateDialogShown,
        // panel watching and addContentView.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // The report list outlives each test, so it is cleared here; otherwise contains and
        // indexOf could match stages left by an earlier test.
        ReportSender.reports.clear();
    }

    private static void idle(long ms) {
        // Moves the main looper's clock forward by ms and runs every task due by then, so posted
        // timeouts fire at the exact time a test names.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** Serves json as the remote config and lets the hub fetch it, as at start. */
    private static void remoteConfig(String json) throws Exception {
        File file = File.createTempFile("remote-config", ".json");
        Files.write(file.toPath(), json.getBytes("UTF-8"));
        // The current URL is saved and put back right after init, so the temporary file serves
        // only this fetch and later tests see their usual config.
        String url = System.getProperty("sdk.config.url");
        System.setProperty("sdk.config.url", file.toURI().toString());
        SdkManager.init(RuntimeEnvironment.getApplication(), null);
        System.setProperty("sdk.config.url", url);
    }

    private boolean rateDialogShown() {
        // Checks only direct children of the content frame; a RateDialog nested deeper would not
        // count.
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof RateDialog) return true;
        }
        return false;
    }

    @Test
    public void rewardedVideoThroughTheHubIsReadyAfterTheReward() {
        // The purchase listener does nothing here: only the recorder's video events are checked.
        GameSdk.init(activity, recorder, new AdInitListener() {
            public void onProductsQueried(JSONObject products) {
            }

            public void onPurchaseFailed(String message) {
            }

            public void onPurchaseSucceeded(String message) {
            }
        });
        idle(15000);
        // Cleared after the 15 seconds of start-up, so index 0 below is the first call the show
        // causes.
        com.singular.sdk.Singular.calls.clear();
        GameSdk.showVideo();
        idle(100);
        assertEquals(List.of("ready Video"), results);
        assertTrue(ReportSender.reports.contains("reportStage REWARD_VIDEO AD_ID_REQUEST_SUCCESS"));
        // The paid impression's revenue reaches the statistics plug-ins through the hub.
        assertEquals("adRevenue", com.singular.sdk.Singular.calls.get(0).method);
    }

    @Test
    public void interstitialRoundThroughTheHubClosesAtTheTimeout() {
        // The round timeout reads the key "", which holds the version name "1.0": one second.
        GameSdk.showInterstitial();
        // 900 ms is still inside the one-second round: the request stage is already reported but
        // no dialog yet, and the next 200 ms crosses the timeout.
        idle(900);
        assertTrue(ReportSender.reports.contains("reportStage INTERSTITIAL AD_ID_REQUEST"));
        assertFalse(rateDialogShown());
        idle(200);
        // The config's entries make no bidder, so the round ends empty and asks for a rating.
        assertTrue(rateDialogShown());
    }

    /** Sets the active network in Robolectric's connectivity shadow and sends the change broadcast. */
    private void network(NetworkInfo info) {
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Runs the receivers the broadcast reached without moving the clock.
        idle(0);
    }

    /** Three interstitial rounds through the hub that find no ad: which of them add the no-network panel? */
    private List<Boolean> panelAddedByEmptyRounds() {
        // One flag per round, appended before the round starts so the listener always marks the
        // current one.
        List<Boolean> added = new ArrayList<>();
        ((ViewGroup) activity.findViewById(android.R.id.content)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            // setOnHierarchyChangeListener replaces any earlier listener, so a second call stops
            // updating the first call's list; the panel is told apart by its no_network text.
            public void onChildViewAdded(View parent, View child) {
                if (child instanceof TextView && activity.getString(R.string.no_network).contentEquals(((TextView) child).getText())) {
                    added.set(added.size() - 1, true);
                }
            }

            public void onChildViewRemoved(View parent, View child) {
            }
        });
        for (int i = 0; i < 3; i++) {
            added.add(false);
            GameSdk.showInterstitial();
            // 1100 ms passes the one-second round timeout, so each round is over before the next
            // begins.
            idle(1100);
        }
        return added;
    }

    @Test
    public void emptyInterstitialRoundsOfflineShowTheNoNetworkPanelPastTheCheckCount() {
        // The shadow's starting network is kept so the test can go back online at the end and
        // leave later tests connected.
        NetworkInfo online = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        network(online);
        // Online, no empty round adds the panel.
        assertEquals(List.of(false, false, false), panelAddedByEmptyRounds());
        network(null);
        // no_network_check_count is unset: past 2 checks, so the third offline round shows it.
        assertEquals(List.of(false, false, true), panelAddedByEmptyRounds());
        network(online);
    }

    @Test
    public void bannerThroughTheHubFallsBackOverEveryEntryThenFails() {
        GameSdk.showBanner("{\"\":true}");
        idle(100);
        List<String> reports = ReportSender.reports;
        // Earlier reports may come before the banner's, so the check anchors at the first
        // "logEvent 0" and expects the three entries tried in order, then the failure stage.
        int first = reports.indexOf("logEvent 0");
        assertEquals(List.of("logEvent 0", "logEvent 1", "logEvent 2", "reportStage BANNER AD_ID_REQUEST_FAIL"),
                List.of(reports.get(first), reports.get(first + 1), reports.get(first + 2), reports.get(first + 3)));
    }

    /**
     * Builds a manager with an interstitial bidder on inter-unit filling at 0.003 and a native
     * bidder on native-unit at 0.002; both render into manager.nativeLayout, where tests later
     * look for the card and its close controls.
     */
    private MaxAdManager biddersFilled(InterstitialAdManager inter, NativeAdView nat) {
        MaxAdManager manager = new MaxAdManager();
        manager.init(activity, recorder);
        StandInFills.setFill("inter-unit", 0.003, "AppLovin");
        StandInFills.setFill("native-unit", 0.002, "AppLovin");
        inter.setup(manager, activity, "inter-unit", 0, manager.nativeLayout);
        nat.init(manager, activity, "native-unit", 1, manager.nativeLayout);
        // Bids that come between rounds are priced for the next round.
        inter.tryShow();
        nat.tryShow();
        idle(0);
        // Zeroed after the loads run, so an assertion on it reads only what the next shown round
        // records.
        AdapterUtils.lastInterstitialAdEcpm = 0;
        return manager;
    }

    @Test
    public void roundShowsTheHighestBidWhenItsTimeoutEnds() {
        MaxAdManager manager = biddersFilled(new InterstitialAdManager(), new NativeAdView());
        manager.showInterstitial();
        idle(900);
        // At 900 ms the round still collects bids, so nothing has been shown yet.
        assertEquals(0, AdapterUtils.lastInterstitialAdEcpm, 0);
        idle(200);
        // After the timeout the higher bid wins: 0.003 over 0.002, recorded as 3.0, the same
        // thousandfold scale as 2.0 for the native card in the next test.
        assertEquals(3.0, AdapterUtils.lastInterstitialAdEcpm, 1e-9);
        assertTrue(ReportSender.reports.contains("reportStage INTERSTITIAL AD_ID_REQUEST_SUCCESS"));
    }

    @Test
    public void priceMultiplierLetsTheNativeCardWinAndItClosesAfterTheCountdown() throws Exception {
        // The multiplier, the round timeout and the close countdown all read the one key "".
        remoteConfig("{\"\":2}");
        MaxAdManager manager = biddersFilled(new InterstitialAdManager(), new NativeAdView());
        manager.showInterstitial();
        // With the value 2 the round lasts two seconds, so 2100 ms is just past it; the multiplier
        // lifts the native bid over the interstitial's, yet the recorded value is the native
        // fill's own 2.0.
        idle(2100);
        assertEquals(2.0, AdapterUtils.lastInterstitialAdEcpm, 1e-9);
        View card = manager.nativeLayout.findViewById(R.id.ad_card);
        assertTrue(card.isShown());
        // The close wrapper stays hidden while the countdown runs; 2000 ms later, the same value
        // read as seconds, the close button shows.
        assertFalse(manager.nativeLayout.findViewById(R.id.close_wrapper).isShown());
        idle(2000);
        View close = manager.nativeLayout.findViewById(R.id.close_button);
        assertTrue(close.isShown());
        close.performClick();
        assertFalse(card.isShown());
    }

    @Test
    public void aCardShownAfterACollapsedBannerFillsTheScreenAndOutlastsTheBannerTime() {
        NativeAdView nat = new NativeAdView();
        MaxAdManager manager = biddersFilled(new InterstitialAdManager(), nat);
        nat.collapseToBanner();
        nat.loadAd();
        idle(0);
        // The card was collapsed to banner size before this load, yet it is shown at MATCH_PARENT
        // (-1) height and stays up past the banner time.
        nat.showAd();
        assertEquals(-1, manager.nativeLayout.getChildAt(0).getLayoutParams().height);
        idle(3100); // past bannerShowTime
        assertTrue(manager.nativeLayout.findViewById(R.id.ad_card).isShown());
    }

    @Test
    public void anExpiredCachedCardIsRequestedAgainThroughTheThrottledLoad() throws Exception {
        NativeAdView nat = new NativeAdView();
        biddersFilled(new InterstitialAdManager(), nat);
        // Held to compare by identity: the reload must put a new MaxAd in place.
        MaxAd cached = nat.maxAd;
        // The load ratio and the expiry read the one key "": -1 takes the throttled load and
        // expires every cached ad.
        remoteConfig("{\"\":-1}");
        nat.tryShow();
        idle(0);
        assertNotSame(cached, nat.maxAd);
    }

    @Test
    public void rewardedFailuresReachTheCallback() {
        MaxAdManager manager = new MaxAdManager();
        manager.init(activity, recorder);
        // Five failures are expected in all: this missing unit, the unfilled show, the not-ready
        // show, the display failure and the close without a reward.
        manager.showVideo(); // no reward unit
        RewardedVideoAd unfilled = new RewardedVideoAd();
        unfilled.init(activity, manager, "");
        SdkManager.videoRequested = true;
        unfilled.show(); // no fill: one failure, the not-ready timeout is cancelled
        // 3000 ms gives the not-ready timeout time to fire had it not been cancelled; a sixth
        // failure in the list would show it did.
        idle(3000);
        RewardedVideoAd video = new RewardedVideoAd();
        video.init(activity, manager, "reward-unit");
        SdkManager.videoRequested = false;
        video.show(); // not ready
        video.onAdDisplayFailed(null, null);
        video.onAdHidden(null); // closed without a reward
        assertEquals(List.of("failed Video", "failed Video", "failed Video", "failed Video", "failed Video"), results);
    }

    @Test
    public void nativeBannerShowsInItsLayerAndItsCloseButtonRemovesIt() throws Exception {
        remoteConfig("{\"\":true}"); // shows the close button
        MaxAdManager manager = new MaxAdManager();
        manager.init(activity, recorder);
        // A fresh full-screen layer holds only the banner, so an empty layer afterwards proves the
        // whole banner view was removed.
        RelativeLayout layer = new RelativeLayout(activity);
        activity.addContentView(layer, new ViewGroup.LayoutParams(-1, -1));
        NativeBannerAd banner = new NativeBannerAd();
        banner.setup(manager, activity, "banner-unit", 0, layer);
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        banner.showWithSize(-1, -2);
        idle(0);
        assertTrue(layer.findViewById(R.id.title).isShown());
        assertTrue(ReportSender.reports.contains("reportStage BANNER AD_ID_REQUEST_SUCCESS"));
        layer.findViewById(R.id.close_button).performClick();
        assertEquals(0, layer.getChildCount());
    }
}
