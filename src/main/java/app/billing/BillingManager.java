/*
 * Wraps the Play Billing client for a single activity and the in-app product IDs given at
 * construction. connect() builds the client once, registers PurchaseUpdateListener, and starts a
 * connection. A successful setup sets `connected` and queries the configured products, and
 * ProductQueryListener receives the result. launchPurchaseFlow opens the purchase screen for a
 * ProductDetails taken from that query. Its outcome comes back through PurchaseUpdateListener,
 * which consumes each completed purchase and then notifies PurchaseListener. The `connected` flag
 * is written from billing callbacks and read before every operation; work requested while
 * disconnected only starts a reconnect and is not replayed.
 */
package app.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import sdk.core.SdkManager;

public class BillingManager {
    private Activity activity;
    private BillingClient billingClient;

    private PurchaseListener purchaseListener;
    /**
     * Only onBillingSetupFinished with an OK code sets this true; a failed setup or a service
     * disconnect sets it back to false.
     */
    private boolean connected = false;
    private ProductQueryListener queryListener;
    private String[] productIds;
    private String[] emptyProductIds = new String[0];
    /**
     * This is never changed inside the class, so every purchase that reaches PURCHASED is
     * consumed, which frees the item to be bought again.
     */
    private boolean autoConsume = true;

    // -------- 回调接口 --------
    public interface PurchaseListener {
        /**
         * Receives only purchases in PURCHASED state; the list is empty when the billing update
         * itself carried an empty list.
         */
        void onPurchased(List<Purchase> purchases);
        /**
         * Receives the response code of any non-OK purchase update, or OK when the update came
         * with a null list.
         */
        void onPurchaseFailed(int responseCode);
        /**
         * Called when a purchase is attempted while disconnected, and also when launchBillingFlow
         * returns any non-OK code.
         */
        void onNotConnected();
    }

    public interface ProductQueryListener {
        /**
         * Receives the library's product details list as returned, so it may be shorter than the
         * requested IDs.
         */
        void onProductsLoaded(List<ProductDetails> products);
        void onQueryFailed(int responseCode);
        /**
         * Called only when a query runs while billingClient is still null.
         */
        void onNotReady();
    }

    // -------- 构造 --------

    public BillingManager(Activity activity,
                          String[] productIds,
                          PurchaseListener purchaseListener,
                          ProductQueryListener queryListener) {
        this.activity = activity;
        this.productIds = productIds;
        this.purchaseListener = purchaseListener;
        this.queryListener = queryListener;
    }
    /**
     * Must run before any other method, because connectBillingService and launchPurchaseFlow
     * dereference billingClient without building it. The client is created once under the lock
     * with pending purchases enabled, so updates may include PENDING purchases, which the update
     * listener filters out. Returns this so that calls can be chained.
     */
    public BillingManager connect() {
        if (billingClient == null) {
            synchronized (this) {
                if (billingClient == null) {
                    PurchaseUpdateListener updateListener = new PurchaseUpdateListener(purchaseListener);
                    billingClient = BillingClient.newBuilder(activity)
                            .setListener(updateListener)
                            .enablePendingPurchases()
                            .build();
                }
            }
        }

        // Each call made while not yet connected starts another startConnection, including a call
        // made while an earlier attempt is still in progress.
        synchronized (this) {
            if (!connected) {
                connectBillingService();
            }
        }
        return this;
    }

    //-------- 内部工具 ---------
    private void runWhenConnected(Runnable runnable) {
        if (connected) {
            runnable.run();
        } else {
            connectBillingService();
        }
    }

    /**
     * Requires billingClient to be built by connect(). A failed attempt only clears the flag, and
     * nothing retries until another operation calls this method again.
     */
    public void connectBillingService() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int code = billingResult.getResponseCode();
                log("连接到GooglePay #code= " + code + "    #msg=" + billingResult.getDebugMessage());

