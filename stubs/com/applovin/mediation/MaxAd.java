// Stands in for the AppLovin MAX SDK, whose ad service cannot be reached here.
package com.applovin.mediation;

public class MaxAd {
    private final String mAdUnitId;

    public MaxAd(String adUnitId) {
        this.mAdUnitId = adUnitId;
    }

    /**
     * Fixed here; the SDK reports whichever network served the ad.
     */
    public String getNetworkName() {
        return "AppLovin";
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    @Override
    public String toString() {
        return "MaxAd{adUnitId=" + mAdUnitId + ", network=" + getNetworkName() + "}";
    }
}
