// Stand-in for Google Play Billing (ProductDetails): a product built from its id and type, with a one-time offer.
package com.android.billingclient.api;

import java.util.Locale;

public class ProductDetails {
    // The one price the stand-in gives every product (Play would give the console's price).
    static final String DEFAULT_CURRENCY = "USD";
    static final long DEFAULT_PRICE_MICROS = 990000L;

    private final String productId;
    private final String productType;
    private final String name;
    private final OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails;

    /** A product whose name is its id, offered once at the stand-in's one price. */
    public ProductDetails(String productId, String productType) {
        this.productId = productId;
        this.productType = productType;
        this.name = productId;
        // Every product type gets this offer, so a subscription also reports one; Play Billing
        // returns null from getOneTimePurchaseOfferDetails for subscriptions.
        this.oneTimePurchaseOfferDetails = new OneTimePurchaseOfferDetails(
                String.format(Locale.US, "$%.2f", DEFAULT_PRICE_MICROS / 1000000.0),
                DEFAULT_CURRENCY, DEFAULT_PRICE_MICROS);
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public String getName() {
        return name;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return oneTimePurchaseOfferDetails;
    }

    @Override
    public String toString() {
        return "ProductDetails{productId=" + productId + ", type=" + productType + ", name=" + name
                + ", price=" + oneTimePurchaseOfferDetails.getFormattedPrice() + "}";
    }

    public static final class OneTimePurchaseOfferDetails {
        private final String formattedPrice;
        private final String priceCurrencyCode;
        private final long priceAmountMicros;

        public OneTimePurchaseOfferDetails(String formattedPrice, String priceCurrencyCode, long priceAmountMicros) {
            this.formattedPrice = formattedPrice;
            this.priceCurrencyCode = priceCurrencyCode;
            this.priceAmountMicros = priceAmountMicros;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }

        public String getPriceCurrencyCode() {
            return priceCurrencyCode;
        }

        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }
    }
}
