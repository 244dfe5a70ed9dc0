/*
 * Abstract ad slot whose subclasses supply readiness, the network name, loading, asking and
 * showing. show and preload pass straight to showAd and load, so a subclass only has to implement
 * the five abstract methods. The fields maxAd, weight and enabled are public and carry no checks.
 */
package ads;

import com.applovin.mediation.MaxAd;

/**
 * A bidder in MaxAdManager's interstitial rounds. tryShow asks for a bid (a fresh cached ad is
 * reported to the host at once, otherwise a load that reports on arrival), showAd displays the
 * loaded ad, and load is the background load that only caches.
 */
public abstract class AdBase {
    public MaxAd maxAd;
    public double weight;
    public boolean enabled;

    public abstract boolean isReady();

    public abstract String getNetworkName();

    public abstract void load();

    public abstract void tryShow();

    public abstract void showAd();

    public void destroy() {
    }

    public void collapseToBanner() {
    }

    public void show() {
        showAd();
    }

    public void preload() {
        load();
    }

    /** Shows the held fallback bidder when it has an ad ready. */
    public void reload() {
        // reload never starts a load; when nothing is ready it does nothing.
        if (isReady()) {
            showAd();
        }
    }
}
