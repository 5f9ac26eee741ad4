// Stands in for the AppLovin MAX SDK, whose ad service cannot be reached here.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AppLovinSdk {
    private static AppLovinSdk sInstance;
    private final AppLovinSdkSettings mSettings = new AppLovinSdkSettings();

    public static AppLovinSdk getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AppLovinSdk();
        }
        return sInstance;
    }

    public AppLovinSdkSettings getSettings() {
        return mSettings;
    }

    /**
     * Ignored here; the SDK records the provider name it is given.
     */
    public void setMediationProvider(String mediationProvider) {
    }

    /** Answers on the main looper, after the caller has returned. */
    public static void initializeSdk(Context context, final SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onSdkInitialized(new AppLovinSdkConfiguration()));
    }

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }
}
