/*
 * Static, non-final log texts for impressions and the banner's life cycle. A value set at run time
 * is seen by every later read.
 */
package app.constants;

/**
 * Hidden strings table: every value stays "" (see the README).
 */
public abstract class LogMessages {
    /**
     * The BANNER_ entries cover the load request, the load result, display and its failure, click
     * and close.
     */
    public static String AD_IMPRESSION = "";
    public static String BANNER_CLICKED = "";
    public static String BANNER_CLOSED = "";
    public static String BANNER_DISPLAYED = "";
    public static String BANNER_DISPLAY_FAILED = "";
    public static String BANNER_LOADED = "";
    public static String BANNER_LOAD_FAILED = "";
    public static String BANNER_LOAD_REQUESTED = "";
    public static String BANNER_SHOW_CALLED = "";
}
