// Stand-in for the AppLovin MAX SDK (com.applovin): only the members this project calls.
package com.applovin.mediation;

public final class MaxAdViewConfiguration {
    /**
     * Never read here; the real SDK uses it to size adaptive banners.
     */
    private final AdaptiveType adaptiveType;

    private MaxAdViewConfiguration(AdaptiveType adaptiveType) {
        this.adaptiveType = adaptiveType;
    }

    public static Builder builder() {
        return new Builder();
    }

    public enum AdaptiveType {
        ANCHORED
    }

    public static final class Builder {
        private AdaptiveType adaptiveType;

        private Builder() {
        }

        public Builder setAdaptiveType(AdaptiveType adaptiveType) {
            this.adaptiveType = adaptiveType;
            return this;
        }

        public MaxAdViewConfiguration build() {
            return new MaxAdViewConfiguration(adaptiveType);
        }
    }
}
