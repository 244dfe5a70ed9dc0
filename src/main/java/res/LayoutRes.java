/*
 * Static handles to the two splash layout resource ids.
 */
package res;

import com.cytatix.supermarketsortingpuzzle.R;

public abstract class LayoutRes {
    public static int splash_ad = R.layout.splash_ad;
    public static int splash = R.layout.splash;
}
