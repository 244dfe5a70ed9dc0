/*
 * Central static string table for the ad and init code: config keys, event names, log lines and
 * script names. Every field is public, static and not final, so a value can be replaced at run
 * time, and each use reads the field's current value. encodedTable holds a mapping from event
 * names to their encoded form. populateEncodedTable is the single place that would fill it.
 */
package app.constants;

/**
 * Hidden strings table: every value stays "" (see the README).
 */
public abstract class StringTable {
    /**
     * The upper-case fields come first and mix config keys with event names. The lower-case fields
     * that follow are sorted alphabetically.
     */
    public static String CLICK_BLOCK_CONFIG_KEY = "";
    public static String INIT_AFTER_REMOTE_EVENT = "";
    public static String INIT_EVENT = "";
    public static String MAX_EXTRA_PARAMETER_KEY = "";
    public static String REMOTE_CONFIG_LOADED_EVENT = "";
    /**
     * adClicked through adLoaded share names with the banner and interstitial callbacks. Keep each
     * one distinct from the others so that their reports do not merge.
     */
    public static String adClicked = "";
    public static String adDisplayed = "";
    public static String adFormatKey = "";
    public static String adInfoKey = "";
    public static String adLoaded = "";
    public static String adMissing = "";
    public static String adPlatform = "";
    public static String adRevenueEvent = "";
    public static String adUnitIdKey = "";
    public static String attributionNetworkKey = "";
    public static String attributionNetworkLog = "";
    public static String attributionStateKey = "";
    public static String attributionWaitLog = "";
    public static String bannerLoadLog = "";
    public static String bannerRequestFailDetailLog = "";
    public static String bannerRequestFailLog = "";
    public static String bannerRequestLog = "";
    public static String closeButtonSizeKey = "";
    public static String countryCodeKey = "";
    public static String creativeIdKey = "";
    public static String deeplinkLog = "";
    public static String directInitChannel = "";
    public static String displayFailed = "";
    public static String displayTracked = "";
    public static String googleOrOrganicLog = "";
    public static String initDoneKey = "";
    public static String initFailedLog = "";
    public static String interstitialNoAdLog = "";
    public static String interstitialRequestLog = "";
    public static String loadFailed = "";
    public static String loadRequested = "";
    public static String loadTracked = "";
    public static String nativeAttemptPrefix = "";
    public static String nativeClickReload = "";
    public static String nativeClicked = "";
    public static String nativeLoadFailed = "";
    public static String nativeLoadRequested = "";
    public static String nativeLoaded = "";
    public static String nativeRevenuePaid = "";
    public static String nativeShowCached = "";
    public static String networkNameKey = "";
    /**
     * noAdCachedLog and the other *Log fields are log texts, not keys, so changing them affects
     * only the output.
     */
    public static String noAdCachedLog = "";
    public static String noAttributionLog = "";
    public static String oaidChannel = "";
    public static String otherNetworkLog = "";
    public static String placementKey = "";
    public static String purchaseEvent = "";
    public static String refreshStartLog = "";
    public static String reloadOnClickKey = "";
    public static String revenueCurrency = "";
    public static String revenueKey = "";
    public static String revenuePaid = "";
    public static String showBestAdLog = "";
    public static String showCached = "";
    public static String showCloseButtonKey = "";
    public static String showRequested = "";
    public static String stopAdsLog = "";
    public static String videoAutoReloadKey = "";
    /**
     * videoFailedScript and videoReadyScript sit next to the video load and reward fields and are
     * read as plain strings like the rest.
     */
    public static String videoFailedScript = "";
    public static String videoLoadError = "";
    public static String videoNotReady = "";
    public static String videoNotReadyLog = "";
    public static String videoNotRewarded = "";
    public static String videoReadyScript = "";
    public static String videoRequestLog = "";

    /**
     * Event names mapped to their encoded form. populateEncodedTable leaves it empty, so logEvent
     * never substitutes a name.
     */
    public static java.util.Map encodedTable = new java.util.HashMap();

    /**
     * The body is empty, so calling this any number of times leaves encodedTable unchanged.
     * encodedTable is a raw HashMap, so its entries are unchecked Objects, and a HashMap gives no
     * thread safety of its own.
     */
    public static void populateEncodedTable() {
    }
}
