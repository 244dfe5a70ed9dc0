// Stand-in for Google Play Billing (Purchase): order id, product id, token and state; no signature.
package com.android.billingclient.api;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class Purchase {

    /**
     * Only PURCHASED and PENDING are defined; Play Billing also has UNSPECIFIED_STATE (0).
     */
    public static final class PurchaseState {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;

        private PurchaseState() {
        }
    }

    private final String orderId;
    private final String productId;
    private final String purchaseToken;
    private final int purchaseState;

    public Purchase(String orderId, String productId, String purchaseToken, int purchaseState) {
        this.orderId = orderId;
        this.productId = productId;
        this.purchaseToken = purchaseToken;
        this.purchaseState = purchaseState;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public ArrayList<String> getSkus() {
        ArrayList<String> skus = new ArrayList<>();
        if (productId != null) {
            skus.add(productId);
        }
        return skus;
    }

    public boolean isAcknowledged() {
        // Always false, even after an acknowledgement; Play Billing reads this flag from the
        // purchase data.
        return false;
    }

    /** The purchase's own fields as JSON. */
    public String getOriginalJson() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("orderId", orderId);
        m.put("productId", productId);
        m.put("purchaseToken", purchaseToken);
        m.put("purchaseState", purchaseState);
        return new JSONObject(m).toString();
    }

    /** The stand-in signs nothing. */
    public String getSignature() {
        return "";
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + getOriginalJson();
    }
}
