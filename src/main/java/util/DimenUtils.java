/*
 * Converts dp to whole pixels by screen density, rounding to nearest: 3dp at density 1.5 gives 5.
 */
package util;

import android.content.Context;

public abstract class DimenUtils {
    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) ((dp * density) + 0.5f);
    }
}
