// Stand-in for the AppLovin MAX SDK (com.applovin): only the members this project calls.
package com.applovin.mediation;

import com.applovin.sdk.AppLovinSdkUtils;

public interface MaxAd {
    double getRevenue();

    String getNetworkName();

    String getAdUnitId();

    MaxAdFormat getFormat();

    String getPlacement();

    String getCreativeId();

    String getNetworkPlacement();

    AppLovinSdkUtils.Size getSize();
}
