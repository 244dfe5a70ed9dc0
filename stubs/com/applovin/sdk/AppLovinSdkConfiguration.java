// Stand-in for the AppLovin MAX SDK (com.applovin): only the members this project calls.
package com.applovin.sdk;

import java.util.Locale;

/** The country is the device locale's country. */
public final class AppLovinSdkConfiguration {
    AppLovinSdkConfiguration() {
    }

    public String getCountryCode() {
        // Device locale here; MAX gives the country it resolved for the user.
        return Locale.getDefault().getCountry();
    }
}
