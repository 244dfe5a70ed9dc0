/*
 * Robolectric tests drive CustomAdapterV6 the way MAX would: initialize with an adapter list in
 * the server "app_id", then load and show through recording listeners, with fills set per
 * placement on ATSDK. Each bid's custom parameters carry a dash-separated entry list and a floor.
 * The tests check which entry wins, which callbacks MAX gets and in what order, and when loads
 * time out. Reflection resets the once-per-process flag and reaches the adapter cache, so a test
 * can plant its own sub-adapter.
 */
package com.applovin.mediation;

import static com.applovin.mediation.Calls.custom;
import static com.applovin.mediation.Calls.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.anythink.banner.api.ATBannerView;
import com.anythink.core.api.ATSDK;
import com.applovin.mediation.adapter.MaxAdapter;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxNativeAdAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.applovin.mediation.adapters.MediationAdapterBase;
import com.applovin.sdk.AppLovinSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import res.ViewIds;

/** CustomAdapterV6 as MAX drives it, over the TpAdapter it creates by name. */
@RunWith(RobolectricTestRunner.class)
public class CustomAdapterV6Test {
    /**
     * The adapter list handed to initialize as its app_id: each entry names a sub-adapter and its
     * credentials.
     */
    private static final String ADAPTERS = "{\"ad_adapters\":[{\"name\":\"TpAdapter\",\"app_id\":\"a100\",\"app_key\":\"k100\"},"
            + "{\"name\":\"PgAdapter\",\"app_id\":\"p100\"},{\"name\":\"XmAdapter\",\"app_id\":\"x100\",\"app_secret\":\"s100\"}]}";
    private Activity activity;
    /**
     * One recorder for everything: initialize statuses and listener callbacks go into the same
     * names list, so expected lists mix INITIALIZING with load and show callbacks.
     */
    private final Calls calls = new Calls();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * V6 initializes once per process; each call here starts as a new process would, so the
     * adapter list it is given counts. Completion statuses are recorded.
     */
    private CustomAdapterV6 firstInitialize(String appId) throws Exception {
        // initialized is a private static AtomicBoolean; it is reached by reflection and cleared
        // so this call is treated as the process's first.
        Field initialized = CustomAdapterV6.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        ((AtomicBoolean) initialized.get(null)).set(false);
        CustomAdapterV6 adapter = new CustomAdapterV6(AppLovinSdk.getInstance(activity));
        Bundle server = new Bundle();
        server.putString("app_id", appId);
        // The completion lambda records each status name: INITIALIZING for the full list in these
        // tests, INITIALIZED_FAILURE when no adapter can be made.
        adapter.initialize(new MaxAdapterInitializationParameters(server), activity, (status, message) -> calls.names.add(status.name()));
        return adapter;
    }

    private static MaxAdapterResponseParameters bid(String adapters, double floor) {
        // "i" holds the dash-separated entries, such as t_b2001-tn_b2002, and "v" the floor as a
        // double.
        return custom("i", adapters, "v", floor);
    }

    /** V6's adapters by name; a test that puts a "PgAdapter" there has it taken out after. */
    @SuppressWarnings("unchecked")
    private static Map<String, MediationAdapterBase> cache() throws Exception {
        Field cache = CustomAdapterV6.class.getDeclaredField("adapterCache");
        cache.setAccessible(true);
        return (Map<String, MediationAdapterBase>) cache.get(null);
    }

    @After
    public void tearDown() throws Exception {
        // The cache is static, so a PgAdapter planted by one test would otherwise serve the next.
        cache().remove("PgAdapter");
    }

    /** A sub-adapter whose interstitial loads answer only when the test answers their listeners. */
    public static class LateAdapter extends TpAdapter {
        /**
         * Listeners kept in call order, so index 0 answers the first load and index 1 the second.
         */
        final List<MaxInterstitialAdapterListener> loads = new ArrayList<>();

        public LateAdapter() {
            super(null);
        }

        @Override
        public void loadInterstitialAd(MaxAdapterResponseParameters parameters, Activity activity, MaxInterstitialAdapterListener listener) {
            loads.add(listener);
        }
    }

