// Stand-in for the AppLovin MAX SDK (com.applovin): only the members this project calls.
package com.applovin.sdk;

import java.util.HashMap;
import java.util.Map;

/** Keeps what it is given; nothing here reads it back. */
public final class AppLovinSdkSettings {
    private final Map<String, String> extraParameters = new HashMap<>();
    private String userIdentifier;

    AppLovinSdkSettings() {
    }

    public void setExtraParameter(String key, String value) {
        extraParameters.put(key, value);
    }

    public void setUserIdentifier(String userIdentifier) {
        this.userIdentifier = userIdentifier;
    }
}
