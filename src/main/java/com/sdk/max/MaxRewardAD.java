/*
 * Wraps an AppLovin MAX rewarded ad for one placement, loading it on demand and reporting load,
 * play, click and finish events to the game listener. play either shows a ready ad or starts a
 * load and arms a countdown so the ad is shown once it loads; onElpaseTime runs that countdown and
 * gives up with a time-out finish. The callbacks clear the loading flag, show a pending ad, track
 * whether the video completed, and reload after each close or, with growing delays, after each
 * failure. mIsLoadingAD keeps play, the close handler and the retry task from starting a second
 * load at once.
 */
package com.sdk.max;

import android.os.Handler;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.ok.unitycore.core.OKSDK;
import com.ok.unitysdk.GameADSDK;
import com.ok.unitysdk.GameBaseAD;

import java.util.concurrent.TimeUnit;

public class MaxRewardAD extends GameBaseAD implements  MaxRewardedAdListener
{
    private MaxRewardedAd mRewardedAd;
    /**
     * Count of load failures since the last success; it sets the retry delay and is reset to zero
     * in onAdLoaded.
     */
    private int mRetryAttempt;
    private boolean mIsPlayADAfterLoad;
    private boolean mIsLoadingAD;
    /**
     * Countdown in the units of deltaTime; any value of zero or below means no countdown is
     * running, which is why load callbacks set it to -1.
     */
    private int mWaitLoadTime;
    /**
     * Cleared when an ad is displayed and set when its video completes, so onAdHidden can tell a
     * finished view from a cancelled one.
     */
    private boolean mIsGetReward;

    public MaxRewardAD(String placementId, MaxAD listener)
    {
        super(placementId, listener);
    }

    /**
     * With preload true this only loads; with false it shows the ad now or as soon as the load
     * finishes.
     */
    public void play(boolean preload)
    {
        if(mIsLoadingAD) {
            //加载广告中, 则设置等待播放标识
            if(!preload) {
                mWaitLoadTime = 3000;
                mIsPlayADAfterLoad = true;
            }
            return;
        }
        if ( mRewardedAd != null && mRewardedAd.isReady() )
        {
            //广告已经加载好,直接播放
            if(!preload)
                mRewardedAd.showAd();
        }
        else
        {
            //广告还没加载,记录广告播放时间,开始加载广告.等待广告加载完成后再播放
            if (mRewardedAd == null)
            {
                // The ad object is created lazily on the first call and reused afterwards, with
                // this class as its listener.
                mRewardedAd = MaxRewardedAd.getInstance(mPlacementId, mListener.getGameActivity());
                mRewardedAd.setListener(this);
            }
            if(!preload)
            {
                mWaitLoadTime = 3000;
                mIsPlayADAfterLoad = true;
            }
            if(!mIsLoadingAD)
            {
                mIsLoadingAD = true;
                mRewardedAd.loadAd();
            }
        }
    }

    @Override
    public void onElpaseTime(int deltaTime)
    {
        super.onElpaseTime(deltaTime);

        if(mWaitLoadTime > 0)
        {
            mWaitLoadTime -= deltaTime;
            // With 3000 and a deltaTime of 1000 per tick, the third tick brings it to 0 and ends
            // the wait.
            if(mWaitLoadTime <= 0)
            {
                OKSDK.log("time out");
                if(mIsPlayADAfterLoad)
                {
                    // Clearing the flag here means a load that finishes after the time-out is
                    // cached but not shown.
                    mIsPlayADAfterLoad = false;
                    mListener.notifyGameADEvent(GameADSDK.ADType.Reward, GameADSDK.ADEvent.CallFinish,
                            "max", mPlacementId, "time out");
                }
            }
        }
    }

    @Override
    public void onRewardedVideoStarted(MaxAd ad)
    {
        OKSDK.log("%s", ad.toString());
    }

    @Override
    public void onRewardedVideoCompleted(MaxAd ad)
    {
        OKSDK.log("%s", ad.toString());
        //视频播放完成, 获得奖励
        mIsGetReward = true;
        mListener.notifyGameADEvent(GameADSDK.ADType.Reward, GameADSDK.ADEvent.PlayEnd, ad.getNetworkName(), ad.getAdUnitId(), null);
    }

    @Override
    public void onUserRewarded(final MaxAd ad, final MaxReward reward)
    {
        OKSDK.log("%s", ad.toString());
    }

