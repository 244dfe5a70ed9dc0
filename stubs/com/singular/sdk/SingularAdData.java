// Stand-in for the Singular SDK (SingularAdData): one ad revenue record as given.
package com.singular.sdk;

public class SingularAdData {
    public final String adPlatform;
    public final String currency;
    public final double revenue;

    public SingularAdData(String adPlatform, String currency, double revenue) {
        this.adPlatform = adPlatform;
        this.currency = currency;
        this.revenue = revenue;
    }

    @Override
    public String toString() {
        return "SingularAdData{adPlatform=" + adPlatform + ", currency=" + currency + ", revenue=" + revenue + "}";
    }
}
