package res;

import com.cytatix.supermarketsortingpuzzle.R;

public abstract class LayoutIds {
    public static int nativeInterstitial = R.layout.native_inter_portrait;
    public static int nativeInterstitialLandscape = R.layout.native_inter_landscape;
    public static int PORTRAIT = R.layout.native_inter_portrait;
    public static int LANDSCAPE = R.layout.native_inter_landscape;
    public static int AD_LAYOUT = R.layout.native_banner_ad;
}
