// Stand-in for the Singular SDK (SingularConfig): holds what is set on it.
package com.singular.sdk;

import android.content.Intent;

public class SingularConfig {
    public final String apiKey;
    public final String secret;
    public boolean oaidCollection;
    public SingularDeviceAttributionHandler deviceAttributionHandler;
    public Intent linkIntent;
    public SingularLinkHandler linkHandler;

    public SingularConfig(String apiKey, String secret) {
        this.apiKey = apiKey;
        this.secret = secret;
    }

    public SingularConfig withOAIDCollection() {
        this.oaidCollection = true;
        return this;
    }

    public SingularConfig withSingularDeviceAttribution(SingularDeviceAttributionHandler handler) {
        this.deviceAttributionHandler = handler;
        return this;
    }

    public SingularConfig withSingularLink(Intent intent, SingularLinkHandler handler) {
        this.linkIntent = intent;
        this.linkHandler = handler;
        return this;
    }

    @Override
    public String toString() {
        return "SingularConfig{apiKey=" + apiKey + ", oaidCollection=" + oaidCollection
                + ", attributionHandler=" + (deviceAttributionHandler != null)
                + ", linkHandler=" + (linkHandler != null) + "}";
    }
}
