/*
 * Report types whose codes 1 to 4 equal AdEvent's; for example, code 4 is AD_ID_REQUEST_FAIL in
 * both.
 */
package event;

/**
 * Report type of an ad result, matched to AdEvent by code. OTHER is taken when none matches.
 */
public enum LevelType {
    OTHER(0),
    REQUEST(1),
    AD_ID_REQUEST(2),
    AD_ID_REQUEST_SUCCESS(3),
    AD_ID_REQUEST_FAIL(4);

    public final int code;

    LevelType(int code) {
        this.code = code;
    }
}
