// Stand-in for Google Play Billing (ProductDetailsResponseListener): only the method this project overrides.
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
