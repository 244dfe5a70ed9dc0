/*
 * A payment module that sells one-time Google Play products through BillingManager and reports
 * results to an AdInitListener. init reads product ids from the "product_configs" SDK config, then
 * builds and connects one BillingManager. Its purchase listener reports success or failure, and
 * its query listener stores the loaded ProductDetails. purchaseIntentReq parses a JSON "pid",
 * looks it up in the stored list and launches the flow, remembering the chosen product so the
 * purchase callback can build the order report. Every outcome goes through callBack or
 * callBackQueryProduct, so setConfig and then init with a listener must come before any purchase
 * or query.
 */
package com.cytatix.googleplay.pays;

import app.billing.BillingManager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import androidx.annotation.Keep;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.cytatix.configs.PayConfig;
import com.cytatix.sdk.IPay;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import plugin.AdInitListener;

import payres.PayStringRes;

import sdk.core.SdkManager;

import strings.StringRes;

import app.constants.EmptyStrings;

@Keep
public class GooglePlayPay implements IPay {

    /**
     * Set by init and used by getString, so string lookups need init to have run.
     */
    Context context = null;
    PayConfig payConfig = null;
    /**
     * Receives pay success or failure and product query results; callBack uses it without a null
     * check, so init must run first.
     */
    AdInitListener iPayListeners = null;
    boolean isInit = false;
    private static com.android.billingclient.api.BillingClient billingClient;
    /**
     * Assigned only in onProductsLoaded; while it is null or empty, purchaseIntentReq reports
     * failure and starts a new query.
     */
    List<ProductDetails> productDetailsList = null;
    BillingManager googleBillingUtil = null;
    /**
     * Product id of the last purchase request, cleared by every callBack.
     */
    String pid = "";
    /**
     * Product chosen by the last purchaseIntentReq; onPurchased reads its id and prices for the
     * order report.
     */
    ProductDetails productDetails;

    Map<String, ProductDetails> tokenMap = new HashMap<>();
    int finshCount = 0;
    boolean hasSuccess = false;
    private String userToken = "";

    ConsumeCallback consumeCallBack;

    private String getString(int resId) {
        return context.getString(resId);
    }

    private void showLog(Object... o) {
        String adName = SdkManager.getSdkConfig().adName;
        for (Object p : o) {
            Objects.toString(p);
        }
    }

    @Override
    public void doApplication(Context context) {
        showLog("doApplication");
    }

    @Override
    public void doAttachBaseContext(Context context) {
        showLog("doAttachBaseContext");
    }

    @Override
    public void doOnConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void doOnLowMemory() {

    }

    @Override
    public void doOnTrimMemory() {

    }

    @Override
    public void doOnTerminate() {

    }

    @Override
    public void setConfig(PayConfig payConfig) {
        // setConfig must come before init, since init logs payConfig.id; a null config throws on
        // the log line here.
        this.payConfig = payConfig;
        showLog("setConfig  id=" + payConfig.id);
    }

