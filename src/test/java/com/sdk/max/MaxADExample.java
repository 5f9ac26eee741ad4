/*
 * Drives MaxAD end to end as the game would and prints every Log line to stdout instead of
 * asserting anything. It starts the back end in debug mode and then sends each kind of request.
 * After each request it drains the main looper, so the stub SDK's posted answers run before the
 * next step, including the answer to initialisation. The first rewarded preload is sent before
 * that first drain, while the SDK has not yet answered.
 */
package com.sdk.max;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays the game SDK's part and prints every log line: not a test, run it with
 * mvn -q test -Dtest=MaxADExample
 */
@RunWith(RobolectricTestRunner.class)
public class MaxADExample {

    /**
     * Builds one placement entry under the keys that GameADSDK.getPlacement reads; width and
     * height are read only for Banner, so the other types pass 0.
     */
    static Bundle placement(String placementId, int width, int height) {
        Bundle item = new Bundle();
        item.putString("placementId", placementId);
        item.putInt("width", width);
        item.putInt("height", height);
        return item;
    }

    static Bundle placements(String key, Bundle item) {
        Bundle bundle = new Bundle();
        bundle.putBundle(key, item);
        return bundle;
    }

    /** The game's placements: key "coins" rewarded, "level" interstitial, "menu" a 320x50 banner. */
    static Bundle params(boolean isDebug) {
        // The type keys must be the exact ADType names, because getPlacement looks them up with
        // type.name().
        Bundle params = new Bundle();
        params.putBoolean("isDebug", isDebug);
        params.putBundle("Reward", placements("coins", placement("reward-unit", 0, 0)));
        params.putBundle("Interstitial", placements("level", placement("interstitial-unit", 0, 0)));
        params.putBundle("Banner", placements("menu", placement("banner-unit", 320, 50)));
        return params;
    }

    /**
     * Takes alternating keys and values and stores all of them as strings, so "true" stays text;
     * an odd count throws ArrayIndexOutOfBoundsException on the last keyValues[i + 1].
     */
    static Bundle request(String... keyValues) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < keyValues.length; i += 2) {
            bundle.putString(keyValues[i], keyValues[i + 1]);
        }
        return bundle;
    }

    @Test
    public void run() {
        // Set before the activity is built so that its log lines print too.
        ShadowLog.stream = System.out;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        MaxAD ad = new MaxAD();
        ad.onCreate(params(true), activity);

        System.out.println("-- rewarded preload before the SDK has answered: queued");
        ad.playRewardAd(request("ParamVideoName", "coins", "ParamVideoInit", "true"));
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("-- show the rewarded ad");
        ad.playRewardAd(request("ParamVideoName", "coins"));
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("-- show an interstitial");
        ad.playInterstitialAd(request("ParamVideoName", "level"));
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("-- show a bottom banner");
        ad.playBannerAd(request("ParamVideoName", "menu", "ParamBannerDir", "Bottom"));
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("-- hide the banner, then destroy it");
        ad.removeBanner(request("ParamVideoName", "menu"));
        // The first call only hides the banner; the second, with "true", destroys it.
        ad.removeBanner(request("ParamVideoName", "menu", "ParamBannerDestroy", "true"));
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("-- a key with no placement");
        // No drain follows, because the not-found finish is logged during the call itself.
        ad.playRewardAd(request("ParamVideoName", "unknown"));
    }
}
