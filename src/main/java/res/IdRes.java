/*
 * View ids for the splash screen's ad image, main image and logo.
 */
package res;

import com.cytatix.supermarketsortingpuzzle.R;

public abstract class IdRes {
    public static int splash_ad_image = R.id.splash_ad_image;
    public static int splash_image = R.id.splash_image;
    public static int splash_logo = R.id.splash_logo;
}
