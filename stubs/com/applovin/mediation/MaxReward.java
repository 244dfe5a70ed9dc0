// Stand-in for the AppLovin MAX SDK (com.applovin): only the members this project calls.
package com.applovin.mediation;

/** Passed along only; nothing here reads its label or amount. */
public class MaxReward {
}
