// Stand-in for the AppLovin MAX SDK (com.applovin): only the members this project calls.
package com.applovin.mediation.adapter.parameters;

import android.os.Bundle;

/** Built by whoever runs the adapter (the host in the real SDK). */
public class MaxAdapterResponseParameters {
    private final Bundle customParameters;

    public MaxAdapterResponseParameters(Bundle customParameters) {
        this.customParameters = customParameters != null ? customParameters : new Bundle();
    }

    public Bundle getCustomParameters() {
        return customParameters;
    }
}
