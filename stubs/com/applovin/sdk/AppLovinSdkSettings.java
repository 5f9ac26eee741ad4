// Stands in for the AppLovin MAX SDK, whose ad service cannot be reached here.
package com.applovin.sdk;

import android.util.Log;

public class AppLovinSdkSettings {
    /**
     * Only logs here; the SDK changes its own logging.
     */
    public void setVerboseLogging(boolean enabled) {
        Log.i("AppLovinSdk", "verbose logging " + (enabled ? "on" : "off"));
    }
}
