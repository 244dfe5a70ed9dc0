/*
 * Event list that has one constant, written in lower camel case unlike the other enums.
 */
package app.constants;

/**
 * Events that may open the good-review prompt.
 */
public enum EventType {
    startLevel
}
