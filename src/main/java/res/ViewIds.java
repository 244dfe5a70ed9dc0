package res;

import com.cytatix.supermarketsortingpuzzle.R;

/** Where two names stand for one view of the same layouts, both hold the one R id. */
public abstract class ViewIds {
    public static int adRoot = R.id.ad_root;
    public static int advertiser = R.id.advertiser;
    public static int advertiserText = R.id.advertiser;
    public static int body = R.id.body;
    public static int bodyText = R.id.body;
    public static int callToAction = R.id.call_to_action;
    public static int clickArea = R.id.click_area;
    public static int closeButton = R.id.close_button;
    public static int closeWrapper = R.id.close_wrapper;
    public static int countdownLayout = R.id.countdown_layout;
    public static int countdownText = R.id.countdown_text;
    public static int icon = R.id.icon;
    public static int iconImage = R.id.icon;
    public static int mediaContent = R.id.media_content;
    public static int optionsContent = R.id.options_content;
    public static int overlay = R.id.overlay;
    public static int title = R.id.title;
    public static int titleText = R.id.title;
}
