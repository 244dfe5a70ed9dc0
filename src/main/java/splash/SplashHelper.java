/*
 * Puts the splash drawable on the given activity's window background in one call.
 */
package splash;

import android.app.Activity;

import res.DrawableRes;

/**
 * Shows the splash art as the window background while the game's first frame is drawn.
 */
public abstract class SplashHelper {
    public static void setup(Activity activity) {
        activity.getWindow().setBackgroundDrawableResource(DrawableRes.splash_art);
    }
}
