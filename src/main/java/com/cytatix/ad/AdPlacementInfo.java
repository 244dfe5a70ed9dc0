package com.cytatix.ad;

/**
 * One ad slot from the server parameters: the MAX ad unit id, its price (eCPM, per thousand
 * impressions) and whether it is a native unit.
 */
public class AdPlacementInfo {
    public String placementId;
    public double ecpm;
    public boolean isNative;

    /**
     * A MAX ad's revenue is per impression; it is in range when its eCPM (revenue * 1000) reaches
     * the slot's price.
     */
    public boolean isPriceWithinRange(double revenue) {
        return revenue * 1000 >= ecpm;
    }
}
