/*
 * Starts the app under Robolectric as Android does and checks the local config that GameSdk hands
 * to the game script.
 */
package com.cytatix.supermarketsortingpuzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cytatix.jni.MyApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.sdk.GameSdk;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    @Test
    public void startsThroughTheManifestAndAnswersTheScript() throws Exception {
        // Robolectric builds the application class that the manifest names, so this checks that
        // MyApplication is the registered class.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        Robolectric.buildActivity(AppActivity.class).setup();

        // getLocalConfig returns a JSON string, read here after the activity has started.
        JSONObject config = new JSONObject(GameSdk.getLocalConfig());
        assertEquals("googleplay", config.getString("channel"));
        assertEquals("app.ads.MaxAdManager", config.getString("ad_class_path"));
        assertEquals("1.0", config.getString(""));
    }
}
