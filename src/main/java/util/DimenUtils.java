package util;

import android.content.Context;

public abstract class DimenUtils {
    /** Density-independent pixels to whole screen pixels, rounded. */
    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
