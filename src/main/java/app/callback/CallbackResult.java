/*
 * Result type with no fields or methods of its own.
 */
package app.callback;

public class CallbackResult {
}
