/*
 * Gathers the view ids that ad layouts are built and searched with into static fields, in three
 * naming sets: lowercase ad-template names, upper-case constants, and names for the native card,
 * its close controls and its countdown. Views are looked up with findViewById on these fields, so
 * when a layout id changes, every set that names it must be updated here.
 */
package res;

import com.cytatix.supermarketsortingpuzzle.R;

/** Where two names stand for one view of the same layouts, both hold the one R id. */
public abstract class ViewIds {
    public static int titleText = R.id.title;
    public static int ctaButton = R.id.ad_cta;
    public static int adFromText = R.id.ad_from;
    public static int iconContainer = R.id.ad_icon;
    public static int closeView = R.id.ad_close;
    public static int domainText = R.id.ad_domain;
    public static int warningText = R.id.ad_warning;
    public static int titleLayout = R.id.ad_title_layout;
    public static int mediaMask = R.id.ad_mask_media;
    public static int choiceMask = R.id.ad_mask_choice;
    /**
     * The upper-case set repeats most of the first set's ids and adds the media container, the
     * click area and the description.
     */
    public static int TITLE = R.id.title;
    public static int CTA = R.id.ad_cta;
    public static int ADFROM = R.id.ad_from;
    public static int MEDIA_CONTAINER = R.id.media_container;
    public static int CLOSE = R.id.ad_close;
    public static int CLICKABLE = R.id.click_area;
    public static int DOMAIN = R.id.ad_domain;
    public static int WARNING = R.id.ad_warning;
    public static int ICON_CONTAINER = R.id.ad_icon;
    /**
     * ICON_CONTAINER_ALT is not a second view: it holds the same ad_icon id as ICON_CONTAINER and
     * iconContainer.
     */
    public static int ICON_CONTAINER_ALT = R.id.ad_icon;
    public static int ALT_TITLE = R.id.ad_title_layout;
    public static int DESC = R.id.ad_desc;
    public static int MEDIA_MASK = R.id.ad_mask_media;
    public static int CHOICE_MASK = R.id.ad_mask_choice;
    /**
     * The third set names the native card's views, its close wrapper, button and container, and
     * its countdown; title, body, icon and advertiser again share ids with earlier fields or with
     * advertiserText, bodyText and iconImage below.
     */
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
    public static int adRoot = R.id.ad_root;
    public static int advertiserText = R.id.advertiser;
    public static int bodyText = R.id.body;
    public static int iconImage = R.id.icon;
    public static int overlay = R.id.overlay;
}
