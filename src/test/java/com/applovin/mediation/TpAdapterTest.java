/*
 * Drives TpAdapter through MAX's adapter calls for each ad format and checks the listener
 * callbacks it makes, in order. Each test first uses ATSDK.setFill to set what a placement fills
 * with, at which eCPM and from which network. It then builds an adapter through adapter(), loads
 * with custom parameters that carry the placement id and the bid eCPM, and runs the main looper
 * with idle so that posted answers arrive. The shared Calls object records every callback:
 * calls.names holds the names, with the error code in parentheses for failures, and calls.args
 * holds the matching arguments. Some state is static and reaches across adapter instances, such as
 * initialized and lastLoadedInterstitialAdTime.
 */
package com.applovin.mediation;

import static com.applovin.mediation.Calls.custom;
import static com.applovin.mediation.Calls.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.anythink.core.api.ATSDK;
import com.anythink.nativead.api.ATNative;
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxNativeAdAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters;
import com.applovin.mediation.nativeAds.MaxNativeAd;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder;
import com.applovin.sdk.AppLovinSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import res.LayoutIds;
import res.ViewIds;
import util.DimenUtils;

/** TpAdapter as MAX drives it: created with the sdk, initialized, then load and show per format. */
@RunWith(RobolectricTestRunner.class)
public class TpAdapterTest {
    private Activity activity;
    /**
     * JUnit builds a new test object for each test, so this recorder, and with it names and args,
     * starts empty every time.
     */
    private final Calls calls = new Calls();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Builds an adapter as MAX does and initializes it with server parameters carrying app_id and
     * app_key. Its status callback is ignored, so a test that needs the status must pass its own
     * callback.
     */
    private TpAdapter adapter() {
        TpAdapter adapter = new TpAdapter(AppLovinSdk.getInstance(activity));
        Bundle server = new Bundle();
        server.putString("app_id", "a100");
        server.putString("app_key", "k100");
        adapter.initialize(new MaxAdapterInitializationParameters(server), activity, (status, message) -> { });
        return adapter;
    }

    @Test
    public void interstitialLoadsAndShows() throws Exception {
        // Placement b1001 fills at 2.0 and the bid below is also 2.0. The load succeeds, because a
        // fill equal to the bid counts, as the no-fill test also shows.
        ATSDK.setFill("b1001", 2.0, "Pangle");
        TpAdapter adapter = adapter();
        MaxInterstitialAdapterListener listener = calls.of(MaxInterstitialAdapterListener.class);
        adapter.loadInterstitialAd(custom("id", "b1001", "ecpm", 2.0), activity, listener);
        // Runs what the load posted, so onInterstitialAdLoaded is recorded before the show starts.
        idle(0);
        adapter.showInterstitialAd(custom("id", "b1001", "ecpm", 2.0), activity, listener);
        idle(0);
        // A second initialize still reports INITIALIZED_SUCCESS, even with no app_id or app_key,
        // and it reports at once, since no idle follows. Its status is therefore the last entry,
        // after the three ad callbacks.
        adapter.initialize(new MaxAdapterInitializationParameters(new Bundle()), activity, (status, message) -> calls.names.add(status.name()));
        assertEquals(List.of("onInterstitialAdLoaded", "onInterstitialAdDisplayed", "onInterstitialAdHidden", "INITIALIZED_SUCCESS"), calls.names);
    }

    @Test
    public void rewardedLoadsShowsAndRewards() throws Exception {
        // The fill at 3.0 is above the 2.0 bid, so the rewarded ad loads. The expected order puts
        // the reward between the display and the hidden callback.
        ATSDK.setFill("b1002", 3.0, "Mintegral");
        TpAdapter adapter = adapter();
        MaxRewardedAdapterListener listener = calls.of(MaxRewardedAdapterListener.class);
        adapter.loadRewardedAd(custom("id", "b1002", "ecpm", 2.0), activity, listener);
        idle(0);
        adapter.showRewardedAd(custom("id", "b1002", "ecpm", 2.0), activity, listener);
        idle(0);
        assertEquals(List.of("onRewardedAdLoaded", "onRewardedAdDisplayed", "onUserRewarded", "onRewardedAdHidden"), calls.names);
    }

