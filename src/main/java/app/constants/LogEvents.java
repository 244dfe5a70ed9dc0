/*
 * Static, non-final event names for banner, native and video ads. Each use reads the field's
 * current value, so an assignment made at run time reaches every caller.
 */
package app.constants;

/**
 * Hidden strings table: every value stays "" (see the README).
 */
public abstract class LogEvents {
    public static String BANNER_SHOWN = "";
    public static String NATIVE_CLICKED = "";
    public static String NATIVE_LOADED = "";
    public static String NATIVE_LOAD_FAILED = "";
    public static String NATIVE_LOAD_STARTED = "";
    public static String NATIVE_REVENUE_PAID = "";
    public static String NATIVE_SHOW_REQUESTED = "";
    public static String NATIVE_VIEW_MISSING = "";
    /**
     * The VIDEO_ entries cover a video ad from the start of its load through display, click and
     * reward, with separate names for each failure point.
     */
    public static String VIDEO_CLICKED = "";
    public static String VIDEO_DISPLAYED = "";
    public static String VIDEO_DISPLAY_FAILED = "";
    public static String VIDEO_FAILED = "";
    public static String VIDEO_LOADED = "";
    public static String VIDEO_LOAD_FAILED = "";
    public static String VIDEO_LOAD_STARTED = "";
    public static String VIDEO_NOT_INITIALIZED = "";
    public static String VIDEO_REWARDED = "";
    public static String VIDEO_SHOWN = "";
}
