package startup;

import android.content.Context;

/**
 * Runs before Firebase Analytics starts. The repository holds no body for it, so it does nothing.
 */
public abstract class AppStartup {
    public static void init(Context context) {
    }
}