    @Test
    public void bannerLoadsRenderedByTheBinderAndShowsOnScreen() throws Exception {
        ATSDK.setFill("b1003", 1.2, "Pangle");
        // onAdViewAdLoaded hands over the rendered banner view as its first argument, which is
        // read back from calls.args below.
        adapter().loadAdViewAd(custom("id", "b1003", "ecpm", 1.0), MaxAdFormat.BANNER, activity, calls.of(MaxAdViewAdapterListener.class));
        idle(0);
        assertEquals(List.of("onAdViewAdLoaded"), calls.names);
        View banner = (View) calls.args.get(0)[0];
        assertEquals("Learn more", ((Button) banner.findViewById(ViewIds.CTA)).getText().toString());
        // Displayed is reported only once the view is on screen; before this addContentView the
        // list held only the load.
        activity.addContentView(banner, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        idle(0);
        assertEquals(List.of("onAdViewAdLoaded", "onAdViewAdDisplayed"), calls.names);
    }

    @Test
    public void nativeInterstitialShowsFullScreenUntilClosed() throws Exception {
        ATSDK.setFill("b1004", 2.2, "Mintegral");
        TpAdapter adapter = adapter();
        MaxInterstitialAdapterListener listener = calls.of(MaxInterstitialAdapterListener.class);
        // The native interstitial shows full screen in the given activity, and a click on its
        // close view yields onInterstitialAdHidden.
        adapter.loadNativeInterstitialAd(custom("id", "b1004", "ecpm", 2.0), activity, listener);
        idle(0);
        adapter.showNativeInterstitialAd(custom("id", "b1004", "ecpm", 2.0), activity, listener);
        idle(0);
        View close = activity.findViewById(ViewIds.closeView);
        assertTrue(close.isShown());
        close.performClick();
        idle(0);
        assertEquals(List.of("onInterstitialAdLoaded", "onInterstitialAdDisplayed", "onInterstitialAdHidden"), calls.names);

        Activity next = Robolectric.buildActivity(Activity.class).setup().get(); // the next show comes from another activity
        // The same adapter loads and shows again for the new activity, and the close view must be
        // found and shown in that activity.
        adapter.loadNativeInterstitialAd(custom("id", "b1004", "ecpm", 2.0), next, listener);
        idle(0);
        adapter.showNativeInterstitialAd(custom("id", "b1004", "ecpm", 2.0), next, listener);
        idle(0);
        assertTrue(next.findViewById(ViewIds.closeView) != null && next.findViewById(ViewIds.closeView).isShown());
    }

    @Test
    public void nativeLoadsThenRendersAMaxNativeAdThatShows() throws Exception {
        ATSDK.setFill("b1005", 1.8, "Pangle");
        TpAdapter adapter = adapter();
        MaxNativeAdAdapterListener listener = calls.of(MaxNativeAdAdapterListener.class);
        adapter.loadNativeAd(custom("id", "b1005", "ecpm", 1.5), activity, listener);
        idle(0);
        adapter.renderNativeAd(listener);
        idle(50);
        // Index 1 is the second onNativeAdLoaded, the one renderNativeAd made; index 0 came from
        // the load.
        MaxNativeAd ad = (MaxNativeAd) calls.args.get(1)[0];
        // The view binds only a title text view from the nativeInterstitial layout.
        // prepareViewForInteraction ties the ad to it, and displayed is reported once the view is
        // added to the activity.
        MaxNativeAdView view = new MaxNativeAdView(new MaxNativeAdViewBinder.Builder(LayoutIds.nativeInterstitial).setTitleTextViewId(ViewIds.titleText).build(), activity);
        ad.prepareViewForInteraction(view);
        activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        idle(0);
        assertEquals(List.of("onNativeAdLoaded", "onNativeAdLoaded", "onNativeAdDisplayed"), calls.names);
        assertNull(calls.args.get(0)[0]); // the load alone hands MAX no ad: renderNativeAd builds it

        adapter.onDestroy(); // the ad is released: a later tap reaches nobody
        view.getTitleTextView().performClick();
        idle(0);
        // Three names are expected: the two loads and the display. The click after onDestroy adds
        // none.
        assertEquals(3, calls.names.size());
    }

    @Test
    public void everyInstanceRequestsNativeAdsAtTheSizeInitializeSetsEvenWithoutAnActivity() throws Exception {
        // initialized is a static AtomicBoolean shared by all TpAdapter instances, so what the
        // first initialize below sets also holds for the second adapter.
        Field initialized = TpAdapter.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        ((AtomicBoolean) initialized.get(null)).set(false); // as in a new process
        Bundle server = new Bundle();
        server.putString("app_id", "a100");
        server.putString("app_key", "k100");
        // This first initialize runs with a null activity. The native size it sets must still
        // reach the request of the second instance.
        new TpAdapter(AppLovinSdk.getInstance(activity)).initialize(new MaxAdapterInitializationParameters(server), null, (status, message) -> calls.names.add(status.name()));
        TpAdapter second = adapter();
        second.loadNativeInterstitialAd(custom("id", "b1009", "ecpm", 1.0), activity, calls.of(MaxInterstitialAdapterListener.class));
        Field extra = ATNative.class.getDeclaredField("localExtra");
        extra.setAccessible(true);
        assertEquals("INITIALIZED_SUCCESS", calls.names.get(0));
        // key_width in the second adapter's ATNative local extras must equal 340 dp converted to
        // pixels for this activity. No idle runs before the check, so the load call itself must
        // have set it.
        assertEquals(DimenUtils.dpToPx(activity, 340.0f), ((Map<?, ?>) extra.get(second.mAtNativeInterstitial)).get("key_width"));
    }

    @Test
    public void aLoadedInterstitialIsAnsweredFromCacheUntilItExpires() throws Exception {
        ATSDK.setFill("b1006", 2.0, "Pangle");
        TpAdapter adapter = adapter();
        MaxInterstitialAdapterListener listener = calls.of(MaxInterstitialAdapterListener.class);
        adapter.loadInterstitialAd(custom("id", "b1006", "ecpm", 2.0), activity, listener);
        idle(0);
        // The second load needs no idle: within the valid time the cached ad answers before the
        // call returns.
        adapter.loadInterstitialAd(custom("id", "b1006", "ecpm", 2.0), activity, listener);
        assertEquals(2, calls.names.size()); // answered at once, from cache

        // Moving the static load time back by the full valid time makes the cached ad count as
        // expired on the next load.
        TpAdapter.lastLoadedInterstitialAdTime -= AdapterUtils.TOPON_AD_VALID_TIME;
        adapter.loadInterstitialAd(custom("id", "b1006", "ecpm", 2.0), activity, listener);
        assertEquals(2, calls.names.size()); // expired: a new request goes out
        idle(0);
        assertEquals(List.of("onInterstitialAdLoaded", "onInterstitialAdLoaded", "onInterstitialAdLoaded"), calls.names);
    }

    @Test
    public void aFillBelowTheBidOrABidWithoutECpmIsNoFill() throws Exception {
        ATSDK.setFill("b1007", 2.0, "Pangle");
        // Each bid goes to a fresh adapter against a fill of 2.0. A bid of 2.5 is above the fill
        // and 0 carries no eCPM, so both are answered with 204. A bid of 2.0 equals the fill and
        // loads.
        for (double ecpm : new double[]{2.5, 0, 2.0}) {
            adapter().loadRewardedAd(custom("id", "b1007", "ecpm", ecpm), activity, calls.of(MaxRewardedAdapterListener.class));
            idle(0);
        }
        assertEquals(List.of("onRewardedAdLoadFailed(204)", "onRewardedAdLoadFailed(204)", "onRewardedAdLoaded"), calls.names);
    }

    @Test
    public void afterALossTheCachedAdAnswersMaxBidFailCountBidsThenIsReloaded() throws Exception {
        // A fill of 1.0 under a 5.0 bid makes the first adapter's load fail. That loss then
        // governs the loads of the second adapter.
        ATSDK.setFill("b1008", 1.0, "Pangle");
        MaxInterstitialAdapterListener listener = calls.of(MaxInterstitialAdapterListener.class);
        adapter().loadInterstitialAd(custom("id", "b1008", "ecpm", 5.0), activity, listener); // a loss at 5.0 on record
        idle(0);
        TpAdapter adapter = adapter();
        // Clearing here drops the first adapter's failure, so the list holds only the second
        // adapter's answers.
        calls.names.clear();
        // Each of the MaxBidFailCount loads is refused with 204. The three-entry list below holds
        // only while MaxBidFailCount is 3.
        for (int bid = 1; bid <= AdapterUtils.MaxBidFailCount; bid++) {
            adapter.loadInterstitialAd(custom("id", "b1008", "ecpm", 5.0), activity, listener);
            idle(0);
        }
        // With the fill raised to 6.0, the fresh request beats the 5.0 bid. Its answer waits for
        // the looper, so the next assertion still sees only the three failures.
        ATSDK.setFill("b1008", 6.0, "Pangle");
        adapter.loadInterstitialAd(custom("id", "b1008", "ecpm", 5.0), activity, listener); // stale: reloaded
        assertEquals(List.of("onInterstitialAdLoadFailed(204)", "onInterstitialAdLoadFailed(204)", "onInterstitialAdLoadFailed(204)"), calls.names);
        idle(0);
        assertEquals("onInterstitialAdLoaded", calls.names.get(3));
    }
}
