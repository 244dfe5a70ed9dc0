// Stand-in for the AppLovin MAX SDK (com.applovin): only the members this project calls.
package com.applovin.mediation;

public interface MaxError {
    int getCode();
}
