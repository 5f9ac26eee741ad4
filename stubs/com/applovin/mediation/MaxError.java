// Stands in for the AppLovin MAX SDK, whose ad service cannot be reached here.
package com.applovin.mediation;

public class MaxError {
    private final String mMessage;
    private final String mAdLoadFailureInfo;

    public MaxError(String message, String adLoadFailureInfo) {
        this.mMessage = message;
        this.mAdLoadFailureInfo = adLoadFailureInfo;
    }

    public String getMessage() {
        return mMessage;
    }

    public String getAdLoadFailureInfo() {
        return mAdLoadFailureInfo;
    }
}
