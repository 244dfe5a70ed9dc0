// Stand-in for Google Play Billing (PurchasesResponseListener): only the method this project overrides.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
