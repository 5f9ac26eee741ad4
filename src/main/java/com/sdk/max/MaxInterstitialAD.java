/*
 * Loads and shows one MaxInterstitialAd for a single placement and reports its life cycle to the
 * owning MaxAD. play shows a ready ad, or starts a load and marks the ad to be shown when
 * onAdLoaded arrives; a preload only loads. A 3000 ms wait budget, counted down by onElpaseTime
 * from MaxAD's timer, abandons a pending show with a "time out" CallFinish. After each close the
 * next ad is preloaded, and failed loads retry with exponential backoff.
 */
package com.sdk.max;

import android.os.Handler;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.ok.unitycore.core.OKSDK;
import com.ok.unitysdk.GameADSDK;
import com.ok.unitysdk.GameBaseAD;

import java.util.concurrent.TimeUnit;

public class MaxInterstitialAD extends GameBaseAD implements MaxAdListener{
    private MaxInterstitialAd mInterstitialAd;
    private boolean mIsLoadingAD = false;
    private boolean mIsPlayEnd;
    private boolean mIsPlayADAfterLoad = false;
    private int mRetryAttempt;
    /**
     * Milliseconds a requested show may still wait for its load. A value of -1 or 0 means no
     * countdown is running.
     */
    private int mWaitLoadTime;

    public MaxInterstitialAD(String placementId, MaxAD listener){
        super(placementId,listener);
    }

    @Override
    public String getPlacementId(){
        return this.mPlacementId;
    }
    public void play(boolean isInitAD){
        // While a load is running, a show request only arms the pending flag and restarts the 3000
        // ms budget, and a preload changes nothing.
        if (this.mIsLoadingAD) {
            if (!isInitAD) {
                mWaitLoadTime = 3000;
                this.mIsPlayADAfterLoad = true;
            }
        } else if (this.mInterstitialAd != null && this.mInterstitialAd.isReady()) {
            if (!isInitAD) {
                this.mInterstitialAd.showAd();
            }
        } else {
            // The ad object is created once and reused for every later load and show.
            if (this.mInterstitialAd == null) {
                this.mInterstitialAd = new MaxInterstitialAd(this.mPlacementId, this.mListener.getGameActivity());
                this.mInterstitialAd.setListener(this);
            }

            if (!isInitAD) {
                mWaitLoadTime = 3000;
                this.mIsPlayADAfterLoad = true;
            }

            if (!this.mIsLoadingAD) {
                this.mIsLoadingAD = true;
                this.mInterstitialAd.loadAd();
            }
        }
    }

    @Override
    public void onElpaseTime(int t){
        super.onElpaseTime(t);
        // With ticks of about 1000 ms, 3000 drops to 2000, then 1000, then 0, so the timeout fires
        // on the third tick, roughly three seconds after play.
        if(mWaitLoadTime>0){
            mWaitLoadTime-=t;
            if(mWaitLoadTime<=0){
                OKSDK.log("time out");
                // Cancelling the pending show means a load that finishes later stays ready instead
                // of showing unasked.
                if (mIsPlayADAfterLoad) {
                    mIsPlayADAfterLoad = false;
                    mListener.notifyGameADEvent(GameADSDK.ADType.Interstitial, GameADSDK.ADEvent.CallFinish, "max", mPlacementId, "time out");
                }
            }
        }


    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        OKSDK.log("%s", ad.toString());

        // Setting -1 stops the countdown, so a successful load cannot also report a timeout.
        mWaitLoadTime = -1;
        mRetryAttempt = 0;
        mIsLoadingAD = false;
        mListener.notifyGameADEvent(GameADSDK.ADType.Interstitial, GameADSDK.ADEvent.LoadedSuccess, ad.getNetworkName(), ad.getAdUnitId(), null);

        if(mIsPlayADAfterLoad) {
            mIsPlayADAfterLoad = false;
            mInterstitialAd.showAd();
        }
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        OKSDK.log("%s", ad.toString());
        mIsPlayEnd = false;
        mListener.notifyGameADEvent(GameADSDK.ADType.Interstitial, GameADSDK.ADEvent.PlayStart, ad.getNetworkName(), ad.getAdUnitId(), null);
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        OKSDK.log("%s", ad.toString());
        // mIsPlayEnd is reset in onAdDisplayed, which limits PlayEnd to one event per display.
        if(!mIsPlayEnd) {
            mIsPlayEnd = true;
            mListener.notifyGameADEvent(GameADSDK.ADType.Interstitial, GameADSDK.ADEvent.PlayEnd, ad.getNetworkName(), ad.getAdUnitId(), null);
        }

        // The next ad is preloaded right after close so a later play can show it at once.
        if (!mIsLoadingAD) {
            mIsLoadingAD = true;
            mInterstitialAd.loadAd();
        }

        mListener.notifyGameADEvent(GameADSDK.ADType.Interstitial, GameADSDK.ADEvent.CallFinish, ad.getNetworkName(), ad.getAdUnitId(), null);
    }

    @Override
    public void onAdClicked(MaxAd ad) {
        OKSDK.log("%s", ad.toString());
        mListener.notifyGameADEvent(GameADSDK.ADType.Interstitial, GameADSDK.ADEvent.Click, ad.getNetworkName(), ad.getAdUnitId(), null);
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        OKSDK.log("%s", error.getMessage());
        mWaitLoadTime = -1;
        mIsLoadingAD = false;
        mListener.notifyGameADEvent(GameADSDK.ADType.Interstitial, GameADSDK.ADEvent.LoadedFail, "max", mPlacementId, error.getMessage());
        // Only a waiting show request gets CallFinish here. A failed preload just reports
        // LoadedFail.
        if (mIsPlayADAfterLoad) {
            mIsPlayADAfterLoad = false;
            mListener.notifyGameADEvent(GameADSDK.ADType.Interstitial, GameADSDK.ADEvent.CallFinish, "max", mPlacementId, error.getMessage());
        }

        mRetryAttempt++;
        // The retry delay doubles with each consecutive failure: 2 s, 4 s, 8 s, up to 64 s from
        // the sixth failure on. onAdLoaded resets the count.
        long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, mRetryAttempt)));
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!mIsLoadingAD) {
                    mIsLoadingAD = true;
                    mInterstitialAd.loadAd();
                }
            }
        }, delayMillis);
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        OKSDK.log("%s", error.getMessage());
        mListener.notifyGameADEvent(GameADSDK.ADType.Interstitial, GameADSDK.ADEvent.PlayFail, "max", mPlacementId, error.getMessage());
        // A failed display still ends the call, so the game receives CallFinish after PlayFail.
        mListener.notifyGameADEvent(GameADSDK.ADType.Interstitial, GameADSDK.ADEvent.CallFinish, "max", mPlacementId, error.getMessage());
    }
}
