/*
 * Identity lookups plus null-or-empty checks; isNullOrEmpty forwards to isEmpty, so both return
 * true for null and "" but false for a single space.
 */
package strings;

/**
 * Reads the project's hidden strings. Every helper hands its argument back unchanged.
 */
public abstract class StringRes {
    public static String get(String value) {
        return value;
    }

    public static String getString(String value) {
        return value;
    }

    public static String b(String value) {
        return value;
    }

    public static String decode(String value) {
        return value;
    }

    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    public static boolean isNullOrEmpty(String value) {
        return isEmpty(value);
    }
}
