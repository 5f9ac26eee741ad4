// Stands in for the AppLovin MAX SDK, whose ad service cannot be reached here.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;

/** A banner view: every load answers loaded; it refreshes on no timer of its own. */
public class MaxAdView extends View {
    private final String mAdUnitId;
    private MaxAdViewAdListener mListener;

    public MaxAdView(String adUnitId, Activity activity) {
        super(activity);
        this.mAdUnitId = adUnitId;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.mListener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mListener != null) {
                mListener.onAdLoaded(new MaxAd(mAdUnitId));
            }
        });
    }

    /**
     * Empty here, as is stopAutoRefresh; the SDK's view starts and stops its own refresh.
     */
    public void startAutoRefresh() {
    }

    public void stopAutoRefresh() {
    }

    /** A destroyed view answers nothing more. */
    public void destroy() {
        mListener = null;
    }
}
