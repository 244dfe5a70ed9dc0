/*
 * One null-safe emptiness check: true for null or zero length, false for whitespace.
 */
package util;

public abstract class StringUtils {
    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }
}
