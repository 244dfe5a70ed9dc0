// Stand-in for the AppLovin MAX SDK (com.applovin): only the members this project calls.
package com.applovin.sdk;

import android.text.TextUtils;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;

import java.util.HashMap;
import java.util.Map;

/**
 * Not part of the real SDK: what a test or run sets for an ad unit. A filled ad of that unit
 * carries this revenue and network name; revenue 0 and network "AppLovin" when nothing is set.
 */
public final class StandInFills {
    private static final Map<String, Object[]> FILLS = new HashMap<>();

    private StandInFills() {
    }

    /** The one setter: the revenue and network name of every later fill of this ad unit. */
    public static void setFill(String adUnitId, double revenue, String networkName) {
        synchronized (FILLS) {
            FILLS.put(adUnitId, new Object[]{revenue, networkName});
        }
    }

    /** Used by the stand-in ad classes: a filled ad for a non-empty id, null (no fill) otherwise. */
    public static MaxAd newAd(String adUnitId, MaxAdFormat format) {
        if (TextUtils.isEmpty(adUnitId)) {
            return null;
        }
        Object[] fill;
        synchronized (FILLS) {
            fill = FILLS.get(adUnitId);
        }
        double revenue = fill != null ? (Double) fill[0] : 0;
        String network = fill != null && fill[1] != null ? (String) fill[1] : "AppLovin";
        return new Ad(adUnitId, format, revenue, network);
    }

    /** Used by the stand-in ad classes: records the placement the ad is shown with. */
    public static MaxAd place(MaxAd ad, String placement) {
        ((Ad) ad).placement = placement;
        return ad;
    }

    private static final class Ad implements MaxAd {
        private final String adUnitId;
        private final MaxAdFormat format;
        private final double revenue;
        private final String networkName;
        private String placement;

        Ad(String adUnitId, MaxAdFormat format, double revenue, String networkName) {
            this.adUnitId = adUnitId;
            this.format = format;
            this.revenue = revenue;
            this.networkName = networkName;
        }

        @Override
        public double getRevenue() {
            return revenue;
        }

        @Override
        public String getNetworkName() {
            return networkName;
        }

        @Override
        public String getAdUnitId() {
            return adUnitId;
        }

        @Override
        public MaxAdFormat getFormat() {
            return format;
        }

        @Override
        public String getPlacement() {
            return placement;
        }

        /** The stand-in serves no creative, so there is no creative id. */
        @Override
        public String getCreativeId() {
            return null;
        }

        /** No third-party network serves the ad, so there is no network placement. */
        @Override
        public String getNetworkPlacement() {
            return null;
        }

        @Override
        public AppLovinSdkUtils.Size getSize() {
            return format == MaxAdFormat.BANNER ? new AppLovinSdkUtils.Size(320, 50) : new AppLovinSdkUtils.Size(0, 0);
        }
    }
}
