/*
 * Checks which custom events SdkManager passes on to Singular and to Firebase Analytics once both
 * have started. Both record what they receive in static lists, Singular.calls and
 * FirebaseAnalytics.logged, which are cleared before each test. start(seconds) starts AppActivity
 * and then lets the main looper run for that many seconds.
 */
package com.cytatix.supermarketsortingpuzzle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.singular.sdk.Singular;
import com.singular.sdk.SingularAdData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import sdk.core.SdkManager;

/** Every hidden name and key is "" here: the ad plug-ins' revenue events are named "". */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
    @Before
    public void clear() {
        Singular.calls.clear();
        FirebaseAnalytics.logged.clear();
    }

    private static void start(int seconds) {
        Robolectric.buildActivity(AppActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static Map revenue(double value) {
        Bundle bundle = new Bundle();
        bundle.putDouble("", value);
        Map map = new HashMap();
        map.put("", bundle);
        return map;
    }

    @Test
    public void bothStartAfterTheWaitOfAFirstLaunchAndTakeOnlyTheRevenueTheyTake() {
        SdkManager.reportCustomEvent("ad_impression", revenue(0.02));
        // The event reported before start is not delivered later: Firebase stays empty until the
        // next ad_impression below.
        start(16);
        assertEquals("setCustomUserId", Singular.calls.get(0).method);
        assertEquals("init", Singular.calls.get(1).method);

        // A revenue of 50 and an event with no revenue reach neither service, so Singular still
        // holds only its two start-up calls.
        SdkManager.reportCustomEvent("", revenue(50));
        SdkManager.reportCustomEvent("shop_open", new HashMap(Map.of("from", "menu")));
        assertEquals(2, Singular.calls.size());
        assertEquals(0, FirebaseAnalytics.logged.size());

        // A revenue of 0.02 is taken. Singular receives it as SingularAdData, while Firebase logs
        // only the ad_impression event, with the value in its params.
        SdkManager.reportCustomEvent("", revenue(0.02));
        SdkManager.reportCustomEvent("ad_impression", revenue(0.02));
        assertEquals(3, Singular.calls.size());
        assertEquals(0.02, ((SingularAdData) Singular.calls.get(2).args.get(0)).revenue, 0);
        assertEquals(1, FirebaseAnalytics.logged.size());
        assertEquals("ad_impression", FirebaseAnalytics.logged.get(0).name);
        assertEquals(0.02, FirebaseAnalytics.logged.get(0).params.getDouble(""), 0);
    }
}
