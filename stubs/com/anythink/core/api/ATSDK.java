// Stand-in for the TopOn (AnyThink) SDK: only the members this project calls.
package com.anythink.core.api;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ATSDK {
    /** placement id -> {eCPM, network name}, set by a test or run through setFill. */
    private static final Map<String, Object[]> FILLS = new HashMap<>();
    private static boolean networkLogDebug;
    private static Map<String, Object> customMap;

    /**
     * The one knob of this stand-in: a filled ad for this placement id reports this eCPM and
     * network name. Without a call, a fill reports 0 and "TopOn".
     */
    public static synchronized void setFill(String placementId, double ecpm, String networkName) {
        FILLS.put(placementId, new Object[]{ecpm, networkName});
    }

    static synchronized Object[] fillFor(String placementId) {
        Object[] fill = FILLS.get(placementId);
        return fill != null ? fill : new Object[]{0.0, "TopOn"};
    }

    public static String getSDKVersionName() {
        // A fixed string here; the TopOn SDK returns its own version name.
        return "stand-in";
    }

    /**
     * The flag is only stored and turns on no logging, unlike the SDK's network debug log.
     */
    public static void setNetworkLogDebug(boolean debug) {
        networkLogDebug = debug;
    }

    public static void integrationChecking(Context context) {
        System.out.println("ATSDK.integrationChecking: nothing to check in the stand-in");
    }

    public static void initCustomMap(Map<String, Object> map) {
        customMap = map;
    }

    public static void init(Context context, String appId, String appKey) {
        System.out.println("ATSDK.init appId=" + appId + " appKey=" + appKey + " customMap=" + customMap);
    }
}
