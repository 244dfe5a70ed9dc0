// Stand-in for the publisher backend SDK: consent and ads switches held in memory, and the remote
// config read from the URL in the system property "sdk.config.url" (a file: URL or a server on
// this machine); with no URL set, or when the read fails, the load fails.
package service;

import android.content.Context;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class SdkCore {
    public static boolean gdprRequired;
    public static boolean consentGiven;
    public static boolean adsOn = true;

    public static void showConsent() {
        System.out.println("SdkCore.showConsent gdprRequired=" + gdprRequired);
    }

    public static void setConsent(boolean consent) {
        consentGiven = consent;
    }

    public static boolean isConsentGiven() {
        return consentGiven;
    }

    public static boolean isAdsOn() {
        return adsOn;
    }

    public static Map fetchExtras(Context context) {
        return new HashMap();
    }

    public static void loadConfig(ConfigLoadCallback callback) {
        String url = System.getProperty("sdk.config.url");
        if (url == null || url.isEmpty()) {
            callback.onFail("no config url");
            return;
        }
        JSONObject config;
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            config = new JSONObject(out.toString("UTF-8"));
        } catch (Exception e) {
            callback.onFail(String.valueOf(e));
            return;
        }
        callback.onLoaded(config);
    }
}
