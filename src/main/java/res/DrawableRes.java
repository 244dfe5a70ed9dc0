/*
 * Drawable ids for the splash screen's ad image and art.
 */
package res;

import com.cytatix.supermarketsortingpuzzle.R;

public abstract class DrawableRes {
    public static int splash_ad = R.drawable.splash_ad;
    public static int splash_art = R.drawable.splash_art;
}
