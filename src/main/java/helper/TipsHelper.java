/*
 * Vibrates the device for a set number of milliseconds.
 */
package helper;

import android.content.Context;
import android.os.Vibrator;

/**
 * Vibrates the device for the given number of milliseconds.
 */
public abstract class TipsHelper {
    public static void show(Context context, int milliseconds) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // A missing vibrator service, or a duration of zero or less, does nothing.
        if (vibrator != null && milliseconds > 0) {
            vibrator.vibrate(milliseconds);
        }
    }
}
