/*
 * Data holder for one placement of a request: the id, the price the placement must reach, and the
 * rules for judging a cached ad against it.
 */
package com.cytatix.ad;

/**
 * One placement of an ad request: the network's placement or MAX ad unit id, the price (eCPM, per
 * thousand impressions) it must reach, whether it is a native unit, and how a cached ad is judged
 * against that price.
 */
public class AdPlacementInfo {
    /** Empty until the request names one; an id this short is answered with no fill. */
    public String placementId = "";
    /** placementId and ecpm joined, for example "b1234-2.0". */
    public String key;
    /**
     * ecpm defaults to 0.0, so a slot with no price set passes any revenue of zero or more.
     */
    public double ecpm;
    /** A cached ad passes when its eCPM reaches ecpm times this ratio. */
    public double ecpmRatio = 1.0;
    /** Above 0, a cached ad passes whatever its eCPM. */
    public int forceShow;
    public boolean isNative;

    /**
     * A MAX ad's revenue is per impression; it is in range when its eCPM (revenue * 1000) reaches
     * the slot's price.
     */
    public boolean isPriceWithinRange(double revenue) {
        // Example: revenue 0.002 gives an eCPM of 2.0, which passes a price of 2.0 but fails 2.5.
        return revenue * 1000 >= ecpm;
    }
}
