/*
 * Single-method completion callback; the result is an untyped Object that the receiver must cast.
 */
package helper;

public interface Callback {
    void onComplete(Object result);
}
