// Stands in for the AppLovin MAX SDK, whose ad service cannot be reached here.
package com.applovin.mediation;

/**
 * Holds only a message; the SDK's error also carries a code.
 */
public class MaxError {
    private final String mMessage;

    public MaxError(String message) {
        this.mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }
}
