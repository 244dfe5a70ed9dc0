/*
 * Static string table of config keys, event names and log texts used by the ad code. Every field
 * is public, static and not final, so any class may assign a new value at run time. Because none
 * is a compile-time constant, a reader gets the value the field holds when it reads it, not a copy
 * fixed at compile time. The class is abstract and has no instance members, so it is used only
 * through its static fields. The fields are not volatile, so a value set on one thread is seen on
 * another only through some other synchronization.
 */
package app.constants;

/**
 * Hidden strings table: every value stays "" (see the README).
 */
public abstract class EncodedStrings {
    /**
     * Fields are in alphabetical order rather than grouped by use. A key built from one of them
     * takes whatever value the field holds at that moment, so assign new values before any ad code
     * reads them.
     */
    public static String accumulatedRevenueEvent = "";
    public static String accumulatedRevenueKey = "";
    public static String adConfigsKey = "";
    public static String adIdKey = "";
    public static String adJsonErrorLog = "";
    public static String adTypeKey = "";
    public static String adUnitIdKey = "";
    public static String adUnitKey = "";
    public static String alternateAdType = "";
    public static String alternateTypeLabel = "";
    public static String appLovinSdkKey = "";
    public static String bannerConfigCountLog = "";
    public static String bannerEnabledKey = "";
    public static String bannerIndexLog = "";
    public static String bannerNotInitializedLog = "";
    public static String bannerTypesLog = "";
    public static String clickLimitKey = "";
    public static String dayCountKey = "";
    public static String defaultAdType = "";
    public static String defaultPlaceholder = "";
    public static String defaultTypeLabel = "";
    public static String displayLimitKey = "";
    public static String enabledKey = "";
    public static String extraParamFlagKey = "";
    public static String extraParamFormatsKey = "";
    public static String firstDayKey = "";
    public static String formatKey = "";
    public static String impressionControlKey = "";
    public static String impressionEvent = "";
    public static String impressionRevenueKey = "";
    public static String interstitialNotInitializedLog = "";
    public static String labelKey = "";
    public static String labelValue = "";
    public static String loadWidthKey = "";
    public static String maxShowsKey = "";
    public static String networkKey = "";
    public static String paramsKey = "";
    public static String placeholderKey = "";
    public static String platformKey = "";
    public static String platformValue = "";
    public static String preloadKey = "";
    public static String preloadTimeoutKey = "";
    public static String priceMultiplierKey = "";
    public static String refreshSecondsKey = "";
    public static String revenueEvent = "";
    public static String revenueKey = "";
    public static String showCountLimitKey = "";
    public static String showCountModeKey = "";
    public static String showCountPrefix = "";
    public static String showWindowKey = "";
    public static String stopNotInitializedLog = "";
    public static String timeoutLogPrefix = "";
    public static String timeoutLogSecondsKey = "";
    public static String timeoutLogSuffix = "";
    public static String timeoutSecondsKey = "";
    public static String videoMissingLog = "";
    public static String videoMissingMessage = "";
    public static String videoNotInitializedLog = "";
    public static String weightKey = "";
}
