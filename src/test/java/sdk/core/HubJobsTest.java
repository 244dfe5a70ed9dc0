/*
 * Robolectric tests that check the GameSdk entry points and SdkManager against a real AppActivity.
 * They cover the device helpers, the splash and privacy views, event reporting, the review prompt,
 * rate-dialog and interstitial gating, remote-config loading and the impression report. Remote
 * config is fed through remoteConfig, which points the sdk.config.url property at a temporary file
 * and runs SdkManager.init, so each test that needs settings calls it before the behaviour it
 * checks. Reports are read back from the static ReportSender.reports list and views from the
 * activity's content root via content. Queued main-thread work is run with idle before each
 * assertion.
 */
package sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cytatix.supermarketsortingpuzzle.AppActivity;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import app.sdk.GameSdk;
import helper.FloatingView;
import helper.RateDialog;
import plugin.ConfigCallback;
import service.ReportSender;
import storage.LocalStorage;

@RunWith(RobolectricTestRunner.class)
public class HubJobsTest {
    private Activity activity;

    @Before
    public void start() {
        // setup() takes the activity through create, start, resume and visible, so most tests
        // begin with a fully shown AppActivity.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // The list is static, so it is emptied before each test; otherwise assertions would also
        // see reports left by earlier tests.
        ReportSender.reports.clear();
    }

    /** Hands the hub a remote config the way the program takes it: SdkManager.init through the backend. */
    private JSONObject remoteConfig(String json) throws Exception {
        // The config travels as a file: its URI goes into sdk.config.url, which is read during
        // SdkManager.init.
        File file = File.createTempFile("remote", ".json");
        Files.write(file.toPath(), json.getBytes("UTF-8"));
        String previous = System.getProperty("sdk.config.url");
        System.setProperty("sdk.config.url", file.toURI().toString());
        // A one-element array lets the anonymous callback hand the config back, since a local
        // variable it captures must stay unchanged.
        final JSONObject[] answer = new JSONObject[1];
        SdkManager.init(activity, new ConfigCallback() {
            public void onSuccess(JSONObject config) {
                answer[0] = config;
            }

            public void onFailure(JSONObject config) {
            }
        });
        System.setProperty("sdk.config.url", previous);
        // The value is read as soon as init returns, so it is non-null only if onSuccess ran
        // during init itself.
        return answer[0];
    }

