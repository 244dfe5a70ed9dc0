package res;

import com.cytatix.supermarketsortingpuzzle.R;

public abstract class ViewIds {
    public static int title = R.id.title;
    public static int body = R.id.body;
    public static int icon = R.id.icon;
    public static int advertiser = R.id.advertiser;
    public static int callToAction = R.id.call_to_action;
    public static int mediaContent = R.id.media_content;
    public static int optionsContent = R.id.options_content;
    public static int mediaContainer = R.id.media_container;
    public static int optionsContainer = R.id.options_container;
    public static int clickArea = R.id.click_area;
    public static int adCard = R.id.ad_card;
    public static int collapsibleContent = R.id.collapsible_content;
    public static int contentLayout = R.id.content_layout;
    public static int closeWrapper = R.id.close_wrapper;
    public static int closeButton = R.id.close_button;
    public static int closeContainer = R.id.close_container;
    public static int countdownLayout = R.id.countdown_layout;
    public static int countdownText = R.id.countdown_text;
}
