package res;

import com.cytatix.supermarketsortingpuzzle.R;

public abstract class ViewIds {
    public static int titleText = R.id.ad_title;
    public static int ctaButton = R.id.ad_cta;
    public static int adFromText = R.id.ad_from;
    public static int mediaContainer = R.id.ad_media;
    public static int iconContainer = R.id.ad_icon;
    public static int closeView = R.id.ad_close;
    public static int clickArea = R.id.ad_click_area;
    public static int domainText = R.id.ad_domain;
    public static int warningText = R.id.ad_warning;
    public static int titleLayout = R.id.ad_title_layout;
    public static int filterMask1 = R.id.ad_mask_media;
    public static int filterMask2 = R.id.ad_mask_choice;
    public static int TITLE = R.id.ad_title;
    public static int CTA = R.id.ad_cta;
    public static int ADFROM = R.id.ad_from;
    public static int MEDIA_CONTAINER = R.id.ad_media;
    public static int CLOSE = R.id.ad_close;
    public static int CLICKABLE = R.id.ad_click_area;
    public static int DOMAIN = R.id.ad_domain;
    public static int WARNING = R.id.ad_warning;
    public static int ICON_CONTAINER = R.id.ad_icon;
    public static int ICON_CONTAINER_ALT = R.id.ad_icon;
    public static int ALT_TITLE = R.id.ad_title_layout;
    public static int DESC = R.id.ad_desc;
    public static int AREA_A = R.id.ad_mask_media;
    public static int AREA_B = R.id.ad_mask_choice;
}
