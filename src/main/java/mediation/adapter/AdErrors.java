/*
 * Static helpers for MAX-backed ads: wrapping failure codes as AdError objects, a load timeout
 * shared by the whole process, and a one-hour reuse limit.
 */
package mediation.adapter;

import com.google.android.gms.ads.AdError;

import app.constants.AdFormat;

/**
 * Errors handed to the Google Mobile Ads host, how long a request waits for the MAX loaders, and
 * how long a loaded MAX ad may be offered again without a new load.
 */
public class AdErrors {
    /**
     * Mutable and shared; 10,000 ms is the default wait.
     */
    public static long timeoutMs = 10000;
    /**
     * 60 × 60 × 1000 = 3,600,000 ms, which is one hour.
     */
    private static final long EXPIRY_MS = 60 * 60 * 1000;

    public static AdError createError(int code) {
        return new AdError(code, "MAX ad load failed: " + code, "mediation.adapter");
    }

    public static boolean isExpired(AdFormat format, long loadTimeMs) {
        // The test is strictly greater than, so an ad exactly 3,600,000 ms old has not yet
        // expired.
        return System.currentTimeMillis() - loadTimeMs > EXPIRY_MS;
    }
}
