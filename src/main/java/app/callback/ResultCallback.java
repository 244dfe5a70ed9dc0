/*
 * Callback with a single method that receives a CallbackResult.
 */
package app.callback;

public interface ResultCallback {
    void handle(CallbackResult result);
}
