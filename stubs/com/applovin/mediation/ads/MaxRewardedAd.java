// Stands in for the AppLovin MAX SDK, whose ad service cannot be reached here.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

/** One per ad unit id; a display plays the video through and rewards the user. */
public class MaxRewardedAd extends MaxInterstitialAd {
    private static final Map<String, MaxRewardedAd> sInstances = new HashMap<>();
    private MaxRewardedAdListener mListener;

    private MaxRewardedAd(String adUnitId, Activity activity) {
        super(adUnitId, activity);
    }

    public static MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        return sInstances.computeIfAbsent(adUnitId, id -> new MaxRewardedAd(id, activity));
    }

    public void setListener(MaxRewardedAdListener listener) {
        super.setListener(listener);
        this.mListener = listener;
    }

    @Override
    void playThrough(MaxAd ad) {
        mListener.onRewardedVideoStarted(ad);
        mListener.onRewardedVideoCompleted(ad);
        mListener.onUserRewarded(ad, new MaxReward());
    }
}
