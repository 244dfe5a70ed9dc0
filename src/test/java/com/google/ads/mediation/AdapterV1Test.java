/*
 * Drives AdapterV1 through the Google Mobile Ads mediation calls: initialize, the per-format
 * loads, and the shows and view tracking on the ads they return. One proxy implements every host
 * callback interface, records each call in calls and keeps the loaded ad in ad.
 * StandInFills.setFill sets the revenue a MAX unit fills with; times a thousand it is compared
 * with the floor that follows a dash in the parameters, so 0.004 meets a 2.0 floor as 4.0.
 * AdapterV1 keeps its loaders, floors and slot state in static fields, which setUp resets before
 * each test.
 */
package com.google.ads.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.sdk.StandInFills;
import com.cytatix.supermarketsortingpuzzle.AppActivity;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.mediation.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mediation.adapter.AdErrors;
import mediation.adapter.MediatedInterstitialAd;
import mediation.adapter.MediatedNativeAd;
import mediation.adapter.MediatedNativeBannerAd;
import mediation.adapter.NativeInterstitialAdapter;
import res.ViewIds;

/** AdapterV1 driven as the Google Mobile Ads SDK drives it, over the MAX stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdapterV1Test {
    /**
     * Holds the host callback names in call order; a failure carries its AdError code after a
     * space, as in onFailure 204.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * Holds the last ad passed to onSuccess; each test casts it to the ad type it loaded.
     */
    private Object ad;
    /** The host's side: every callback at once; onSuccess keeps the ad and answers with itself. */
    private final Object host = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{
            InitializationCompleteCallback.class, MediationAdLoadCallback.class, MediationBannerAdCallback.class,
            MediationInterstitialAdCallback.class, MediationRewardedAdCallback.class, MediationNativeAdCallback.class},
            (proxy, method, args) -> {
                calls.add(method.getName() + (args != null && args[0] instanceof AdError ? " " + ((AdError) args[0]).getCode() : ""));
                if (method.getName().equals("onSuccess")) {
                    // Returning the proxy from onSuccess makes the same object each ad's own
                    // callback, so opens, impressions, clicks and rewards are recorded in calls as
                    // well.
                    ad = args[0];
                    return proxy;
                }
                return null;
            });
    private final MediationAdLoadCallback callback = (MediationAdLoadCallback) host;
    private Activity activity;
    private Adapter adapter;

    @Before
    public void setUp() throws Exception {
        // The loaders, floors and slot state are static: every test starts from none.
        for (Field field : AdapterV1.class.getDeclaredFields()) {
            Class<?> type = field.getType();
            // Handler fields are left as they are, and every other non-final static goes back to
            // its type's zero. Only double, int and boolean get a primitive zero, because
            // Field.set rejects null for a primitive field.
            if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers()) && type != Handler.class) {
                field.setAccessible(true);
                field.set(null, type == double.class ? 0d : type == int.class ? 0 : type == boolean.class ? false : null);
            }
        }
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        adapter = (Adapter) Class.forName("com.google.ads.mediation.AdapterV1").getConstructor().newInstance();
    }

    /**
     * parameter and label are the two keys these tests fill. Either one may end in a floor after a
     * dash, as inter1-2.0 or x-3.0 show.
     */
    private Bundle parameters(String parameter, String label) {
        Bundle bundle = new Bundle();
        bundle.putString("parameter", parameter);
        bundle.putString("label", label);
        return bundle;
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void initializeReportsSuccessOnceMaxIsUp() {
        // Success is reported through the looper, so the callback is read only after idle.
        adapter.initialize(activity, (InitializationCompleteCallback) host, new ArrayList<>());
        idle();
        assertEquals(List.of("onInitializationSucceeded"), calls);
    }

    @Test
    public void interstitialShowsThroughMax() {
        // inter1 fills at 0.004, that is 4.0 per thousand, above the 2.0 floor. The show then
        // opens, reports its impression and closes within one idle.
        StandInFills.setFill("inter1", 0.004, null);
        adapter.loadInterstitialAd(new MediationInterstitialAdConfiguration(activity, parameters("inter1-2.0", "x")), callback);
        idle();
        ((MediationInterstitialAd) ad).showAd(activity);
        idle();
        assertEquals(List.of("onSuccess", "onAdOpened", "reportAdImpression", "onAdClosed"), calls);
    }

    @Test
    public void nativeInterstitialShowsAgainAfterItWasClosed() {
        // ninter1 fills at 5.0 per thousand, over the 3.0 that ends the label. The n_ unit shows
        // as a native interstitial whose call-to-action must be on screen.
        StandInFills.setFill("ninter1", 0.005, null);
        for (int show = 0; show < 2; show++) {
            adapter.loadInterstitialAd(new MediationInterstitialAdConfiguration(activity, parameters("n_ninter1", "x-3.0")), callback);
            idle();
            ((MediationInterstitialAd) ad).showAd(activity);
            idle();
            assertTrue(activity.findViewById(ViewIds.callToAction).isShown());
            // Closing through the close button ends the show, so the next round must load and show
            // afresh.
            activity.findViewById(ViewIds.closeButton).performClick();
        }
        List<String> once = List.of("onSuccess", "onAdOpened", "reportAdImpression", "onAdClosed");
        List<String> twice = new ArrayList<>(once);
        twice.addAll(once);
        assertEquals(twice, calls);
    }

    @Test
    public void rewardedShowsAndRewards() {
        // rewarded1 fills at 10.0 per thousand against a 5.0 floor. The show must report the video
        // start before the impression, and the reward before closing.
        StandInFills.setFill("rewarded1", 0.01, null);
        adapter.loadRewardedAd(new MediationRewardedAdConfiguration(activity, parameters("rewarded1-5.0", "x")), callback);
        idle();
        ((MediationRewardedAd) ad).showAd(activity);
        idle();
        assertEquals(List.of("onSuccess", "onAdOpened", "onVideoStart", "reportAdImpression", "onUserEarnedReward", "onAdClosed"), calls);
    }

    @Test
    public void bannerAndNativeAdReportTheirImpressionsAndTapsToTheHost() {
        StandInFills.setFill("banner1", 0.002, null);
        adapter.loadBannerAd(new MediationBannerAdConfiguration(activity, parameters("banner1-1.5", "x")), callback);
        idle();
        // The banner reports its impression only once it is attached, and the click below reports
        // the tap.
        activity.addContentView(((MediationBannerAd) ad).getView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        idle();
        ((MediationBannerAd) ad).getView().performClick();
        idle();
        StandInFills.setFill("native1", 0.003, null);
        // native1 fills at 3.0 per thousand, over the 1.0 floor.
        adapter.loadNativeAdMapper(new MediationNativeAdConfiguration(activity, parameters("native1-1.0", "x")), callback);
        idle();
        FrameLayout container = new FrameLayout(activity);
        activity.addContentView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ((NativeAdMapper) ad).trackViews(container, new HashMap<>(), new HashMap<>());
        idle();
        container.findViewById(ViewIds.callToAction).performClick();
        idle();
        assertEquals(List.of("onSuccess", "reportAdImpression", "reportAdClicked", "onSuccess", "reportAdImpression", "reportAdClicked"), calls);
        ((NativeAdMapper) ad).untrackView(container);
        assertEquals(0, container.getChildCount());
    }

    /** Gives the loader a MAX loader that also keeps the ads it is asked to destroy. */
    private void keepDestroyed(Object loader, String field, List<MaxAd> destroyed) throws Exception {
        // Records each ad before the inherited destroy runs, so the destroy itself still happens.
        MaxNativeAdLoader keeping = new MaxNativeAdLoader("next") {
            @Override
            public void destroy(MaxAd maxAd) {
                destroyed.add(maxAd);
                super.destroy(maxAd);
            }
        };
        // The casts require the loader to be both listeners. Without these calls, the swapped-in
        // MAX loader's answers would have no receiver.
        keeping.setNativeAdListener((MaxNativeAdListener) loader);
        keeping.setRevenueListener((MaxAdRevenueListener) loader);
        Field adLoader = loader.getClass().getDeclaredField(field);
        adLoader.setAccessible(true);
        adLoader.set(loader, keeping);
    }

    @Test
    public void aShownNativeAdIsDestroyedWhenTheNextOneLoads() throws Exception {
        List<MaxAd> destroyed = new ArrayList<>();
        // All three units fill at 2.0 per thousand, which clears the 1.0 floors below.
        for (String unit : List.of("nbanner5", "ninter5", "native5")) {
            StandInFills.setFill(unit, 0.002, null);
        }
        MediationBannerAdConfiguration banner = new MediationBannerAdConfiguration(activity, parameters("n_nbanner5", "x-1.0"));
        adapter.loadBannerAd(banner, callback);
        idle();
        MediatedNativeBannerAd bannerLoader = (MediatedNativeBannerAd) ad;
        // loadedAd is the ad the banner loader holds now, and the second banner load must destroy
        // it.
        MaxAd shownBanner = bannerLoader.loadedAd;
        activity.addContentView(bannerLoader.getView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        MediationInterstitialAdConfiguration interstitial = new MediationInterstitialAdConfiguration(activity, parameters("n_ninter5", "x-1.0"));
        adapter.loadInterstitialAd(interstitial, callback);
        idle();
        NativeInterstitialAdapter interstitialLoader = (NativeInterstitialAdapter) ad;
        MaxAd shownInterstitial = interstitialLoader.currentAd;
        interstitialLoader.showAd(activity);
        MediationNativeAdConfiguration nativeAd = new MediationNativeAdConfiguration(activity, parameters("native5-1.0", "x"));
        adapter.loadNativeAdMapper(nativeAd, callback);
        idle();
        // The host receives a mapper rather than the loader, so the native loader is read from
        // AdapterV1's static nativeLoader.
        Field field = AdapterV1.class.getDeclaredField("nativeLoader");
        field.setAccessible(true);
        MediatedNativeAd nativeLoader = (MediatedNativeAd) field.get(null);
        MaxAd shownNative = nativeLoader.loadedAd;
        FrameLayout container = new FrameLayout(activity);
        activity.addContentView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ((NativeAdMapper) ad).trackViews(container, new HashMap<>(), new HashMap<>());
        idle();
        // The loaders are swapped after every ad is on screen and before the second round of
        // loads, so destroyed records only what those loads release, in load order.
        keepDestroyed(bannerLoader, "adLoader", destroyed);
        keepDestroyed(interstitialLoader, "nativeAdLoader", destroyed);
        keepDestroyed(nativeLoader, "adLoader", destroyed);
        adapter.loadBannerAd(banner, callback);
        adapter.loadInterstitialAd(interstitial, callback);
        adapter.loadNativeAdMapper(nativeAd, callback);
        idle();
        assertEquals(List.of(shownBanner, shownInterstitial, shownNative), destroyed);
    }

    @Test
    public void ofSeveralSlotsTheHighestRevenueInRangeWins() {
        StandInFills.setFill("banner2", 0.002, null);
        StandInFills.setFill("nbanner2", 0.003, null);
        // banner2 fills at 2.0 and nbanner2 at 3.0 per thousand. Both clear the 1.5 floor, and the
        // higher one, the native banner, wins.
        adapter.loadBannerAd(new MediationBannerAdConfiguration(activity, parameters("m_banner2-n_nbanner2-1.5", "x")), callback);
        idle();
        assertTrue(ad instanceof MediatedNativeBannerAd);
        // The native ad pays more but below the price (1.0 < 2.0 per thousand), so it is out.
        StandInFills.setFill("inter2", 0.003, null);
        StandInFills.setFill("ninter2", 0.001, null);
        // inter2 fills at 3.0 and ninter2 at 1.0 per thousand against a 2.0 floor. Only inter2 is
        // in range, so the plain interstitial wins.
        adapter.loadInterstitialAd(new MediationInterstitialAdConfiguration(activity, parameters("m_inter2-n_ninter2-2.0", "x")), callback);
        idle();
        assertTrue(ad instanceof MediatedInterstitialAd);
        assertEquals(List.of("onSuccess", "onSuccess"), calls);
    }

    @Test
    public void theSingleSlotBannerLoadAnswersEachRequest() {
        StandInFills.setFill("banner4", 0.002, null);
        ((AdapterV1) adapter).loadBannerAdV1(new MediationBannerAdConfiguration(activity, parameters("banner4-1.5", "x")), callback);
        idle();
        activity.addContentView(((MediationBannerAd) ad).getView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        idle();
        // The shown ad is spent and this price is below the last: refused at once, not left waiting.
        ((AdapterV1) adapter).loadBannerAdV1(new MediationBannerAdConfiguration(activity, parameters("banner4-1.0", "x")), callback);
        assertEquals(List.of("onSuccess", "reportAdImpression", "onFailure 204"), calls);
    }

    @Test
    public void aTimeoutDecidesAloneAndLateAdsAnswerNothing() throws Exception {
        StandInFills.setFill("banner3", 0.002, null);
        // Only the load call has run; its MAX answer waits on the looper until idle.
        adapter.loadBannerAd(new MediationBannerAdConfiguration(activity, parameters("banner3-1.5", "x")), callback);
        // The timeout fires before MAX has answered.
        Field timeout = AdapterV1.class.getDeclaredField("bannerTimeoutTask");
        timeout.setAccessible(true);
        ((Runnable) timeout.get(adapter)).run();
        idle();
        assertEquals(List.of("onFailure 204"), calls);
    }

    @Test
    public void aCachedRewardedAdIsAnsweredOnce() {
        StandInFills.setFill("rewarded2", 0.01, null);
        MediationRewardedAdConfiguration configuration = new MediationRewardedAdConfiguration(activity, parameters("rewarded2-5.0", "x"));
        adapter.loadRewardedAd(configuration, callback);
        idle();
        // The second request is answered from the cached ad. Idling past AdErrors.timeoutMs shows
        // that no timeout failure follows either answer.
        adapter.loadRewardedAd(configuration, callback);
        ShadowLooper.idleMainLooper(AdErrors.timeoutMs + 1, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(List.of("onSuccess", "onSuccess"), calls);
    }

    @Test
    @Config(instrumentedPackages = "mediation.adapter") // so that its clock is the looper's
    public void aLoadedAdIsOfferedAgainUntilItExpires() {
        StandInFills.setFill("rewarded3", 0.01, null);
        MediationRewardedAdConfiguration configuration = new MediationRewardedAdConfiguration(activity, parameters("rewarded3-5.0", "x"));
        adapter.loadRewardedAd(configuration, callback);
        idle();
        adapter.loadRewardedAd(configuration, callback);
        assertEquals("answered from the cache at once", 2, calls.size());
        // Two hours of looper time expire the cached ad, so the next load sends a new request
        // whose answer arrives only after idle.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.HOURS);
        adapter.loadRewardedAd(configuration, callback);
        assertEquals("an expired ad is loaded anew", 2, calls.size());
        idle();
        assertEquals(List.of("onSuccess", "onSuccess", "onSuccess"), calls);
    }
}
