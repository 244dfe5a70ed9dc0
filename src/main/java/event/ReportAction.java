/*
 * Three level outcomes; they carry no codes, so only the name or ordinal tells them apart.
 */
package event;

/**
 * Outcome of a level as reported to the backend.
 */
public enum ReportAction {
    START,
    SUCCESS,
    FAIL
}
