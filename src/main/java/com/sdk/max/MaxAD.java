/*
 * Bridges the game's ad requests to the AppLovin MAX SDK for reward, interstitial and banner
 * placements. onCreate starts SDK initialization. Until its callback runs initAllAD, isInitSDK
 * stays false, and each play or remove request is either stored as a Bundle in mTodoArray or
 * answered as not ready. Once the SDK is initialized, each request resolves its key to a
 * placement, finds or creates one ad object per placement id in the matching list, and forwards
 * the call. A one-second Timer started in initAllAD passes the elapsed milliseconds to every ad
 * object through onElpaseTime, and doTodoTask then replays the stored requests in their original
 * order.
 */
package com.sdk.max;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.ok.unitycore.core.OKSDK;
import com.ok.unitysdk.BannerPlacementItem;
import com.ok.unitysdk.BasePlacementItem;
import com.ok.unitysdk.GameADSDK;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class MaxAD extends GameADSDK{

    public static final String TAG = "MaxAD";

    /**
     * Set once, on the first initAllAD call. Every request method checks it to decide between
     * acting now and queueing.
     */
    private boolean isInitSDK = false;
    /**
     * Holds requests made before SDK initialization, each a Bundle with an "operate" name plus the
     * original parameters. doTodoTask drains and clears it.
     */
    private List<Bundle> mTodoArray;
    /**
     * Holds one ad object per placement id for each type. This class only ever adds to these
     * lists, so a removed banner keeps its MaxBannerAD for reuse.
     */
    private List<MaxRewardAD> mRewardArray;
    private List<MaxInterstitialAD> mInterstitialArray;
    private List<MaxBannerAD> mBannerArray;
    /**
     * Holds the elapsedRealtime of the previous timer tick, so each tick passes a measured
     * interval rather than assuming exactly 1000 ms.
     */
    private long mLastTime;

    @Override
    public void onCreate(Bundle paramDict, Activity activity) {
        super.onCreate(paramDict,activity);

        mTodoArray = new ArrayList<>();
        // The timer thread walks these lists while requests add to them on the game's thread.
        mRewardArray = new CopyOnWriteArrayList<>();
        mInterstitialArray = new CopyOnWriteArrayList<>();
        mBannerArray = new CopyOnWriteArrayList<>();

        // Verbose SDK logging is turned on only when the inherited isDebug flag is set.
        if (isDebug) {
            AppLovinSdk.getInstance(activity).getSettings().setVerboseLogging(true);
        }
        /**
         * for mediation
         */
        AppLovinSdk.getInstance(activity).setMediationProvider("max");
        // Initialization is asynchronous, so requests that arrive before onSdkInitialized go
        // through the queueing branches below.
        AppLovinSdk.initializeSdk(activity, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(AppLovinSdkConfiguration appLovinSdkConfiguration) {
                initAllAD();
            }
        });

    }
    private void initAllAD(){
        // The guard stops a second timer from starting if initAllAD runs again. doTodoTask below
        // still runs on every call.
        if(!isInitSDK) {
            isInitSDK = true;
            mLastTime = SystemClock.elapsedRealtime();
            // The task fires at once and then every 1000 ms on the Timer's own background thread,
            // so onElpaseTime runs off the caller's thread.
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    long time = SystemClock.elapsedRealtime();
                    // This is the gap since the last tick in milliseconds, e.g. 1003 when a tick
                    // fires 3 ms late. The first tick gets roughly 0 because mLastTime was just
                    // set.
                    int t = (int)(time-mLastTime);
                    for (MaxRewardAD ad : MaxAD.this.mRewardArray) {
                        ad.onElpaseTime(t);
                    }
                    for (MaxInterstitialAD ad : MaxAD.this.mInterstitialArray) {
                        ad.onElpaseTime(t);
                    }
                    for (MaxBannerAD ad : MaxAD.this.mBannerArray) {
                        ad.onElpaseTime(t);
                    }

                    // mLastTime is updated only after all ads are ticked, so the next interval
                    // starts at this tick's timestamp and no time is counted twice.
                    mLastTime = time;
                }
            },0,1000);
        }
        // This runs after isInitSDK is true, so every replayed request takes the live branch
        // instead of being queued again.
        doTodoTask();
    }

    @Override
    protected void playRewardAd(Bundle paramDict){
        String key = paramDict.getString("ParamVideoName", "");
        String init = paramDict.getString("ParamVideoInit", "");

        // An unknown key ends the call at once with a "not found" CallFinish, before any SDK state
        // is checked.
        BasePlacementItem item = getPlacement(key, ADType.Reward);
        if(item==null){
            OKSDK.log("can not find ad, key = %s", key);
            notifyGameADEvent(ADType.Reward, ADEvent.CallFinish, "max", "null", "not found");
            return;
        }

        // Any casing of "true" marks a preload, passed to play as isInit. Anything else, including
        // the "" default, is a request to show.
        boolean isInit = init.equalsIgnoreCase("true");
        if (this.isInitSDK) {
            MaxRewardAD ad = null;
            // A linear search by placement id keeps a single MaxRewardAD per placement, so
            // repeated requests reuse its loaded state.
            for (MaxRewardAD obj : mRewardArray) {
                if (obj.getPlacementId().equals(item.placementId)) {
                    ad = obj;
                    break;
                }
            }
            if (ad == null) {
                ad = new MaxRewardAD(item.placementId,this);
                mRewardArray.add(ad);
            }
            ad.play(isInit);
        }
        else {
            // Before initialization only preloads are kept for later. A show request cannot be
            // honoured now, so it is answered with "not ready" instead of being delayed.
            if (isInit) {
                // Only the two keys this method reads are copied, so the replayed Bundle drives
                // the same code path as the original call.
                Bundle bundle = new Bundle();
                bundle.putString("operate", "playRewardAd");
                bundle.putString("ParamVideoName", paramDict.getString("ParamVideoName", ""));
                bundle.putString("ParamVideoInit", paramDict.getString("ParamVideoInit", ""));
                this.mTodoArray.add(bundle);
            } else {
                notifyGameADEvent(ADType.Reward, ADEvent.CallFinish, "max", item.placementId, "not ready");
            }
        }
    }

    @Override
    protected void playInterstitialAd(Bundle paramDict) {
        String key = paramDict.getString("ParamVideoName", "");
        String init = paramDict.getString("ParamVideoInit", "");

        // The flow matches playRewardAd, but lookups and new objects use the interstitial list and
        // events are tagged Interstitial.
        BasePlacementItem item = getPlacement(key, ADType.Interstitial);
        if(item==null){
            OKSDK.log("can not find ad, key = %s", key);
            notifyGameADEvent(ADType.Interstitial, ADEvent.CallFinish, "max", "null", "not found");
            return;
        }
        boolean isInit = init.equalsIgnoreCase("true");
        if (this.isInitSDK) {
            MaxInterstitialAD ad = null;
            for (MaxInterstitialAD obj : mInterstitialArray) {
                if (obj.getPlacementId().equals(item.placementId)) {
                    ad = obj;
                    break;
                }
            }
            if (ad == null) {
                ad = new MaxInterstitialAD(item.placementId,this);
                mInterstitialArray.add(ad);
            }

            ad.play(isInit);
        } else {
            if (isInit) {
                Bundle bundle = new Bundle();
                bundle.putString("operate", "playInterstitialAd");
                bundle.putString("ParamVideoName", paramDict.getString("ParamVideoName", ""));
                bundle.putString("ParamVideoInit", paramDict.getString("ParamVideoInit", ""));
                this.mTodoArray.add(bundle);
            } else {
                notifyGameADEvent(ADType.Interstitial, ADEvent.CallFinish, "max", item.placementId, "not ready");
            }

        }

    }

    @Override
    protected void playBannerAd(Bundle paramDict) {
        // Unlike reward and interstitial requests, banner requests of any kind are queued before
        // initialization. A missing placement is only logged, with no event sent.
        if (this.isInitSDK) {
            String key = paramDict.getString("ParamVideoName", "");
            // The cast requires getPlacement to return a BannerPlacementItem for ADType.Banner.
            // Its width and height set the banner's aspect ratio.
            BannerPlacementItem item = (BannerPlacementItem)getPlacement(key, ADType.Banner);
            if(item==null){
                OKSDK.log("can not find ad, key = %s", key);
                return;
            }

            MaxBannerAD ad = null;
            for (MaxBannerAD obj : mBannerArray) {
                if (obj.getPlacementId().equals(item.placementId)) {
                    ad = obj;
                    break;
                }
            }
            if (ad == null) {
                ad = new MaxBannerAD(item.placementId,this);
                mBannerArray.add(ad);
            }

            // valueOf needs an exact enum constant name such as "Bottom". Any other string throws
            // IllegalArgumentException.
            ADBannerDir dir = ADBannerDir.valueOf(paramDict.getString("ParamBannerDir", "Bottom"));
            boolean isInit = paramDict.getString("ParamVideoInit", "").equalsIgnoreCase("true");

            ad.play(item.width,item.height,dir,isInit);
        } else {
            // ParamBannerDir is stored already defaulted to "Bottom", so the replay gets the same
            // direction a live call would.
            Bundle bundle = new Bundle();
            bundle.putString("operate", "playBannerAd");
            bundle.putString("ParamVideoName", paramDict.getString("ParamVideoName", ""));
            bundle.putString("ParamVideoInit", paramDict.getString("ParamVideoInit", ""));
            bundle.putString("ParamBannerDir", paramDict.getString("ParamBannerDir", "Bottom"));
            this.mTodoArray.add(bundle);
        }
    }

    @Override
    protected void removeBanner(Bundle paramDict){
        if (this.isInitSDK) {
            String key = paramDict.getString("ParamVideoName", "");
            BasePlacementItem item = getPlacement(key, ADType.Banner);
            if(item==null){
                OKSDK.log("can not find ad, key = %s", key);
                return;
            }

            MaxBannerAD ad = null;
            for (MaxBannerAD obj : mBannerArray) {
                if (obj.getPlacementId().equals(item.placementId)) {
                    ad = obj;
                    break;
                }
            }

            // A banner that was never played has no MaxBannerAD yet, so removing it does nothing.
            if (ad != null) {
                // Unlike ParamVideoInit, this match is case-sensitive: only lowercase "true"
                // destroys the view, and anything else just hides it.
                boolean isDestory = paramDict.getString("ParamBannerDestroy", "").equals("true");
                ad.removeBanner(isDestory);
            }
        } else {
            // Removals are queued too, so a play followed by a remove before initialization
            // replays in that same order.
            Bundle bundle = new Bundle();
            bundle.putString("operate", "removeBanner");
            bundle.putString("ParamVideoName", paramDict.getString("ParamVideoName", ""));
            bundle.putString("ParamBannerDestroy", paramDict.getString("ParamBannerDestroy", ""));
            this.mTodoArray.add(bundle);
        }
    }

    private void doTodoTask(){
        // Requests run in arrival order, and an unrecognized "operate" value is skipped silently.
        for(Bundle item:mTodoArray){
            String operate = item.getString("operate", "");
            if (operate.equalsIgnoreCase("playRewardAd")) {
                playRewardAd(item);
            } else if (operate.equalsIgnoreCase("playInterstitialAd")) {
                playInterstitialAd(item);
            } else if (operate.equalsIgnoreCase("playBannerAd")) {
                playBannerAd(item);
            } else if (operate.equalsIgnoreCase("removeBanner")) {
                removeBanner(item);
            }
        }

        // The list is cleared after the loop rather than during it, because removing from an
        // ArrayList inside a for-each loop throws ConcurrentModificationException.
        mTodoArray.clear();
    }



}