    @Override
    public void onAdLoaded(final MaxAd ad)
    {
        OKSDK.log("%s", ad.toString());
        // Stops the countdown so onElpaseTime cannot report a time-out for a load that already
        // succeeded.
        mWaitLoadTime = -1;
        mRetryAttempt = 0;
        mIsLoadingAD = false;
        mListener.notifyGameADEvent(GameADSDK.ADType.Reward, GameADSDK.ADEvent.LoadedSuccess, ad.getNetworkName(), ad.getAdUnitId(), null);
        if(mIsPlayADAfterLoad)
        {
            mIsPlayADAfterLoad = false;
            mRewardedAd.showAd();
        }
    }

    @Override
    public void onAdDisplayed(final MaxAd ad)
    {
        OKSDK.log("%s", ad.toString());
        mIsGetReward = false;
        mListener.notifyGameADEvent(GameADSDK.ADType.Reward, GameADSDK.ADEvent.PlayStart, ad.getNetworkName(), ad.getAdUnitId(), null);
    }

    @Override
    public void onAdHidden(final MaxAd ad)
    {
        //广告关闭
        if (mIsGetReward)
        {
            OKSDK.log("getReward: %s", ad.toString());
            mListener.notifyGameADEvent(GameADSDK.ADType.Reward, GameADSDK.ADEvent.CallFinish,
                    ad.getNetworkName(), ad.getAdUnitId(), null);
        }
        else
        {
            OKSDK.log("cancel: %s", ad.toString());
            mListener.notifyGameADEvent(GameADSDK.ADType.Reward, GameADSDK.ADEvent.CallFinish,
                    ad.getNetworkName(), ad.getAdUnitId(), "cancel");
        }

        // Starts loading the next ad right after each close so a later play can show it at once.
        if(!mIsLoadingAD)
        {
            mIsLoadingAD = true;
            mRewardedAd.loadAd();
        }
    }

    @Override
    public void onAdClicked(final MaxAd ad)
    {
        OKSDK.log("%s", ad.toString());
        mListener.notifyGameADEvent(GameADSDK.ADType.Reward, GameADSDK.ADEvent.Click,
                ad.getNetworkName(), ad.getAdUnitId(), null);
    }

    @Override
    public void onAdLoadFailed(final String adUnitId, final MaxError error)
    {
        OKSDK.log("%s", error.getMessage());
        mWaitLoadTime = -1;
        mIsLoadingAD = false;
        mListener.notifyGameADEvent(GameADSDK.ADType.Reward, GameADSDK.ADEvent.LoadedFail, "max",
                mPlacementId, error.getMessage());
        // A play call was waiting on this load, so it is finished with the error message instead
        // of being left open.
        if(mIsPlayADAfterLoad)
        {
            mIsPlayADAfterLoad = false;
            mListener.notifyGameADEvent(GameADSDK.ADType.Reward, GameADSDK.ADEvent.CallFinish,
                    "max",mPlacementId, error.getMessage());
        }

        //指数退避重试, 最长 64 秒
        mRetryAttempt++;
        // Delay in seconds is 2 to the attempt, capped at attempt 6: attempt 1 gives 2000 ms, 3
        // gives 8000 ms, 7 and later 64000 ms.
        long delayMillis = TimeUnit.SECONDS.toMillis( (long) Math.pow(2, Math.min(6, mRetryAttempt)));
        // The Handler binds to the Looper of the thread running this callback, so the retry runs
        // on that thread.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // Skips the retry if a play call or a close already started a load during the
                // delay.
                if(!mIsLoadingAD)
                {
                    mIsLoadingAD = true;
                    mRewardedAd.loadAd();
                }
            }
        }, delayMillis);
    }

    @Override
    public void onAdDisplayFailed(final MaxAd ad, final MaxError error)
    {
        OKSDK.log("%s", error.getMessage());
        // A failed display also gets CallFinish so the game's pending play call completes.
        mListener.notifyGameADEvent(GameADSDK.ADType.Reward, GameADSDK.ADEvent.PlayFail, "max",
                mPlacementId,error.getMessage());
        mListener.notifyGameADEvent(GameADSDK.ADType.Reward, GameADSDK.ADEvent.CallFinish, "max",
                mPlacementId,error.getMessage());
    }
}
