/*
 * Ad request steps, each with a fixed code from 1 to 4; LevelType repeats these codes.
 */
package app.constants;

/**
 * Steps of an ad request, reported with the ad's format.
 */
public enum AdEvent {
    REQUEST(1),
    AD_ID_REQUEST(2),
    AD_ID_REQUEST_SUCCESS(3),
    AD_ID_REQUEST_FAIL(4);

    public final int code;

    AdEvent(int code) {
        this.code = code;
    }
}
