/*
 * Runs one-time in-app purchases through the Play Billing client and reports each outcome to the
 * listener given to init. A purchase starts at purchaseIntentReq, which reads the product id from
 * JSON. It then connects the client, queries that product's details and launches the billing flow.
 * The result comes back through the client's purchases-updated listener; on success the purchase
 * is consumed, and only then are success and a PurchaseEvent reported. These async steps share the
 * static client, the current pid, the last queried productDetails and the token map. setConfig
 * must come before init, and init before any purchase or product query.
 */
package com.cytatix.googleplay.pays;

import app.billing.BillingManager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import androidx.annotation.Keep;

import plugin.AdInitListener;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.common.collect.ImmutableList;
import com.cytatix.configs.PayConfig;
import com.cytatix.sdk.IPay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.core.SdkManager;

import res.StringRes;

/**
 * Implements IPay so the SDK can drive it through setConfig, init, purchaseIntentReq and
 * queryProductDetail. Every purchase request ends in exactly one path through callBack, except the
 * list consume, which can call it more than once.
 */
@Keep
public class GooglePlayPayV1 implements IPay {

    /**
     * Static, so one client is shared by every instance. It is built only once, in the first init
     * that finds it null. Its purchases-updated listener calls back into the instance whose init
     * built it.
     */
    private static BillingClient billingClient;

    PayConfig payConfig = null;

    Context context = null;
    /**
     * Receives onSuccess or onFail from callBack and the product JSON from queryProductDetail; it
     * stays null until init sets it, so no outcome can be reported before init.
     */
    AdInitListener iPayListeners = null;

    boolean isInit = false;

    BillingManager googleBillingUtil = null;

    /**
     * Holds the most recent consume callback. Each flow replaces it, but consume calls already
     * started keep the callback that was passed to them, so replacing it does not redirect their
     * results.
     */
    PayConsumeCallback consumeCallBack;

    /**
     * Last product returned by a details query, stored by either checkSkuV2 or queryProductDetail.
     * Consume logging and PurchaseEvent reports read whatever is stored here when the consume
     * response arrives, not what was stored when the purchase began.
     */
    ProductDetails productDetails; //当前购买

    /**
     * Non-empty only while a purchase request is in progress. It is set from the request JSON and
     * cleared by every callBack, and the purchases-updated listener drops updates that arrive
     * while it is empty.
     */
    String pid = ""; //当前商品id

    /**
     * Purchase tokens already consumed successfully through the single-purchase consume. A second
     * OK response for a token already here is passed to its callback as isOk false. Entries are
     * never removed in the shown code, so the map lives as long as the instance.
     */
    Map<String,ProductDetails> tokenMap =   new HashMap<>(); //key 为purchaseToken; 用来防止重复消耗;

    /**
     * Shared by queryHistoryConsumeAsync: the number of consume responses received so far and
     * whether any of them succeeded. Both are reset each time a non-empty purchase list comes
     * back.
     */
    int finshCount = 0;
    boolean  hasSuccess  = false;

    private String userToken = "";