    /**
     * Only direct children of android.R.id.content are checked, so a matching view nested deeper
     * inside another one is not counted.
     */
    private List<View> content(Class<?> type) {
        List<View> views = new ArrayList<>();
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (type.isInstance(content.getChildAt(i))) {
                views.add(content.getChildAt(i));
            }
        }
        return views;
    }

    private static void idle() {
        // Runs the tasks already due on the main looper without moving its clock, so delayed posts
        // stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deviceAnswersToastVibrationOrientationAndIntents() throws Exception {
        assertTrue(new JSONObject(GameSdk.getSystemInfo()).getInt("ram") > 0);
        assertTrue(GameSdk.isNetworkAvailable());
        GameSdk.showToast("hello");
        idle();
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        GameSdk.vibrateToTime(120);
        assertEquals(120, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        GameSdk.setOrientationValue("");
        // The values 1 and 6 are ActivityInfo.SCREEN_ORIENTATION_PORTRAIT and
        // SCREEN_ORIENTATION_SENSOR_LANDSCAPE.
        assertEquals(1, activity.getRequestedOrientation());
        GameSdk.setOrientation("landscape");
        assertEquals(6, activity.getRequestedOrientation());
        GameSdk.setNetworkMethod();
        // getNextStartedActivity removes the intent it returns, so the next check sees only the
        // store intent started by jumpToHp.
        assertEquals("android.settings.WIRELESS_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
        GameSdk.jumpToHp();
        assertEquals("market://details?id=com.cytatix.supermarketsortingpuzzle",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void timedSplashPrivacyPanelAndSplashAd() throws Exception {
        // This activity is only created, not set up, so the splash image is still on screen when
        // the next line looks for it.
        activity = Robolectric.buildActivity(AppActivity.class).create().get();
        assertTrue(activity.findViewById(res.IdRes.splash_image) != null);
        // Two seconds of looper time must pass before the splash image is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(activity.findViewById(res.IdRes.splash_image));

        GameSdk.showPrivacyAgreement();
        idle();
        assertEquals(1, content(FloatingView.class).size());

        // Before any remote config is loaded, showSplash shows no splash ad.
        GameSdk.showSplash();
        assertNull(activity.findViewById(res.IdRes.splash_ad_image));
        remoteConfig("{\"\":true}");
        GameSdk.showSplash();
        // The ad image's parent is the splash container, and that container is what hideSplash
        // acts on.
        View splashAd = (View) activity.findViewById(res.IdRes.splash_ad_image).getParent();
        assertEquals(res.DrawableRes.splash_ad,
                shadowOf(((ImageView) splashAd.findViewById(res.IdRes.splash_ad_image)).getDrawable()).getCreatedFromResId());
        GameSdk.hideSplash();
        // hideSplash leaves the container in place and only makes it invisible.
        assertEquals(View.INVISIBLE, splashAd.getVisibility());
    }

    @Test
    public void eventsAndLevelsReachTheBackend() {
        GameSdk.eventWithName("");
        GameSdk.eventWithName("menu");
        GameSdk.eventWithNameAndStringValue("skin", "red");
        GameSdk.eventWithNameAndJsonValue("shop", "{\"item\":\"cart\"}");
        GameSdk.eventLevel(3, "start");
        GameSdk.eventLevel(3.0, "complete");
        GameSdk.eventLevel(4, "fail", "no moves");
        GameSdk.eventLevel(4, "other");
        // The expected list holds six entries for eight calls: the empty event name and the
        // "other" level kind report nothing. eventLevel with 3 and with 3.0 both report level 3.
        assertEquals("[reportEvent menu, reportEventWithParam skin red, reportCustomEvent shop {item=cart}, "
                + "reportLevel 3 START, reportLevel 3 SUCCESS, reportLevelWithMessage 4 FAIL no moves]",
                ReportSender.reports.toString());
    }

    @Test
    public void goodReviewPromptOpensOnceAtTheConfiguredStartCount() throws Exception {
        // The interval is set two above the current startLevelCount. The second "start" is
        // expected to open the prompt, so each start must count once toward that interval.
        remoteConfig("{\"show_gp_alert_interval\":" + (SdkManager.startLevelCount + 2) + "}");
        GameSdk.eventLevel(1, "start");
        assertNull(shadowOf(activity).getNextStartedActivity());
        GameSdk.eventLevel(2, "start");
        assertEquals("android.intent.action.VIEW", shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(LocalStorage.getBoolean("is_show_gp_alert"));
        remoteConfig("{\"show_gp_alert_interval\":" + (SdkManager.startLevelCount + 1) + "}");
        GameSdk.eventLevel(3, "start");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void rateDialogKeepsItsDailyLimitIntervalAndFiveStarGate() throws Exception {
        // With no interval and a daily limit of 2, three calls open only two dialogs.
        remoteConfig("{\"rate_interval_time\":0,\"rate_daily_limit\":2}");
        for (int i = 0; i < 3; i++) {
            SdkManager.showRateIfNeeded(activity);
        }
        idle();
        // No dialog is dismissed, so the count only grows; the later checks expecting 2 mean no
        // new dialog was added.
        assertEquals(2, content(RateDialog.class).size());

        // The day's count is reset, so only the 60 interval can hold back the next dialog, since
        // one was just shown.
        LocalStorage.putInt("rate_today_show_count", 0);
        remoteConfig("{\"rate_interval_time\":60,\"rate_daily_limit\":5}");
        SdkManager.showRateIfNeeded(activity);
        idle();
        assertEquals(2, content(RateDialog.class).size());

        LocalStorage.putLong("rate_last_show_time", 0L);
        // The last show time is cleared, so the interval no longer applies; only the stored
        // five-star answer is left to block the dialog.
        LocalStorage.putString("rate_five_star", "true");
        SdkManager.showRateIfNeeded(activity);
        idle();
        assertEquals(2, content(RateDialog.class).size());
    }

    @Test
    public void interstitialWaitsForTheStartLevelThenLetsEveryNthCallPastTheSessionCap() throws Exception {
        // These static counters are zeroed by reflection so that values left by earlier tests
        // don't shift which call gets through.
        for (String name : new String[]{"currentLevel", "interstitialCounter", "showEveryN", "maxSessionCount", "maxAdCount"}) {
            Field field = SdkManager.class.getDeclaredField(name);
            field.setAccessible(true);
            field.setInt(null, 0);
        }
        // Every hidden level, frequency and cap key is "": 3 makes the start level, the frequency
        // and both caps 3.
        remoteConfig("{\"\":3}");
        List<Boolean> reached = new ArrayList<>();
        for (int call = 1; call <= 6; call++) {
            // On call 4 only, sessionCount is forced to 3; every other call keeps whatever value
            // the program left.
            SdkManager.sessionCount = call == 4 ? 3 : SdkManager.sessionCount;
            ReportSender.reports.clear();
            GameSdk.showInterstitial();
            idle();
            // A call counts as reaching the ad when it reports the INTERSTITIAL AD_ID_REQUEST
            // stage. Reports are cleared before each call, so each entry belongs to one call.
            reached.add(ReportSender.reports.contains("reportStage INTERSTITIAL AD_ID_REQUEST"));
        }
        // Calls 3 and 6 reach the request. Call 4, made with sessionCount at 3, does not, and call
        // 6, the next third call, gets through again.
        assertEquals("[false, false, true, false, false, true]", reached.toString());
        // After the sequence, sessionCount is expected back at 0.
        assertEquals(0, SdkManager.sessionCount);
    }

    @Test
    public void remoteConfigMergesAndAFailedLoadKeepsTheBuiltInOne() throws Exception {
        // The remote key appears both in the config given to onSuccess and in the one
        // GameSdk.getLocalConfig returns, so remote values are merged into the local config.
        assertEquals(5, remoteConfig("{\"bonus\":5}").getInt("bonus"));
        assertEquals(5, new JSONObject(GameSdk.getLocalConfig()).getInt("bonus"));
        final JSONObject[] failed = new JSONObject[1];
        String previous = System.getProperty("sdk.config.url");
        // With no config URL the load fails, and onFailure is expected to receive the built-in
        // config, which has the googleplay channel.
        System.clearProperty("sdk.config.url");
        SdkManager.init(activity, new ConfigCallback() {
            public void onSuccess(JSONObject config) {
            }

            public void onFailure(JSONObject config) {
                failed[0] = config;
            }
        });
        System.setProperty("sdk.config.url", previous);
        assertEquals("googleplay", failed[0].getString("channel"));
    }

    @Test
    public void impressionReportIsPostedAsAFormField() throws Exception {
        // Capacity 1 is enough because the test expects exactly one posted body.
        final BlockingQueue<String> bodies = new ArrayBlockingQueue<>(1);
        // Port 0 lets the system choose a free port, which is then read back with
        // getAddress().getPort().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            bodies.add(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        System.setProperty("report.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/imp");
        try {
            SdkManager.reportAdRevenue("AppLovin", "unit-1", "banner", "source-1", 0.25, 2, false, 1);
            // Waits up to ten seconds, since the report is sent off the calling thread; if no body
            // arrives, poll gives null.
            String body = bodies.poll(10, TimeUnit.SECONDS);
            // The body is a single form field, data=, followed by the URL-encoded JSON report.
            JSONObject data = new JSONObject(URLDecoder.decode(body.substring("data=".length()), "UTF-8"));
            assertEquals("unit-1", data.getString("ad_unit_id"));
            assertEquals(0.25, data.getDouble("revenue"), 0);
            assertEquals("com.cytatix.supermarketsortingpuzzle", data.getString("pkg"));
        } finally {
            // The property and the server are cleared even when an assertion fails, so later tests
            // don't post to a closed port.
            System.clearProperty("report.url");
            server.stop(0);
        }
    }
}
