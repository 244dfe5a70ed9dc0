/*
 * Static, non-final keys for banner loading and a native click lock; each read sees the field's
 * current value.
 */
package constants;

/**
 * Hidden strings table: every value stays "" (see the README).
 */
public abstract class StringKeys {
    public static String BANNER_POST_LOAD_KEY = "";
    public static String BANNER_PRE_LOAD_KEY = "";
    public static String NATIVE_CLICK_LOCK_KEY = "";
}
