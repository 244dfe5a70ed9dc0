// Stand-in for the Pangle SDK (PAGSdk): only the members this project calls.
package com.bytedance.sdk.openadsdk.api.init;

import org.json.JSONObject;

public class PAGSdk {
    /** Found by reflection in MaxAdManager.reportPangleRevenue; the stand-in prints what it gets. */
    public static void setAdRevenue(JSONObject revenue) {
        // Only prints here; the Pangle SDK records the revenue.
        System.out.println("PAGSdk.setAdRevenue " + revenue);
    }
}