    @Test
    public void fansTheBidOutToItsAdaptersAndShowsTheHighestECpm() throws Exception {
        ATSDK.setFill("b2001", 2.0, "Pangle");
        ATSDK.setFill("b2002", 4.0, "Mintegral");
        CustomAdapterV6 adapter = firstInitialize(ADAPTERS);
        MaxInterstitialAdapterListener listener = calls.of(MaxInterstitialAdapterListener.class);
        // Both filled entries clear the 1.5 floor, and the tn one at 4.0 beats the t one at 2.0.
        adapter.loadInterstitialAd(bid("t_b2001-tn_b2002-p_p1-m_x1", 1.5), activity, listener);
        idle(0);
        adapter.showInterstitialAd(bid("t_b2001-tn_b2002-p_p1-m_x1", 1.5), activity, listener);
        idle(0);
        assertEquals(List.of("INITIALIZING", "onInterstitialAdLoaded", "onInterstitialAdDisplayed"), calls.names);
        assertTrue(activity.findViewById(ViewIds.titleLayout).isShown()); // the native interstitial won

        // A second round from a fresh initialize: now the t entry leads at 5.0 over 3.0, and its
        // show also brings onInterstitialAdHidden.
        ATSDK.setFill("b2003", 5.0, "Pangle");
        ATSDK.setFill("b2004", 3.0, "Mintegral");
        adapter = firstInitialize(ADAPTERS);
        adapter.loadInterstitialAd(bid("t_b2003-tn_b2004", 1.5), activity, listener);
        idle(0);
        adapter.showInterstitialAd(bid("t_b2003-tn_b2004", 1.5), activity, listener);
        idle(0);
        // subList(3, 7) skips the three names from the first round.
        assertEquals(List.of("INITIALIZING", "onInterstitialAdLoaded", "onInterstitialAdDisplayed", "onInterstitialAdHidden"), calls.names.subList(3, 7));
    }

    @Test
    public void initializeReportsCompletionWhenThereIsNoAdapterToCreate() throws Exception {
        // Two lists with no adapter, then a server bundle with no app_id and no reset, each end in
        // INITIALIZED_FAILURE.
        firstInitialize("{\"ad_adapters\":[]}");
        firstInitialize("{}");
        new CustomAdapterV6(AppLovinSdk.getInstance(activity)).initialize(new MaxAdapterInitializationParameters(new Bundle()), activity,
                (status, message) -> calls.names.add(status.name()));
        assertEquals(List.of("INITIALIZED_FAILURE", "INITIALIZED_FAILURE", "INITIALIZED_FAILURE"), calls.names);
        firstInitialize(ADAPTERS);
    }

    @Test
    public void aBidItCannotReadFailsThatLoadOnly() throws Exception {
        ATSDK.setFill("b2011", 2.0, "Pangle");
        ATSDK.setFill("b2012", 2.0, "Pangle");
        ATSDK.setFill("b2013", 2.0, "Pangle");
        CustomAdapterV6 adapter = firstInitialize(ADAPTERS);
        // Cleared so the list starts at the first load callback, after INITIALIZING.
        calls.names.clear();
        MaxInterstitialAdapterListener interstitial = calls.of(MaxInterstitialAdapterListener.class);
        MaxRewardedAdapterListener rewarded = calls.of(MaxRewardedAdapterListener.class);
        MaxAdViewAdapterListener banner = calls.of(MaxAdViewAdapterListener.class);
        MaxNativeAdAdapterListener nativeAd = calls.of(MaxNativeAdAdapterListener.class);
        // custom() with no keys is a bid with neither i nor v: each format's load fails with
        // -5203, while the readable bids after them still load.
        adapter.loadInterstitialAd(custom(), activity, interstitial);
        adapter.loadRewardedAd(custom(), activity, rewarded);
        adapter.loadAdViewAd(custom(), MaxAdFormat.BANNER, activity, banner);
        adapter.loadNativeAd(custom(), activity, nativeAd);
        adapter.loadInterstitialAd(bid("t_b2011", 1.0), activity, interstitial);
        adapter.loadRewardedAd(bid("t_b2012", 1.0), activity, rewarded);
        adapter.loadAdViewAd(bid("t_b2013", 1.0), MaxAdFormat.BANNER, activity, banner);
        adapter.loadNativeAd(bid("t_b2011", 1.0), activity, nativeAd);
        idle(50);
        assertEquals(List.of("onInterstitialAdLoadFailed(-5203)", "onRewardedAdLoadFailed(-5203)", "onAdViewAdLoadFailed(-5203)", "onNativeAdLoadFailed(-5203)",
                "onInterstitialAdLoaded", "onRewardedAdLoaded", "onAdViewAdLoaded", "onNativeAdLoaded"), calls.names);
    }

