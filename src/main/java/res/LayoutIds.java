/*
 * Layout ids for the native ad views, in portrait and landscape pairs. Several fields point to the
 * same layout, so changing one resource affects every field that names it.
 */
package res;

import com.cytatix.supermarketsortingpuzzle.R;

public abstract class LayoutIds {
    public static int nativeInterstitial = R.layout.native_inter_portrait;
    public static int nativeInterstitialLandscape = R.layout.native_inter_landscape;
    /**
     * PORTRAIT and LANDSCAPE give the same ids as nativeInterstitial and
     * nativeInterstitialLandscape.
     */
    public static int PORTRAIT = R.layout.native_inter_portrait;
    public static int LANDSCAPE = R.layout.native_inter_landscape;
    public static int AD_LAYOUT = R.layout.native_banner_ad;
    public static int nativePortrait = R.layout.native_portrait;
    public static int nativeLandscape = R.layout.native_landscape;
    public static int nativeAltPortrait = R.layout.native_alt_portrait;
    public static int nativeAltLandscape = R.layout.native_alt_landscape;
    public static int closeButton = R.layout.close_button;
    public static int nativeAd = R.layout.native_ad;
    public static int nativeAdLandscape = R.layout.native_ad_landscape;
    public static int nativeBanner = R.layout.native_banner;
    /**
     * This is the same layout as nativeBanner, so the native banner looks the same in either
     * orientation.
     */
    public static int nativeBannerLandscape = R.layout.native_banner;
}
