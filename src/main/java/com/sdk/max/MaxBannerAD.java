/*
 * Shows one MaxAdView banner for a single placement, sized to the screen width and pinned to the
 * top or bottom of a full-screen RelativeLayout overlay. play creates and loads the view on first
 * use or reveals a hidden one, and removeBanner either hides or destroys it. The flags
 * mIsLoadingAD, mIsPlayADAfterLoad and mIsInAutoRefresh are shared between these calls and the
 * listener callbacks. They decide whether a finished load is shown or kept hidden, and whether it
 * is a first load or an automatic refresh. Failed loads retry with exponential backoff.
 */
package com.sdk.max;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.ok.unitycore.core.OKSDK;
import com.ok.unitysdk.GameADSDK;
import com.ok.unitysdk.GameBaseAD;

import java.util.concurrent.TimeUnit;

public class MaxBannerAD extends GameBaseAD implements MaxAdViewAdListener{

    private MaxAdView mADView;
    /**
     * This full-screen overlay is added to the activity once per instance. It survives a destroy,
     * so later plays reuse it.
     */
    private ViewGroup mBannerContainer;

    private boolean mIsLoadingAD = false;
    /**
     * Set when a show is requested before the view has loaded. onAdLoaded consumes it, and a load
     * failure or removeBanner clears it.
     */
    private boolean mIsPlayADAfterLoad = false;
    private int mRetryAttempt;
    /**
     * True while the banner is visible and refreshing, so onAdLoaded treats further loads as
     * refreshes rather than a first load.
     */
    private boolean mIsInAutoRefresh = false;

    public MaxBannerAD(String placementId, MaxAD listener){
        super(placementId,listener);
    }

    public void play(int width,int height, GameADSDK.ADBannerDir dir,boolean isInitAD){
        // A show request that arrives while an earlier load is still running is remembered, so
        // that load reveals the banner.
        if(mIsLoadingAD && !isInitAD){
            mIsPlayADAfterLoad = true;
        }
        if (this.mADView == null) {
            Activity activity = this.mListener.getGameActivity();

            /**
             * step 1 : new a MaxAdView
             */
            this.mADView = new MaxAdView(this.mPlacementId, activity);
            this.mADView.setListener(this);

            /**
             * step 2 : calculate the height
             */
            int bannerWidth = activity.getResources().getDisplayMetrics().widthPixels;
            // Height follows the placement's aspect ratio: a 320x50 placement on a 1080-pixel-wide
            // screen gives scale 6.4 and adH 168.
            float scale = width / (float) height;
            int adH = (int) (bannerWidth / scale);

            /**
             * step 3 : set the params
             */

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(bannerWidth, adH);
            // Any other direction adds no rule, which leaves the view at the RelativeLayout's
            // default top-left position.
            switch (dir) {
                case Top:
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    break;
                case Bottom:
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    break;
            }

            /**
             * step 4 : add the banner and load it
             */
            if (this.mBannerContainer == null) {
                this.mBannerContainer = new RelativeLayout(activity);
                activity.addContentView(this.mBannerContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            mBannerContainer.addView(this.mADView, params);

            // A preload (isInitAD true) loads but leaves mIsPlayADAfterLoad false, so onAdLoaded
            // keeps the banner hidden.
            if (!isInitAD) {
                mIsPlayADAfterLoad = true;
            }
            if (!mIsLoadingAD) {
                this.mIsLoadingAD = true;
                mADView.loadAd();
            }
        } else if (!isInitAD && View.INVISIBLE == this.mADView.getVisibility()) {
            mIsInAutoRefresh = true;
            this.mADView.setVisibility(View.VISIBLE);
            this.mADView.startAutoRefresh();
        }
    }

    public void removeBanner(boolean isDestory){
        // Dropping a pending show keeps an in-flight load from revealing a banner the game has
        // just removed.
        if (this.mIsPlayADAfterLoad) {
            this.mIsPlayADAfterLoad = false;
        }
        if (this.mADView != null) {
            if (isDestory) {
                this.mIsInAutoRefresh = false;
                // A load still running on this view ends with it, so the next play loads a new one.
                this.mIsLoadingAD = false;
                this.mBannerContainer.removeView(this.mADView);
                this.mADView.destroy();
                this.mADView = null;
            } else {
                this.mIsInAutoRefresh = false;
                this.mADView.stopAutoRefresh();
                this.mADView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onAdExpanded(MaxAd ad) {
        OKSDK.log("%s", ad.toString());
    }

    @Override
    public void onAdCollapsed(MaxAd ad) {
        OKSDK.log("%s", ad.toString());
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        mRetryAttempt = 0;
        // The first load after play or after a retry arrives with mIsInAutoRefresh false. Loads
        // during auto refresh skip the show-or-hide decision and are only reported.
        if(!mIsInAutoRefresh) {
            OKSDK.log("load: %s", ad.toString());
            mIsLoadingAD = false;
            mListener.notifyGameADEvent(GameADSDK.ADType.Banner, GameADSDK.ADEvent.LoadedSuccess, ad.getNetworkName(), ad.getAdUnitId(), null);
            if(this.mIsPlayADAfterLoad){
                this.mIsPlayADAfterLoad = false;
                mIsInAutoRefresh = true;
                this.mADView.setVisibility(View.VISIBLE);
                mADView.startAutoRefresh();
            }
            else{
                mIsInAutoRefresh = false;
                mADView.stopAutoRefresh();
                mADView.setVisibility(View.INVISIBLE);
            }
        }
        else {
            mListener.notifyGameADEvent(GameADSDK.ADType.Banner, GameADSDK.ADEvent.LoadedSuccess, ad.getNetworkName(), ad.getAdUnitId(), null);
            OKSDK.log("refresh: %s", ad.toString());
        }

    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        OKSDK.log("%s", ad.toString());
        mListener.notifyGameADEvent(GameADSDK.ADType.Banner, GameADSDK.ADEvent.PlayStart, ad.getNetworkName(), ad.getAdUnitId(), null);
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        OKSDK.log("%s", ad.toString());
    }

    @Override
    public void onAdClicked(MaxAd ad) {
        OKSDK.log("%s", ad.toString());
        mListener.notifyGameADEvent(GameADSDK.ADType.Banner, GameADSDK.ADEvent.Click, ad.getNetworkName(), ad.getAdUnitId(), null);
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        OKSDK.log("%s", error.getMessage());
        mIsLoadingAD = false;
        mListener.notifyGameADEvent(GameADSDK.ADType.Banner, GameADSDK.ADEvent.LoadedFail, "max", this.mPlacementId, error.getMessage());
        mIsPlayADAfterLoad = false;

        // The delay is 2^min(6, attempt) seconds: 2 s after the first failure, 8 s after the
        // third, and at most 64 s. onAdLoaded resets the count.
        mRetryAttempt++;
        long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, mRetryAttempt)));
        // new Handler() binds to the Looper of the thread that delivers this callback, and that
        // thread runs the retry.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // the banner may have been destroyed while waiting to retry
                if(!mIsLoadingAD && mADView != null) {
                    mIsLoadingAD = true;
                    mADView.loadAd();
                }
            }
        }, delayMillis);
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        OKSDK.log("%s", error.getMessage());
        mListener.notifyGameADEvent(GameADSDK.ADType.Banner, GameADSDK.ADEvent.PlayFail, "max", this.mPlacementId, error.getMessage());
    }
}
