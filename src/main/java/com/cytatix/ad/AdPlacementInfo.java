package com.cytatix.ad;

/**
 * One placement of an ad request: the network's placement id, the price floor it must reach, and
 * how a cached ad is judged against that floor.
 */
public class AdPlacementInfo {
    /** Empty until the request names one; an id this short is answered with no fill. */
    public String placementId = "";
    /** placementId and ecpm joined, for example "b1234-2.0". */
    public String key;
    public double ecpm;
    /** A cached ad passes when its eCPM reaches ecpm times this ratio. */
    public double ecpmRatio = 1.0;
    /** Above 0, a cached ad passes whatever its eCPM. */
    public int forceShow;
}
