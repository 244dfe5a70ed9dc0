// Stand-in for Google Play Billing (ConsumeResponseListener): only the method this project overrides.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