    @Test
    public void aBannerBidGivesMaxTheViewOfItsHigherEntryPlainOrNative() throws Exception {
        ATSDK.setFill("b2021", 3.0, "Pangle");
        ATSDK.setFill("b2022", 1.5, "Mintegral");
        ATSDK.setFill("b2023", 1.2, "Pangle");
        ATSDK.setFill("b2024", 2.5, "Mintegral");
        ATSDK.setFill("b2025", 1.2, "Mintegral");
        MaxAdViewAdapterListener listener = calls.of(MaxAdViewAdapterListener.class);
        // Three banner bids, each on a fresh initialize: t leads at 3.0, tn leads at 2.5 over 1.2,
        // and tn stands alone at 1.2.
        for (String adapters : List.of("t_b2021-tn_b2022", "t_b2023-tn_b2024", "tn_b2025")) {
            firstInitialize(ADAPTERS).loadAdViewAd(bid(adapters, 1.0), MaxAdFormat.BANNER, activity, listener);
            idle(0);
        }
        assertEquals(List.of("INITIALIZING", "onAdViewAdLoaded", "INITIALIZING", "onAdViewAdLoaded", "INITIALIZING", "onAdViewAdLoaded"), calls.names);
        // Only the first winner, a t entry, hands MAX an ATBannerView; the two tn winners hand
        // over a view that contains TITLE.
        assertTrue(calls.args.get(0)[0] instanceof ATBannerView);
        for (Object[] loaded : calls.args.subList(1, 3)) { // the native banner's own view
            assertFalse(loaded[0] instanceof ATBannerView);
            assertNotNull(((View) loaded[0]).findViewById(ViewIds.TITLE));
        }
    }

    @Test
    public void aNonTopOnEntryWinsWithItsOwnECpm() throws Exception {
        ATSDK.setFill("b2031", 2.0, "Pangle");
        ATSDK.setFill("b2032", 4.0, "Mintegral");
        CustomAdapterV6 adapter = firstInitialize(ADAPTERS);
        // PgAdapter maps to the same TpAdapter instance, so the pn entry is served by that
        // adapter.
        cache().put("PgAdapter", cache().get("TpAdapter")); // a PG entry, served by TopOn's native interstitial
        MaxInterstitialAdapterListener listener = calls.of(MaxInterstitialAdapterListener.class);
        // pn at 4.0 outbids t at 2.0, ranked by its own eCPM.
        adapter.loadInterstitialAd(bid("t_b2031-pn_b2032", 1.5), activity, listener);
        idle(0);
        adapter.showInterstitialAd(bid("t_b2031-pn_b2032", 1.5), activity, listener);
        idle(0);
        assertEquals(List.of("INITIALIZING", "onInterstitialAdLoaded", "onInterstitialAdDisplayed"), calls.names); // the native one: no hidden
    }

    @Test
    public void anAnswerAfterItsLoadTimedOutCountsForNoLaterLoad() throws Exception {
        CustomAdapterV6 adapter = firstInitialize(ADAPTERS);
        LateAdapter late = new LateAdapter();
        cache().put("PgAdapter", late);
        calls.names.clear();
        Calls first = new Calls();
        adapter.loadInterstitialAd(bid("p_p1", 1.0), activity, first.of(MaxInterstitialAdapterListener.class));
        // 10000 ms passes the load timeout, so the first load has already failed with 204 before
        // its late success arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10000));
        adapter.loadInterstitialAd(bid("p_p1", 1.0), activity, calls.of(MaxInterstitialAdapterListener.class));
        // That late success must count neither for the first load, already failed, nor for the
        // second, which then fails on its own NO_FILL.
        late.loads.get(0).onInterstitialAdLoaded(); // the first load's answer, too late
        late.loads.get(1).onInterstitialAdLoadFailed(MaxAdapterError.NO_FILL);
        assertEquals(List.of("onInterstitialAdLoadFailed(204)"), first.names);
        assertEquals(List.of("onInterstitialAdLoadFailed(204)"), calls.names);
    }

    @Test
    public void withoutAnswersALoadEndsAtItsTimeout() throws Exception {
        CustomAdapterV6 adapter = firstInitialize(ADAPTERS);
        calls.names.clear();
        adapter.loadInterstitialAd(bid("p_p1-m_x1", 1.0), activity, calls.of(MaxInterstitialAdapterListener.class));
        adapter.loadAdViewAd(bid("p_p1", 1.0), MaxAdFormat.BANNER, activity, calls.of(MaxAdViewAdapterListener.class));
        // Nothing reaches MAX at 4999 ms; the banner's single entry fails at 5000, and the
        // interstitial with two entries fails only 5000 ms later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4999));
        assertEquals(List.of(), calls.names);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(List.of("onAdViewAdLoadFailed(204)"), calls.names);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertEquals(List.of("onAdViewAdLoadFailed(204)", "onInterstitialAdLoadFailed(204)"), calls.names);
    }
}
