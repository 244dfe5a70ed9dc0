/*
 * Report stages where ordinal() + 1 equals the matching AdFormat.code, for example BANNER with
 * ordinal 1 and code 2.
 */
package event;

/**
 * Report stage of an ad result, in the order of AdFormat.code.
 */
public enum LevelStage {
    MAIN,
    BANNER,
    INTERSTITIAL,
    REWARD_VIDEO,
    NATIVE,
    NATIVE_INTERSTITIAL
}