    /**
     * Opens the billing connection for each purchase request. Only an OK setup result moves on to
     * the product query; every other outcome ends the request through callBack(false) with the
     * connect-failed text.
     */
    private void connectGooglePay( final String skuId){
        showLog("connectGooglePay skiId:" + skuId);
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                // Losing the service ends the current request as a connection failure. No
                // reconnect is tried here, so the caller must send a new request.
                callBack(false, getString(StringRes.payConnectFailed));
                sendEvent("谷歌支付异常：链接GooglePlay服务失败");
                showLog("连接到GooglePay失败，请重试");
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int billingResponseCode = billingResult.getResponseCode();
                if (billingResponseCode == BillingClient.BillingResponseCode.OK) {
                    showLog("连接到GooglePay成功");
                    sendEvent("连接到GooglePay成功");
                    // The product query starts only after the connection is set up, because the
                    // client cannot serve queries before that.
                    checkSkuV2(skuId);

                }else{
                    String debugMsg = billingResult.getDebugMessage();
                    showLog("连接到GooglePay失败    code = " + billingResponseCode + "    msg = " + debugMsg);
                    sendEvent("连接到GooglePay失败    code: " + billingResponseCode+"    msg: "+ debugMsg);
                    callBack(false, getString(StringRes.payConnectFailed));
                }
            }
        })
        ;
    }


    /**
     * Shows the purchase screen for one product. An OK result only means the screen opened; the
     * actual purchase outcome arrives later through the purchases-updated listener. Any other code
     * ends the request with a failure message that carries the code and debug message.
     */
    private void buyItV2( ProductDetails productDetails){
        showLog( "buyIt： #id="+productDetails.toString());
        sendEvent("展示当前商品窗口");
        ImmutableList productDetailsParamsList = ImmutableList.of(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                        .setProductDetails(productDetails)
                        .build()
        );
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build();
        // context is cast to Activity, so init must have been given an Activity; a plain
        // application Context fails this cast with ClassCastException.
        BillingResult billingResult = billingClient.launchBillingFlow((Activity) context, billingFlowParams);
        int billingResponseCode = billingResult.getResponseCode();
        String debugMsg = billingResult.getDebugMessage();
        showLog("展示商品    code：" + billingResponseCode + "    msg：" + debugMsg);
        if(billingResponseCode == BillingClient.BillingResponseCode.OK){
            //表示成功
            sendEvent("展示商品成功");
        }else{
            sendEvent("展示商品失败 code："+billingResponseCode+" msg："+debugMsg);
            callBack(false, getString(StringRes.payFailed) + " code=" + billingResponseCode + " msg=" + debugMsg);
            showLog("展示商品"+productDetails.toString());
        }
    }

    /**
     * Queries details for exactly one product id as type INAPP, then stores the first result in
     * productDetails and passes it straight to buyItV2. An OK code with a null or empty list also
     * counts as failure, as when the id is not set up as a one-time product.
     */
    private void checkSkuV2(String sku) {
        ImmutableList productList = ImmutableList.of(
                QueryProductDetailsParams.Product.newBuilder()
                        // to add an in-app product, use ProductType.INAPP
                        .setProductId(sku)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build());
            QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();

        billingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult,
                                                         List<ProductDetails> list) {
                        int billingResponseCode = billingResult.getResponseCode();
                        showLog("查询商品    code = " + billingResponseCode + "    SkuDetails = " + (list != null && !list.isEmpty()));
                        if(billingResponseCode == BillingClient.BillingResponseCode.OK && list != null && !list.isEmpty()){
                            showLog("查询商品成功");
                            sendEvent("查询商品成功");
                            productDetails = list.get(0);
                            showLog("查询商品成功:"+productDetails.toString());
                            buyItV2(productDetails);
                        }else{
                            String debugMsg = billingResult.getDebugMessage();
                            showLog("查询商品失败    code = " + billingResponseCode + "    msg = " + debugMsg);
                            callBack(false, getString(StringRes.queryProductFailed));
                            sendEvent("查询商品失败    code = "+  billingResponseCode+"    msg = "+debugMsg);
                        }

                    }
                });
    }

    /**
     * 支付结果回调处理；code 7 表示存在未消耗的商品，先查询并消耗。
     */
    public void onPurchasesUpdatedCallBack(BillingResult billingResult, List<Purchase> purchases){
            // Reached only while pid is non-empty. The code picks the outcome: OK leads to
            // consume, and every other branch ends the request through callBack(false) with a
            // message for that case.
            int responseCode = billingResult.getResponseCode();
            String debugMessage = billingResult.getDebugMessage();
            sendEvent("收到支付回调："+
                    " #code:" + responseCode +
                    " #msg:" + debugMessage+
                    " #listIsEmpty="+ (purchases == null || purchases.isEmpty())
            );
            showLog("onPurchasesUpdated：code = "+responseCode+ "    msg = "+ debugMessage);

            if(purchases!=null){
                for(Purchase mPurchase :purchases){
                    showLog("onPurchasesUpdated："+ mPurchase.toString());
            }

        }
            switch(responseCode) {
            /**
             *Success to purchase
             * */
            case BillingClient.BillingResponseCode.OK :
                if (purchases != null) {
                    showLog("支付成功，去消耗！");
                    sendEvent("支付成功");
                    //支付成功，去消耗订单
                    if (purchases.size() > 0) {
                        try {
                            // Only the first purchase in the list is consumed and reported. Any
                            // further entries are neither consumed nor reported here.
                            checkOrderAndConsumeAsync(purchases.get(0));
                        } catch (Exception e) {
                            e.printStackTrace();
                            // An exception thrown while starting the consume ends the request as
                            // an order failure. No consume callback will report for it.
                            callBack(false, getString(StringRes.payOrderFailed));
                        }

                    } else {
                        showLog("订单获取失败！");
                        callBack(false, getString(StringRes.payOrderFailed));
                    }

                } else {
                    // OK with a null list still counts as a failure, because there is no purchase
                    // to consume.
                    callBack(false, getString(StringRes.payFailed) + " code=" + responseCode + " msg=" + debugMessage);
                    showLog("onPurchasesUpdated: null purchase list");
                }
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED :
                showLog("onPurchasesUpdated: User canceled the purchase");
                callBack(false, getString(StringRes.payCanceled));
                sendEvent("支付失败：用户取消支付");
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR :
                sendEvent("支付失败：onPurchasesUpdated: Developer error means that Google Play " +
                        "does not recognize the configuration. If you are just getting started, " +
                        "make sure you have configured the application correctly in the " +
                        "Google Play Console. The SKU product ID must match and the APK you " +
                        "are using must be signed with release keys."
                );
                showLog("onPurchasesUpdated: Developer error means that Google Play " +
                        "does not recognize the configuration. If you are just getting started, " +
                        "make sure you have configured the application correctly in the " +
                        "Google Play Console. The SKU product ID must match and the APK you " +
                        "are using must be signed with release keys."
                );
                callBack(false, getString(StringRes.payFailed) + " code=" + responseCode + " msg=" + debugMessage);
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED :
                showLog("onPurchasesUpdated: The user already owns this item");
                sendEvent("支付失败：存在未消耗成功的商品");
                // Starts a background consume of every owned purchase with isReport false, so it
                // reports nothing. The request is then reported failed at once; callBack clears
                // pid, so the next purchase request starts fresh.
                queryHistoryConsumeAsync(false);
                callBack(false, getString(StringRes.payFailed) + " code=" + responseCode + " msg=" + debugMessage);
                break;
            default:
                sendEvent("支付失败，检测到其他异常："+" code=" +responseCode+
                        " msg="+debugMessage
                );
                callBack(false, getString(StringRes.payFailed) + " code=" + responseCode + " msg=" + debugMessage);
                break;
            }
        }

    /**
     * Queries owned INAPP purchases and collects the acknowledged ones. If none are found it
     * reports a cancel. Otherwise it passes the returned list to consume(List), which calls
     * callBack once for each consume response.
     */
    private void queryHistoryAsync(){
        showLog("查询最近的购买交易");
        billingClient.queryPurchasesAsync(BillingClient.ProductType.INAPP, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult queryResult, List<Purchase> list) {
                int  responseCode  =  queryResult.getResponseCode();
                String  debugMessage  = queryResult.getDebugMessage();
                showLog("queryPurchasesAsync #code=" + responseCode+
                        " #msg="+ debugMessage+
                        " #listIsEmpty="+ ((list == null || list.isEmpty()) ?  "true":  "false #size="+list.size())
                );
                List<Purchase>list1  =  new ArrayList<>();

                if(responseCode == BillingClient.BillingResponseCode.OK && list != null && !list.isEmpty()){
                        for (int i = 0; i < list.size(); i++) {
                            showLog("queryPurchasesAsync result:"+ list.get(i).toString());
                            showLog("queryPurchasesAsync result: "+ list.get(i).getSkus()+ " #isAcknowledged="+list.get(i).isAcknowledged());
                            if(list.get(i).isAcknowledged()){
                                list1.add(list.get(i));
                            }
                        }
                }
            if(list1.isEmpty()){
                showLog("支付完后，未查询到有支付过的商品信息");
                sendEvent("支付完后，未查询到有支付过的商品信息");
                callBack(false,getString(StringRes.payCanceled));
            }else{
                showLog("支付完后，查询到有支付过的商品信息："+list1.size());
                sendEvent("支付完后，查询到有支付过的商品信息："+list1.size());
                consume(list );
            }
          }
        });

    }


    /**
     *  查询未消耗的购买记录并逐个消耗；isReport 为 true 时回调支付结果
     * */
    private void queryHistoryConsumeAsync(boolean isReport){
        showLog("查询最近的购买交易");
        sendEvent("发起消耗");
        // Uses the params form of queryPurchasesAsync, which lists the purchases the client knows
        // of for type INAPP.
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build(),new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult queryResult, List<Purchase> list) {

                        int  responseCode  =  queryResult.getResponseCode();
                        String  debugMessage  = queryResult.getDebugMessage();

                        showLog("queryPurchasesAsync #code=" + responseCode+
                                " #msg="+ debugMessage+
                                " #listIsEmpty="+ ((list == null || list.isEmpty()) ?  "true":  "false #size="+list.size())
                        );

                        // Every purchase is consumed in parallel and shares one callback, which
                        // counts responses and acts only when the count reaches list.size().
                        // Example: three purchases answering false, true, false give finshCount 3
                        // and hasSuccess true, so with isReport a single success is reported.
                        if(responseCode == BillingClient.BillingResponseCode.OK &&  list !=null && !list.isEmpty()) {
                            //缓存列表不为空
                             finshCount = 0;
                            hasSuccess = false;
                            sendEvent("开始消耗");
                            consumeCallBack  =  new PayConsumeCallback() {
                                @Override
                                public void onConsumed(Purchase purchase, boolean isOk) {
                                    showLog("消耗完成回调：#isOk=" + isOk);
                                    finshCount  ++;
                                    if(isOk){
                                        hasSuccess = true;
                                    }
                                    if(finshCount == list.size()){
                                        //所有触发的交易参数，均完成消耗；
                                        showLog("所有记录触发消耗完成！");
                                        if(hasSuccess){
                                            //列表中拥有 消耗成功记录的订单；
                                            showLog("有产品消耗成功！");
                                            if(isReport){
                                                callBack(true, getString(StringRes.paySuccess));
                                                Map<String, Object> map = new HashMap<>();
                                                // purchase here is the one whose response arrived
                                                // last, which need not be the one that succeeded.
                                                map.put("purchase", purchase);
                                                map.put("skuDetails", productDetails);
                                                SdkManager.reportCustomEvent("PurchaseEvent", map);
                                            }

                                        }else{
                                            showLog("没有产品消耗成功！");
                                            // With isReport false both outcomes stay silent, which
                                            // the owned-item branch relies on because it has
                                            // already reported.
                                            if(isReport){
                                                callBack(false, getString(StringRes.payFailed));
                                            }

                                        }

                                    }


                                }
                            };


                            for (int i = 0; i < list.size(); i++) {

                                Purchase item = list.get(i);
                                showLog("queryPurchasesAsync result:"+ item.toString());
                                showLog("queryPurchasesAsync result: "+ item.getSkus()+ " #isAcknowledged="+ item.isAcknowledged());
                                showLog("触发消耗商品");
                                consume(item,consumeCallBack);
                            }


                        }else{
                            sendEvent("消耗失败，列表为空");
                            showLog("查询近期支付的列表失败！"+"#code:" + responseCode + " #msg:" + debugMessage);
                            sendEvent("查询近期支付的列表失败！"+"#code:" + responseCode + " #msg:" + debugMessage);
                            // An empty or failed query counts as a failure only when reporting is
                            // requested.
                            if(isReport){
                                callBack(false, getString(StringRes.payFailed));
                            }
                        }

                    }
                });

    }



    /**
     * Consumes the purchase just made and turns the consume result into the final outcome. Success
     * reports a PurchaseEvent carrying the purchase and the current productDetails; failure
     * reports an order failure. A token already in tokenMap returns isOk false, so a repeated OK
     * for the same purchase counts as a failure.
     */
    private void checkOrderAndConsumeAsync(Purchase purchase) throws Exception {
        //触发消耗商品逻辑
        consumeCallBack = new PayConsumeCallback() {
            @Override
            public void onConsumed(Purchase purchase, boolean isOk) {
                showLog("消耗完成回调：#isOk=" + isOk);
                if (isOk) {
                    //商品为消耗型
                    callBack(true, getString(StringRes.paySuccess));
                    Map<String, Object> map = new HashMap<>();
                    map.put("purchase", purchase);
                    map.put("skuDetails", productDetails);
                    SdkManager.reportCustomEvent("PurchaseEvent", map);
                } else {
                    //消耗失败
                    callBack(false, getString(StringRes.payOrderFailed));
                }
            }

        };
        showLog("触发消耗商品" );
        consume(purchase, consumeCallBack);
    }


    /**
     * Reports one consume outcome. isOk is true only for an OK response whose token had not been
     * consumed before.
     */
    interface PayConsumeCallback {
        void onConsumed(Purchase purchase, boolean isOk);
    }

    /**
     * Consumes one purchase by its purchase token. If purchase or client is null, nothing is
     * consumed and the callback is never invoked on that path, only an event is sent.
     */
    final void consume(final Purchase purchase, final PayConsumeCallback callBack) {
        sendEvent("发起消耗单个商品");
        if (purchase != null && billingClient!=null) {

            billingClient.consumeAsync(ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build(),
                    new ConsumeResponseListener() {
                        @Override
                        public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                            showLog("onConsumeResponse    code = " + billingResult.getResponseCode() + " ,  msg = " + billingResult.getDebugMessage() + " , purchaseToken = " + purchaseToken);
                            //去重；
                            int billingResponseCode = billingResult.getResponseCode();
                            String debugMsg = billingResult.getDebugMessage();
                            if (billingResponseCode == BillingClient.BillingResponseCode.OK) {
                                // The token is checked before it is recorded, and the callback
                                // runs before put. The stored value is whatever productDetails
                                // holds at that moment.
                                if(!tokenMap.containsKey(purchaseToken)){
                                    callBack.onConsumed(purchase, true);
                                    tokenMap.put(purchaseToken,productDetails);
                                    sendEvent("消耗单个商品成功");
                                    sendEvent("消耗单个商品成功："+productDetails.toString());
                                }else{
                                    callBack.onConsumed(purchase, false);
                                }


                            } else {
                                sendEvent("消耗商品失败");
                                callBack.onConsumed(purchase, false);
                                sendEvent("消耗商品失败："+"#code:" + billingResponseCode + " #msg:" + debugMsg);
                            }
                        }
                    });

        } else {
            sendEvent("消耗商品失败，商品或初始化异常");
        }
    }

    /**
     * Consumes each purchase on its own and calls callBack once per response, so a list of two
     * gives two onSuccess or onFail calls. Each PurchaseEvent carries the list's first purchase
     * and uses the key productDetails, where the other paths use skuDetails.
     */
    private void consume(final List<Purchase> purchaseList) {
        showLog("consumeList list:" + purchaseList.isEmpty());
        sendEvent("消耗商品："+!purchaseList.isEmpty());
        if (!purchaseList.isEmpty() && billingClient != null) {
            for (Purchase p : purchaseList) {//遍历处理所有未消耗订单
                billingClient.consumeAsync(ConsumeParams.newBuilder()
                                .setPurchaseToken(p.getPurchaseToken())
                                .build(),
                        new ConsumeResponseListener() {
                            @Override
                            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                                showLog("onConsumeResponse    code = " + billingResult.getResponseCode() + " ,  msg = " + billingResult.getDebugMessage() + " , purchaseToken = " + purchaseToken);
                                int billingResponseCode = billingResult.getResponseCode();
                                String debugMsg = billingResult.getDebugMessage();
                                sendEvent("消耗商品："+"#code："+billingResponseCode+" #msg："+debugMsg);
                                if (billingResponseCode == BillingClient.BillingResponseCode.OK) {
                                    sendEvent("消耗商品成功："+ productDetails.toString());
                                    callBack(true, getString(StringRes.paySuccess));
                                    Map<String, Object> map = new HashMap<>();
                                    map.put("purchase", purchaseList.get(0));
                                    map.put("productDetails", productDetails);
                                    SdkManager.reportCustomEvent("PurchaseEvent", map);
                                } else {
                                    callBack(false, getString(StringRes.payFailed));
                                    sendEvent("消耗商品失败："+"#code:" + billingResponseCode + " #msg:" + debugMsg);
                                }
                            }
                        });
            }
        }
    }

    /**
     * The single exit for purchase outcomes. It clears pid first, so the purchases-updated
     * listener ignores later updates until the next request, then forwards to onSuccess or onFail
     * of the listener set in init.
     */
    public void callBack(boolean isSuc, String msg) {
        showLog("callBack: isSuccess=" + isSuc + " msg=" + msg);
        pid = "";
        if (isSuc) {
            sendEvent("pay_success："+msg);
            iPayListeners.onSuccess(msg);
        } else {
            sendEvent("pay_fail："+msg);
            iPayListeners.onFail(msg);
        }
    }

    /**
     * Billing results come through the client's listener, not through here; this only logs the
     * request code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        showLog("onActivityResult requestCode="+ requestCode);
    }

    /**
     * Must be called before init, which reads payConfig.id for its log line.
     */
    @Override
    public void setConfig(PayConfig config) {
        payConfig = config;
        showLog("setConfig "+" id="+config.id);

    }

    /**
     * Stores the context and listener for later steps. The billing client is created only when the
     * static field is still null, so later calls keep the first client and its listener. Pending
     * purchases are enabled on the builder.
     */
    @Override
    public void init(Context context, AdInitListener listener) {
        showLog("init GooglePlayPay "+" id="+payConfig.id);
        this.context = context;
        this.iPayListeners = listener;

        isInit = true;



        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(context)
                    .setListener(new PurchasesUpdatedListener() {

                        @Override

                        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
                            //当前没有进行中的支付时，忽略延迟到达的回调

                            sendEvent("收到支付回调");
                            // An update that comes while pid is empty, such as one arriving after
                            // callBack has already ended the request, is logged and dropped.
                            if(!pid.isEmpty()){
                                onPurchasesUpdatedCallBack(billingResult,list);
                            }else{
                                showLog("延迟回调，不做处理");
                            }


                        }
                    }).enablePendingPurchases()
                    .build();

        }

    }

    /**
     * Expects a JSON object whose string field pid holds the product id. Malformed text or a
     * missing pid throws JSONException and ends the request through callBack(false) before any
     * connection is made.
     */
    @Override
    public void purchaseIntentReq(String productInfo) {//product :具体商品内容
        showLog("GooglePlayPay  purchaseIntentReq "+"productInfo="+ productInfo);
        sendEvent("发起支付："+productInfo);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(productInfo);
            pid = jsonObject.getString("pid");
            connectGooglePay(pid);
        } catch (JSONException e) {
            e.printStackTrace();
            callBack(false, getString(StringRes.payFailed));
        }

    }

    /**
     * Reports one product's details asynchronously through onProductDetail. Success gives code "1"
     * with data holding a JSON string of id, type, name and price fields; failure gives code "-1"
     * with msg. It also replaces productDetails, which later PurchaseEvent reports read. It does
     * not connect the client itself.
     */
    public void queryProductDetail(String productId) {

        ImmutableList productList = ImmutableList.of(
                QueryProductDetailsParams.Product.newBuilder()
                        // to add an in-app product, use ProductType.INAPP
                        .setProductId(productId)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build());
        QueryProductDetailsParams queryProductDetailsParams =
        QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();

        JSONObject result = new JSONObject();
        billingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult,
                                                         List<ProductDetails> list) {
                        int billingResponseCode = billingResult.getResponseCode();
                        showLog("查询商品    code = " + billingResponseCode + "    SkuDetails = " + (list != null && !list.isEmpty()));
                        if(billingResponseCode == BillingClient.BillingResponseCode.OK && list != null && !list.isEmpty()){
                            sendEvent("查询商品成功");
                            try {
                                result.put("code", "1");
                                JSONObject data = new JSONObject();
                                productDetails = list.get(0);
                                data.put("id", productDetails.getProductId());
                                data.put("type",  productDetails.getProductType());
                                data.put("name",  productDetails.getName());
                                // Reads the one-time offer, which matches the INAPP type requested
                                // above.
                                data.put("formattedPrice",  productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice());
                                data.put("priceCurrencyCode", productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
                                // priceAmountMicros is in millionths of the currency unit, for
                                // example 990000 for a price of 0.99.
                                data.put("priceAmountMicros",   productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros());
                                // data is stored as a string rather than a nested object, so the
                                // receiver must parse it a second time.
                                result.put("data", data.toString());

                            } catch (JSONException e) {
                                // On a JSONException the result filled so far is still sent below.
                                e.printStackTrace();
                            }

                            showLog("查询商品成功："+result);
                            iPayListeners.onProductDetail(result);
                        }else{
                            String debugMsg = billingResult.getDebugMessage();
                            showLog("查询商品失败    code = " + billingResponseCode + "    msg = " + debugMsg);
                            try {
                                result.put("code", "-1");
                                result.put("msg", getString(StringRes.queryProductFailed));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            //查询不成功；
                            iPayListeners.onProductDetail(result);
                            sendEvent("查询商品失败    code = "+  billingResponseCode+"    msg = "+debugMsg);
                        }

                    }
                });

    }

    @Override
    public void queryAllProductDetail() {

    }

    @Override
    public void doApplication(Context context) {
        showLog("doApplication");
    }

    @Override
    public void doAttachBaseContext(Context base) {
        showLog("doAttachBaseContext");
    }



    @Override
    public void doOnConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void doOnLowMemory() {

    }

    @Override
    public void doOnTerminate() {

    }

    @Override
    public void doOnTrimMemory() {

    }



    /**
     * Resolves a string resource through the context stored by init, so it cannot be used before
     * init.
     */
    final String getString(int stringId){
        return context.getString(stringId);
    }

    final void showLog(Object ...content){
        String gameName = SdkManager.getSdkConfig().adName;
        for (Object s :content){
            Objects.toString(s);
        }
    }

    /**
     * Forwards a plain event string to SdkManager.logEvent; every step of the purchase flow
     * reports its progress through here.
     */
    public void sendEvent(String event){
        SdkManager.logEvent(event);
    }
    public void sendEvent(String event,String  params){
        SdkManager.reportEventWithParam(event,params);
    }
}
