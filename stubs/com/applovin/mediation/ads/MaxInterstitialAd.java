// Stands in for the AppLovin MAX SDK, whose ad service cannot be reached here.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;

/** Every load answers loaded; the ad is ready from then until it is shown. */
public class MaxInterstitialAd {
    private final String mAdUnitId;
    private MaxAdListener mListener;
    private boolean mIsReady;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        this.mAdUnitId = adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.mListener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            mIsReady = true;
            mListener.onAdLoaded(new MaxAd(mAdUnitId));
        });
    }

    public boolean isReady() {
        return mIsReady;
    }

    /**
     * Posts display and hide in one task; the SDK's ad stays on screen until the user closes it.
     */
    public void showAd() {
        mIsReady = false;
        final MaxAd ad = new MaxAd(mAdUnitId);
        new Handler(Looper.getMainLooper()).post(() -> {
            mListener.onAdDisplayed(ad);
            playThrough(ad);
            mListener.onAdHidden(ad);
        });
    }

    /** What a display does between shown and hidden. */
    void playThrough(MaxAd ad) {
    }
}
