// Stand-in for the AppLovin MAX SDK (com.applovin): only the members this project calls.
package com.applovin.sdk;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public final class AppLovinSdkUtils {
    private AppLovinSdkUtils() {
    }

    /** Runs at once on the main thread, otherwise posts to the main looper. */
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    public static boolean isValidString(String value) {
        return !TextUtils.isEmpty(value);
    }

    /** An ad's size in dp. */
    public static final class Size {
        private final int width;
        private final int height;

        Size(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        public String toString() {
            return width + "x" + height;
        }
    }
}
