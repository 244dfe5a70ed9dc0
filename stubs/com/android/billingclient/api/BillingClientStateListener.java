// Stand-in for Google Play Billing (BillingClientStateListener): only the methods this project overrides.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
