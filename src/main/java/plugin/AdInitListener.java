/*
 * Pay results reach the game through three methods. The default methods map each plug-in's own
 * callback names onto them.
 */
package plugin;

import org.json.JSONObject;

/**
 * Pay results handed back to the game. The pay plug-ins report under their own names, which lead
 * to the same three results.
 */
public interface AdInitListener {
    void onProductsQueried(JSONObject products);

    void onPurchaseFailed(String message);

    void onPurchaseSucceeded(String message);

    /**
     * Product queries go to onProductsQueried, onPaySuccess and onSuccess go to
     * onPurchaseSucceeded, and onPayFail and onFail go to onPurchaseFailed.
     */
    default void onProductQueryResult(JSONObject products) {
        onProductsQueried(products);
    }

    default void onProductDetail(JSONObject products) {
        onProductsQueried(products);
    }

    default void onPaySuccess(String message) {
        onPurchaseSucceeded(message);
    }

    default void onSuccess(String message) {
        onPurchaseSucceeded(message);
    }

    default void onPayFail(String message) {
        onPurchaseFailed(message);
    }

    default void onFail(String message) {
        onPurchaseFailed(message);
    }
}
