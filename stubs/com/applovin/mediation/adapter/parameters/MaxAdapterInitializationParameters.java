// Stand-in for the AppLovin MAX SDK (com.applovin): only the members this project calls.
package com.applovin.mediation.adapter.parameters;

import android.os.Bundle;

/** Built by whoever runs the adapter (the host in the real SDK). */
public class MaxAdapterInitializationParameters {
    private final Bundle serverParameters;

    public MaxAdapterInitializationParameters(Bundle serverParameters) {
        this.serverParameters = serverParameters != null ? serverParameters : new Bundle();
    }

    public Bundle getServerParameters() {
        return serverParameters;
    }
}
