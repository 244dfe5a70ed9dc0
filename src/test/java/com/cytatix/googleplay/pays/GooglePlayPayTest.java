/*
 * Tests Google Play purchases as the game script requests them through GameSdk, with the app's
 * AppActivity started under Robolectric. Answers to the script are read from
 * Cocos2dxJavascriptJavaBridge.scripts and the consumption report from ReportSender.reports. The
 * purchase outcome is set ahead of time with BillingClient.setNextPurchaseResult. Start-up itself
 * queries the configured products and answers the script, so start() runs it and then clears both
 * lists; tests then call purchase(pid) and compare the last script it produced.
 */
package com.cytatix.googleplay.pays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.cytatix.supermarketsortingpuzzle.AppActivity;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.sdk.GameSdk;
import plugin.StatisticsHandler;
import sdk.core.SdkManager;
import service.ReportSender;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayPayTest {
    /**
     * This report line marks a consumed purchase; tests only check whether it is present in
     * ReportSender.reports.
     */
    private static final String CONSUMED = "logEvent 消耗单个商品成功";
    /**
     * Holds the arguments of every onCustomEvent call the proxy handler sees. It is static, so the
     * test clears it before use.
     */
    private static final List<Object[]> customEvents = new ArrayList<>();

    /**
     * Runs the main-looper tasks that are due, so that posted billing answers reach the script
     * list before it is read.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the last script sent to the game, or an empty string when none was sent; the
     * pending-purchase test expects exactly that.
     */
    private static String last() {
        List<String> scripts = Cocos2dxJavascriptJavaBridge.scripts;
        return scripts.isEmpty() ? "" : scripts.get(scripts.size() - 1);
    }

    /** The app started as Android does, its start-up answers handed out and cleared. */
    private static void start() {
        Robolectric.buildActivity(AppActivity.class).setup();
        idle();
        Cocos2dxJavascriptJavaBridge.scripts.clear();
        ReportSender.reports.clear();
    }

    /**
     * Sends a purchase request with the pid in JSON, as the script does, and returns the answer it
     * produced.
     */
    private static String purchase(String pid) {
        GameSdk.purchaseIntentReq("{\"pid\":\"" + pid + "\"}");
        idle();
        return last();
    }

    @Test
    public void startUpLoadAndQueryAnswerTheConfiguredProducts() throws Exception {
        Cocos2dxJavascriptJavaBridge.scripts.clear();
        Robolectric.buildActivity(AppActivity.class).setup();
        idle();
        String prefix = "cc.NativeCallBack.queryProductCallBack('";
        assertTrue(last().startsWith(prefix));
        // Cuts off the callback prefix and the closing quote and parenthesis (two characters),
        // leaving the JSON object. Its data array lists 14 products here: the first is priced
        // $0.99 and the last has id 10306.
        JSONArray data = new JSONObject(last().substring(prefix.length(), last().length() - 2)).getJSONArray("data");
        assertEquals(14, data.length());
        assertEquals("10306", data.getJSONObject(13).getString("id"));
        assertEquals("$0.99", data.getJSONObject(0).getString("formattedPrice"));

        Cocos2dxJavascriptJavaBridge.scripts.clear();
        // A later query from the script is answered with the same callback, and its list includes
        // product 10000.
        GameSdk.queryAllProductDetail();
        idle();
        assertTrue(last().startsWith(prefix) && last().contains("\"id\":\"10000\""));
    }

    @Test
    public void purchaseIsCancelledUnlessPaid() {
        start();
        assertEquals("cc.NativeCallBack.purchaseCallBack(-1,'Purchase canceled')", purchase("10000"));
        assertFalse(ReportSender.reports.contains(CONSUMED));
    }

    @Test
    public void paidPurchaseIsConsumedReportedAndAnswered() throws Exception {
        start();
        Field field = SdkManager.class.getDeclaredField("statisticsMap");
        field.setAccessible(true);
        Map<String, Object> handlers = (Map<String, Object>) field.get(null);
        // A proxy StatisticsHandler is put straight into SdkManager's private static
        // statisticsMap. It records the arguments of onCustomEvent and returns null for every
        // method; removing it in finally keeps it away from other tests.
        handlers.put("test", Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{StatisticsHandler.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("onCustomEvent")) customEvents.add(args);
                    return null;
                }));
        try {
            customEvents.clear();
            // A paid result must yield the success answer, the consumed report and a custom event
            // whose data is the order of product 10101.
            BillingClient.setNextPurchaseResult(BillingClient.BillingResponseCode.OK);
            assertEquals("cc.NativeCallBack.purchaseCallBack(1,'Purchase successful')", purchase("10101"));
            assertTrue(ReportSender.reports.contains(CONSUMED));
            JSONObject order = (JSONObject) ((Map) customEvents.get(0)[1]).get("data");
            assertEquals("10101", order.getString("id"));
            // Prices are in micros, so 990000 is 0.99.
            assertEquals(990000L, order.getLong("priceAmountMicros"));
            assertTrue(order.get("purchaseObj") instanceof Purchase);
        } finally {
            handlers.remove("test");
        }
    }

    @Test
    public void failedAndPendingPurchases() {
        start();
        // DEVELOPER_ERROR is response code 5 in the Billing library, and the failure message
        // carries that code.
        BillingClient.setNextPurchaseResult(BillingClient.BillingResponseCode.DEVELOPER_ERROR);
        assertEquals("cc.NativeCallBack.purchaseCallBack(-1,'Purchase failed code:5')", purchase("10000"));

        // A pending purchase is neither answered nor consumed yet.
        Cocos2dxJavascriptJavaBridge.scripts.clear();
        BillingClient.setNextPurchaseResult(BillingClient.BillingResponseCode.OK, Purchase.PurchaseState.PENDING);
        assertEquals("", purchase("10000"));
        assertFalse(ReportSender.reports.contains(CONSUMED));
    }

    @Test
    public void unknownProductFailsAndReloadsTheProducts() {
        start();
        // An unknown pid is refused first. The product list is then loaded again and answered with
        // code 1.
        GameSdk.purchaseIntentReq("{\"pid\":\"99999\"}");
        idle();
        List<String> scripts = Cocos2dxJavascriptJavaBridge.scripts;
        assertEquals("cc.NativeCallBack.purchaseCallBack(-1,'No products found')", scripts.get(0));
        assertTrue(scripts.get(1).startsWith("cc.NativeCallBack.queryProductCallBack('{\"code\":\"1\",\"data\""));
    }

    @Test
    public void emptyProductListStartsNoBillingAndPurchasesFail() throws Exception {
        // Sets an empty product_configs list on the static extra config. It is reset in finally so
        // the empty list does not reach later tests.
        SdkManager.extraConfig = new JSONObject().put("product_configs", new JSONArray());
        try {
            Cocos2dxJavascriptJavaBridge.scripts.clear();
            Robolectric.buildActivity(AppActivity.class).setup();
            idle();
            assertTrue(Cocos2dxJavascriptJavaBridge.scripts.isEmpty());
            // With no products loaded, the purchase fails with the plain message and no response
            // code.
            assertEquals("cc.NativeCallBack.purchaseCallBack(-1,'Purchase failed')", purchase("10000"));
        } finally {
            SdkManager.extraConfig = null;
        }
    }
}
