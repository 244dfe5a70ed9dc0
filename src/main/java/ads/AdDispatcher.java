/*
 * Routes hide, relayout and show requests to whichever of two banner implementations is set,
 * preferring primaryAd and touching fallbackAd only when primaryAd is null. Showing the fallback
 * sizes it with the banner height and width held by the session given to the constructor.
 */
package ads;

import app.ads.MaxAdManager;
import app.constants.EmptyStrings;
import strings.StringRes;

public class AdDispatcher {

    public BannerAdLoader primaryAd;
    public NativeBannerAd fallbackAd;
    private MaxAdManager session = null;
    /**
     * Resolved once per dispatcher, through StringRes, when the instance is created.
     */
    public String adUnitKey = StringRes.get(EmptyStrings.defaultAdKey);
    public boolean active = false;

    public AdDispatcher(MaxAdManager m) {
        this.session = m;
    }

    public void hide() {
        if (primaryAd != null) {
            this.primaryAd.removeViews();
        } else if (fallbackAd != null) {
            this.fallbackAd.destroyAd();
        }
    }


    public void updateLayout() {
        if (this.primaryAd != null) {
            this.primaryAd.updateLayoutParams();
        } else if (this.fallbackAd != null) {
            this.fallbackAd.updateLayout();
        }
    }

    public void show() {
        if (this.primaryAd != null) {
            this.primaryAd.refresh();
        } else if (this.fallbackAd != null) {
            this.fallbackAd.showWithSize(session.bannerHeight, session.bannerWidth);
        }
    }
}
