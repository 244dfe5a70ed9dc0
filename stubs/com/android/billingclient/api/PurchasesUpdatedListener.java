// Stand-in for Google Play Billing (PurchasesUpdatedListener): only the method this project overrides.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
