// Stands in for the game SDK that loads this back end: the base class of an ad back end.
package com.ok.unitysdk;

import android.app.Activity;
import android.os.Bundle;

import com.ok.unitycore.core.OKSDK;

public abstract class GameADSDK {

    public enum ADType { Reward, Interstitial, Banner }

    public enum ADEvent { LoadedSuccess, LoadedFail, PlayStart, PlayEnd, PlayFail, Click, CallFinish }

    public enum ADBannerDir { Top, Bottom }

    protected boolean isDebug;
    private Activity mActivity;
    private Bundle mParamDict;

    /**
     * paramDict holds "isDebug" and, under each ADType name, one Bundle per game key with
     * "placementId" and, for Banner, "width" and "height".
     */
    public void onCreate(Bundle paramDict, Activity activity) {
        this.mParamDict = paramDict;
        this.mActivity = activity;
        this.isDebug = paramDict.getBoolean("isDebug");
    }

    public Activity getGameActivity() {
        return this.mActivity;
    }

    protected BasePlacementItem getPlacement(String key, ADType type) {
        Bundle placements = mParamDict.getBundle(type.name());
        Bundle item = placements == null ? null : placements.getBundle(key);
        if (item == null) {
            return null;
        }
        String placementId = item.getString("placementId");
        if (type == ADType.Banner) {
            return new BannerPlacementItem(placementId, item.getInt("width"), item.getInt("height"));
        }
        return new BasePlacementItem(placementId);
    }

    /** Hands an ad event to the game: here one log line of the five values. */
    public void notifyGameADEvent(ADType type, ADEvent event, String network, String placementId, String msg) {
        OKSDK.log("%s %s %s %s %s", type, event, network, placementId, msg);
    }

    protected abstract void playRewardAd(Bundle paramDict);

    protected abstract void playInterstitialAd(Bundle paramDict);

    protected abstract void playBannerAd(Bundle paramDict);

    protected abstract void removeBanner(Bundle paramDict);
}
