// Stand-in for Google Play Billing (BillingClient): only the members this project calls; it answers unpaid.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ITEM_ALREADY_OWNED = 7;

        private BillingResponseCode() {
        }
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";

        private ProductType() {
        }
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing in this stub. The real builder requires this call and a listener, and its
         * build() throws IllegalArgumentException without them.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    // The next purchase flow's answer; only a test sets it. Used once, then back to unpaid.
    private static int nextPurchaseResult = BillingResponseCode.USER_CANCELED;
    private static int nextPurchaseState = Purchase.PurchaseState.PURCHASED;
    private static final AtomicInteger purchaseCount = new AtomicInteger();

    /** Test hook: the next launchBillingFlow answers with this code (OK = paid, one PURCHASED purchase). Applies once. */
    public static synchronized void setNextPurchaseResult(int responseCode) {
        setNextPurchaseResult(responseCode, Purchase.PurchaseState.PURCHASED);
    }

    /** Test hook: as above, with the one purchase in the given state (e.g. Purchase.PurchaseState.PENDING). */
    public static synchronized void setNextPurchaseResult(int responseCode, int purchaseState) {
        nextPurchaseResult = responseCode;
        nextPurchaseState = purchaseState;
    }

    private static synchronized int takeNextPurchaseResult() {
        int code = nextPurchaseResult;
        nextPurchaseResult = BillingResponseCode.USER_CANCELED;
        return code;
    }

    private static synchronized int takeNextPurchaseState() {
        int state = nextPurchaseState;
        nextPurchaseState = Purchase.PurchaseState.PURCHASED;
        return state;
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final List<Purchase> held = new ArrayList<>();

    BillingClient(PurchasesUpdatedListener listener) {
        this.purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public void startConnection(final BillingClientStateListener listener) {
        // Always reports setup OK on the main looper, with no service connection. The real client
        // can report an error or a disconnect.
        post(() -> listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "")));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener listener) {
        final List<ProductDetails> list = new ArrayList<>();
        for (QueryProductDetailsParams.Product p : params.productList) {
            // Every requested id gets a product here, while the real client returns only products
            // known to Google Play.
            list.add(new ProductDetails(p.productId, p.productType));
        }
        post(() -> listener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), list));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final int code = takeNextPurchaseResult();
        final int state = takeNextPurchaseState();
        List<Purchase> purchases = null;
        if (code == BillingResponseCode.OK) {
            String productId = null;
            if (!params.productDetailsParamsList.isEmpty()
                    && params.productDetailsParamsList.get(0).productDetails != null) {
                productId = params.productDetailsParamsList.get(0).productDetails.getProductId();
            }
            int n = purchaseCount.incrementAndGet();
            Purchase purchase = new Purchase("order-" + n, productId, "token-" + n, state);
            synchronized (held) {
                held.add(purchase);
            }
            purchases = new ArrayList<>();
            purchases.add(purchase);
        }
        final List<Purchase> answer = purchases;
        if (purchasesUpdatedListener != null) {
            post(() -> purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(code, ""), answer));
        }
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener listener) {
        final String token = params.purchaseToken;
        synchronized (held) {
            held.removeIf(p -> p.getPurchaseToken() != null && p.getPurchaseToken().equals(token));
        }
        post(() -> listener.onConsumeResponse(new BillingResult(BillingResponseCode.OK, ""), token));
    }

    /**
     * The product type is ignored and every held purchase is returned. The real query returns only
     * purchases of the requested type.
     */
    public void queryPurchasesAsync(String productType, final PurchasesResponseListener listener) {
        final List<Purchase> list;
        synchronized (held) {
            list = new ArrayList<>(held);
        }
        post(() -> listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), list));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        queryPurchasesAsync(params.productType, listener);
    }
}
