package res;

import com.cytatix.supermarketsortingpuzzle.R;

public abstract class LayoutIds {
    public static int closeButton = R.layout.close_button;
    public static int nativeAd = R.layout.native_ad;
    public static int nativeAdLandscape = R.layout.native_ad_landscape;
    public static int nativeAltLandscape = R.layout.native_card_landscape;
    public static int nativeAltPortrait = R.layout.native_card;
    public static int nativeBanner = R.layout.native_banner;
    public static int nativeBannerLandscape = R.layout.native_banner;
    public static int nativeLandscape = R.layout.native_landscape;
    public static int nativePortrait = R.layout.native_portrait;
}
