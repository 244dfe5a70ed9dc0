// Stand-in for Google Mobile Ads (play-services-ads): only the members this project calls.
package com.google.android.gms.ads;

public class AdapterResponseInfo {
    private final String adSourceName;
    private final String adUnitId;

    AdapterResponseInfo(String adSourceName, String adUnitId) {
        this.adSourceName = adSourceName;
        this.adUnitId = adUnitId;
    }

    public String getAdSourceName() {
        return adSourceName;
    }

    public String getAdSourceId() {
        // Returns the source name; the SDK returns a separate ad source id.
        return adSourceName;
    }

    public String getAdSourceInstanceName() {
        return adSourceName;
    }

    public String getAdSourceInstanceId() {
        return adUnitId;
    }
}