                if (code == BillingClient.BillingResponseCode.OK) {
                    connected = true;
                    // Queries the IDs stored at construction, so callers get product details
                    // without asking for them after every reconnect.
                    queryProducts(productIds);      // 默认查内购商品
                } else {
                    connected = false;
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only clears the flag; the next purchase or query reconnects.
                connected = false;
            }
        });
    }

    // -------- 商品查询 --------

    public void queryProducts(String[] productIds) {
        queryProductDetails(BillingClient.ProductType.INAPP, productIds);
    }

    /**
     * Queries the IDs passed to the constructor.
     */
    public void queryAllProducts() {
        queryProductDetails(BillingClient.ProductType.INAPP, productIds);
    }

    //-------- 购买 --------
    public void launchPurchaseFlow(ProductDetails productDetail) {
        log("==========purchase=========");

        if (!connected) {
            if (purchaseListener != null) {
                purchaseListener.onNotConnected();
            }
            connectBillingService();
            return;
        }

        if (billingClient == null) {
            if (purchaseListener != null) {
                purchaseListener.onNotConnected();
            }
        }

        // The flow is built for exactly one product, the one passed in.
        ImmutableList<BillingFlowParams.ProductDetailsParams> productList = ImmutableList.of(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetail)
                        .build()
        );

        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productList)
                .build();
        // This result only says whether the purchase screen opened; the purchase outcome arrives
        // later in onPurchasesUpdated.
        BillingResult br= billingClient.launchBillingFlow(activity, flowParams);
        int code = br.getResponseCode();
        log("展示商品    code："+code+"    msg："+br.getDebugMessage());
        // A failure to open the flow is reported through onNotConnected, not onPurchaseFailed.
        if (  code!= BillingClient.BillingResponseCode.OK){
            if (purchaseListener != null) {
                purchaseListener.onNotConnected();
            }
        }
    }

    //-------- 消耗 --------
    public void consumePurchase(String purchaseToken) {
        if (billingClient == null) return;
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build();

        billingClient.consumeAsync(consumeParams, new ConsumeListener());
    }

    // -------- 小工具 --------
    private void queryProductDetails(final String productType, final String[] ids) {
        log("queryInventory");
        runWhenConnected(new Runnable() {
            @Override
            public void run() {
                if (billingClient == null) {
                    if (queryListener != null) {
                        queryListener.onNotReady();
                    }
                    return;
                }

                List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
                for (String id : ids) {
                    QueryProductDetailsParams.Product product =
                            QueryProductDetailsParams.Product.newBuilder()
                                    .setProductId(id)
                                    .setProductType(productType)
                                    .build();
                    productList.add(product);
                }

                QueryProductDetailsParams params =
                        QueryProductDetailsParams.newBuilder()
                                .setProductList(productList)
                                .build();

                billingClient.queryProductDetailsAsync(params,
                        new ProductDetailsListener(queryListener));
            }
        });
    }

    public interface ResultPlaceholder {}

    private void log(Object... msgs) {
        String adn = SdkManager.getSdkConfig().adName;
        for (Object msg : msgs) {
            Objects.toString(msg);
        }
    }

    /**
     * Forwards the text unchanged to SdkManager.logEvent.
     */
    public void logMessage(String message){
        SdkManager.logEvent(message);
    }
    // -------- Listener 实现 --------

    private class PurchaseUpdateListener implements PurchasesUpdatedListener {
        private PurchaseListener listener;

        public PurchaseUpdateListener(PurchaseListener listener) {
            this.listener = listener;
        }

        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
            int code = billingResult.getResponseCode();
            log("onPurchasesUpdated #code= " + code + "    #msg=" + billingResult.getDebugMessage());

            // A null listener also skips consumption, so purchases stay unconsumed in that case.
            if (listener == null) return;

            if (code == BillingClient.BillingResponseCode.OK && list != null) {
                List<Purchase> purchased = new ArrayList<>();
                for (Purchase purchase : list) {
                    // PENDING and other non-final states are left out, so they are neither
                    // consumed nor reported.
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        purchased.add(purchase);
                    } else {
                        log("purchase not completed #state= " + purchase.getPurchaseState());
                    }
                }
                // Consumption is asynchronous and only started here, so onPurchased can run before
                // any consume response arrives.
                if (autoConsume) {
                    for (Purchase purchase : purchased) {
                        consumePurchase(purchase.getPurchaseToken());
                    }
                }
                // An update holding only pending purchases reports nothing. For example, two
                // PENDING purchases give an empty `purchased` list but a non-empty `list`, so no
                // callback runs. An empty update list gives onPurchased an empty list.
                if (!purchased.isEmpty() || list.isEmpty()) {
                    listener.onPurchased(purchased);
                }
            } else {
                // Covers every non-OK code, including USER_CANCELED when the user backs out of the
                // purchase screen.
                listener.onPurchaseFailed(code);
            }
        }
    }

    /**
     * Only logs success or failure through logMessage, and the purchase token is not used.
     */
    private class ConsumeListener implements ConsumeResponseListener {
        @Override
        public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
            int code = billingResult.getResponseCode();
            log("onConsumeResponse #code= " + code + "    #msg=" + billingResult.getDebugMessage());
            int responseCode = billingResult.getResponseCode();
            String debugMessage = billingResult.getDebugMessage();
            if (responseCode == BillingClient.BillingResponseCode.OK) {
                logMessage("消耗单个商品成功");
            } else {
                logMessage("消耗商品失败");
                logMessage("消耗商品失败：#code:"+responseCode+" #msg:"+debugMessage);
            }
        }
    }

    private class ProductDetailsListener implements ProductDetailsResponseListener {
        private ProductQueryListener listener;

        public ProductDetailsListener(ProductQueryListener listener) {
            this.listener = listener;
        }

        @Override
        public void onProductDetailsResponse(BillingResult billingResult,
                                             List<ProductDetails> productDetailsList) {
            int code = billingResult.getResponseCode();
            log("onProductDetailsResponse #code= " + code + "    #msg=" + billingResult.getDebugMessage());
            if (listener == null) {
                return;
            }

            // An OK code with a null list still goes to onQueryFailed, carrying the OK code.
            if (code == BillingClient.BillingResponseCode.OK && productDetailsList != null) {
                listener.onProductsLoaded(productDetailsList);
            } else {
                listener.onQueryFailed(code);
            }
        }
    }
}
