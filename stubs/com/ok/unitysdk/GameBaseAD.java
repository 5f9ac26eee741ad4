// Stands in for the game SDK that loads this back end: the base of one placement's ad object.
package com.ok.unitysdk;

public class GameBaseAD {
    protected String mPlacementId;
    protected GameADSDK mListener;

    public GameBaseAD(String placementId, GameADSDK listener) {
        this.mPlacementId = placementId;
        this.mListener = listener;
    }

    public String getPlacementId() {
        return this.mPlacementId;
    }

    /** Called once a tick with the milliseconds since the last one; subclasses extend it. */
    public void onElpaseTime(int t) {
    }
}
