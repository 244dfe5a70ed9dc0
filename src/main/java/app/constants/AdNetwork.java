/*
 * Network list for reports; ADMOB is its only entry and is sent as 1.
 */
package app.constants;

/**
 * Ad networks named in impression reports; label is the number sent for the network.
 */
public enum AdNetwork {
    ADMOB(1);

    public final int label;

    AdNetwork(int label) {
        this.label = label;
    }
}
