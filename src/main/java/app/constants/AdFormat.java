/*
 * Ad formats, each with a numeric code, a report label and an impression type.
 */
package app.constants;

/**
 * Ad formats. code runs from 1 in the order of event.LevelStage; label names the format in
 * reports and type is the ad type sent with an impression.
 */
public enum AdFormat {
    MAIN(1, "main"),
    BANNER(2, "banner"),
    INTERSTITIAL(3, "interstitial"),
    REWARD_VIDEO(4, "reward_video"),
    NATIVE(5, "native"),
    NATIVE_INTERSTITIAL(6, "native_interstitial");

    public final int code;
    public final String label;
    public final int type;

    AdFormat(int code, String label) {
        this.code = code;
        this.label = label;
        // type always equals code, so INTERSTITIAL reports type 3 and NATIVE_INTERSTITIAL reports
        // type 6.
        this.type = code;
    }
}