    @Override
    public void init(Context context, AdInitListener listener) {
        showLog("init GooglePlayPay  id=" + payConfig.id);
        this.context = context;
        this.iPayListeners = listener;
        // isInit is set before the product ids are checked, so it stays true even when init
        // returns early.
        isInit = true;

        String[] info = null;
        // Product ids come from a JSON array config; if parsing throws partway, info keeps its
        // full length with null slots for the unread entries.
        boolean hasConfig = SdkManager.hasConfigKey("product_configs");
        if (hasConfig) {
            try {
                JSONArray infoObj = SdkManager.getJsonArrayConfig("product_configs");
                info = new String[infoObj.length()];
                for (int i = 0; i < infoObj.length(); i++) {
                    info[i] = infoObj.getString(i);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        // With no ids, no billing manager is created, so later purchaseIntentReq calls report
        // failure at once.
        if (info == null || info.length == 0) {
            showLog("===初始化谷歌支付失败，商品ID为空===");
            return;
        }

        /**
         * 初始化谷歌工具类，并开启服务连接
         */
        if (googleBillingUtil == null) {
            // The context must be an Activity for this cast. The manager is created only once, but
            // its callbacks read this object's current fields, so the listener from the latest
            // init gets the results.
            googleBillingUtil = new BillingManager((Activity) context, info,new BillingManager.PurchaseListener() {
                @Override
                public void onPurchased(List purchases) {
                    showLog("onPurchaseSuccess "+purchases.size());
                    // Success is reported to the listener before the order report is built, so a
                    // failure while building the report does not undo it.
                    callBack(true, getString(PayStringRes.toast_purchase_success));
                    Map<String, Object> adjustParam = new HashMap<>();
                    JSONObject order = new JSONObject();
                    try {
                        // Only the first purchase in the list is reported, paired with the product
                        // from the last purchaseIntentReq.
                        sendEvent("商品支付成功-"+productDetails.getProductId()+"-"+((Purchase) purchases.get(0)).getOrderId());
                        sendEvent("商品支付后详情："+ purchases.get(0));
                        order.put("id", productDetails.getProductId());
                        order.put("purchaseData", ((Purchase) purchases.get(0)).getOriginalJson());
                        order.put("dataSignature", ((Purchase) purchases.get(0)).getSignature());
                        order.put("purchaseObj", purchases.get(0));
                        // These calls assume a one-time product; if they throw, the catch drops
                        // the whole order report.
                        order.put("priceCurrencyCode", productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
                        order.put("priceAmountMicros", productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros());
                        adjustParam.put("data", order);
                        SdkManager.reportCustomEvent(StringRes.get(EmptyStrings.emptyStringLowerT2), adjustParam);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onPurchaseFailed(int errorCode) {
                    showLog("onPurchaseFail #code=" + errorCode);
                    // Each known code maps to a toast string; every failure goes through
                    // callBack(false, ...), which also clears pid.
                    switch (errorCode) {
                        case BillingClient.BillingResponseCode.USER_CANCELED:
                            showLog("onPurchasesUpdated: User canceled the purchase");
                            callBack(false, getString(PayStringRes.toast_purchase_canceled));
                            sendEvent("支付失败：用户取消支付");
                            break;
                        case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                            sendEvent("支付失败：onPurchasesUpdated: Developer error means that Google Play does not recognize the configuration. If you are just getting started, make sure you have configured the application correctly in the Google Play Console. The SKU product ID must match and the APK you are using must be signed with release keys.");
                            showLog("onPurchasesUpdated: Developer error means that Google Play does not recognize the configuration. If you are just getting started, make sure you have configured the application correctly in the Google Play Console. The SKU product ID must match and the APK you are using must be signed with release keys.");
                            callBack(false, getString(PayStringRes.toast_purchase_failed) + " code:" + errorCode);
                            break;
                        // Google Play returns this code when an earlier purchase of the product
                        // has not been consumed, which is the case the event text names.
                        case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                            showLog("onPurchasesUpdated: The user already owns this item");
                            sendEvent("支付失败：存在未消耗成功的商品");
                            callBack(false, getString(PayStringRes.toast_purchase_failed) + " code:" + errorCode + " ,msg:The user already owns this item");
                            break;
                        default:
                            sendEvent("支付失败，检测到其他异常： code=" + errorCode);
                            callBack(false, getString(PayStringRes.toast_purchase_failed) + " code=" + errorCode);
                            break;
                    }
                }

                @Override
                public void onNotConnected() {
                    showLog("onPurchError ");
                    callBack(false, getString(PayStringRes.toast_purchase_failed));
                }
            }, new BillingManager.ProductQueryListener() {
                @Override
                public void onProductsLoaded(List products) {
                    showLog("onQuerySuccess :" + products.toString());
                    sendEvent("查询商品成功");
                    // The loaded list replaces any earlier one before it is reported.
                    productDetailsList = products;
                    callBackQueryProduct();
                }

                @Override
                public void onQueryFailed(int errorCode) {
                    showLog("onQueryFail :" + errorCode);
                    // The failure and not-ready paths still call callBackQueryProduct, which
                    // reports whatever list is already stored, or the "no product" message.
                    callBackQueryProduct();
                }
                @Override
                public void onNotReady() {
                    showLog("onQueryError :");
                    callBackQueryProduct();
                }
            }).connect();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        showLog("onActivityResult requestCode=" + requestCode);
    }

    /**
     * 发起支付
     */
    @Override
    public void purchaseIntentReq(String productInfo) {
        // Without a billing manager (init not run, or no product ids) the request fails at once.
        if (googleBillingUtil == null) {
            callBack(false, getString(PayStringRes.toast_purchase_failed));
            return;
        }
       showLog("GooglePlayPay  purchaseIntentReq productInfo=" + productInfo);
        sendEvent("发起支付："+productInfo);
        try {
            // productInfo must be JSON with a string "pid"; e.g. {"pid":"coins_100"} selects the
            // stored product whose id is coins_100. Bad JSON or a missing key goes to the catch
            // and reports failure.
            JSONObject json = new JSONObject(productInfo);
            pid = json.getString("pid");
            if (productDetailsList != null && productDetailsList.size() > 0) {
                for (ProductDetails productDetail : productDetailsList) {
                    if (productDetail.getProductId().equals(pid)) {
                        productDetails = productDetail;
                        // Returns right after launching; the outcome arrives later through the
                        // purchase listener.
                        googleBillingUtil.launchPurchaseFlow(productDetail);
                        return;
                    }
                }
            }
            showLog("GooglePlayPay  purchaseIntentReq 未查询到对应的商品");
            // 未查询到对应的商品， 执行查询商品列表
            callBack(false, getString(PayStringRes.query_none_product));
            googleBillingUtil.queryAllProducts( );

        } catch (JSONException e) {
            e.printStackTrace();
            callBack(false, getString(PayStringRes.toast_purchase_failed));
        }
    }

    /**
     * 查询所有商品
     */
    @Override
    public void queryAllProductDetail() {
        // Answers from the cached list when it has items; otherwise it queries, and the answer
        // arrives through the query listener.
        if(productDetailsList!=null&&productDetailsList.size()>0){
            callBackQueryProduct();
        }else{
            googleBillingUtil.queryAllProducts();
        }
    }

    /**
     * 查询单个商品详情
     */
    public void queryProductDetail(String pid) {
        // Uses the billing manager built in init.
        googleBillingUtil.queryProducts(new String[]{pid});
    }

    private interface ConsumeCallback {

    }

    /**
     * 支付回调
     *
     * @param isSuccess 是否成功
     * @param msg       原因
     */
    public void callBack(boolean isSuccess, String msg) {
        showLog("callBack: isSuccess=" + isSuccess + " msg=" + msg);
        // pid is cleared on every outcome, so a finished request leaves no product id behind.
        pid = "";
        if (isSuccess) {
            sendEvent("pay_success-"+msg);
            iPayListeners.onPaySuccess(msg);
        } else {
            sendEvent("pay_fail-"+msg);
            iPayListeners.onPayFail(msg);
        }
    }

    /**
     * 查询商品回调
     */
    public void callBackQueryProduct() {
        // Both branches send code "1"; a receiver tells a product list from an empty result by
        // whether "data" or "msg" is present.
        JSONObject map = new JSONObject();
        if (productDetailsList != null&&productDetailsList.size()>0) {
            try {
                map.put("code", "1");
                JSONArray arr = new JSONArray();
                for (ProductDetails products: productDetailsList) {
                    JSONObject data = new JSONObject();
                    data.put("id", products.getProductId());//单笔商品的ID
                    data.put("type", products.getProductType());
                    data.put("name", products.getName());
                    // Assumes one-time offer details for every product; an exception here skips
                    // adding "data", so the listener then gets code 1 alone.
                    data.put("formattedPrice", products.getOneTimePurchaseOfferDetails().getFormattedPrice());//单笔商品的价格的本地货币字符串，示例：US$10.00
                    data.put("priceCurrencyCode", products.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());//货币符号： USD\CNY 等字符串
                    data.put("priceAmountMicros", products.getOneTimePurchaseOfferDetails().getPriceAmountMicros());//实际价格的MicroUnits,数值*(10^6): $1.00 = 1,000,000
                    arr.put(data);
                }
                map.put("data", arr);
            } catch (Exception e) {
                e.printStackTrace();
            }
            showLog("查询商品成功：" + map);
            iPayListeners.onProductQueryResult(map);
        } else {
            try {
                map.put("code", "1");
                map.put("msg", getString(PayStringRes.query_none_product));
            } catch (Exception e) {
                e.printStackTrace();
            }
            iPayListeners.onProductQueryResult(map);
        }
    }

    public void sendEvent(String key){
        // Purchase steps and failures are traced as plain text events through SdkManager.logEvent.
        SdkManager.logEvent(key);
    }


}
