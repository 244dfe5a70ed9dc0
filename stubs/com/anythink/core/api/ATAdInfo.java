// Stand-in for the TopOn (AnyThink) SDK: only the members this project calls.
package com.anythink.core.api;

import java.util.concurrent.atomic.AtomicLong;

public class ATAdInfo {
    private static final AtomicLong SHOWS = new AtomicLong();
    private final double ecpm;
    private final String networkName;
    private final String showId;

    /** One filled ad for the placement; eCPM and network name come from ATSDK.setFill. */
    public ATAdInfo(String placementId) {
        Object[] fill = ATSDK.fillFor(placementId);
        this.ecpm = (Double) fill[0];
        this.networkName = (String) fill[1];
        this.showId = placementId + "_" + SHOWS.incrementAndGet();
    }

    public double getEcpm() {
        return ecpm;
    }

    public String getNetworkName() {
        return networkName;
    }

    public String getShowId() {
        return showId;
    }
}
