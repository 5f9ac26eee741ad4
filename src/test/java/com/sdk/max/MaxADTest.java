/*
 * Checks the event lines MaxAD hands to the game and the banner it lays out, under Robolectric
 * with stub AppLovin classes that answer every load with success through the main looper. Each
 * test starts MaxAD on a fresh resumed activity with the example's parameters and sends the game's
 * string Bundles. Where idle() or idleFor falls between those calls decides which SDK answers have
 * arrived. Results come from the OKSDK log, read through events(), which also clears it, and from
 * the banner view in the activity's content. Some tests build the per-type ad objects directly and
 * call their listener methods to act as the SDK.
 */
package com.sdk.max;

import static com.sdk.max.MaxADExample.params;
import static com.sdk.max.MaxADExample.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * At mdpi, 1080 dp is 1080 px of screen width, the width the banner test expects its view to fill.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1080dp-mdpi")
public class MaxADTest {

    private Activity activity;
    private MaxAD maxAD;

    @Before
    public void setUp() {
        // setup() takes the activity to resumed, so its content view exists for the banner to be
        // added to.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        maxAD = new MaxAD();
    }

    private void start(boolean isDebug) {
        maxAD.onCreate(params(isDebug), activity);
    }

    /**
     * The idle delivers the initialisation answer that the stub's initializeSdk posts, so later
     * requests meet an initialised SDK; start(false) also keeps the verbose logging line out of
     * the log.
     */
    private void startAndInit() {
        start(false);
        idle();
    }

    /**
     * Runs the main-looper tasks due at the current clock time, such as the stub SDK's posted
     * answers; tasks delayed past that time, like retries, wait for idleFor.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The game's event lines since the last call: "type event network placementId msg". */
    private static List<String> events() {
        // Keeps only OKSDK lines that start with an ad type name, skipping other OKSDK logging;
        // ShadowLog.clear drops the lines of every tag, so each call returns only what was logged
        // since the previous call.
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("OKSDK")) {
            if (item.msg.matches("(Reward|Interstitial|Banner) .*")) {
                events.add(item.msg);
            }
        }
        ShadowLog.clear();
        return events;
    }

    /**
     * Takes the last child of the content view as the banner's container and its last child as the
     * MaxAdView; any other layout makes the casts throw ClassCastException.
     */
    private MaxAdView banner() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        ViewGroup container = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        return (MaxAdView) container.getChildAt(container.getChildCount() - 1);
    }

    @Test
    public void startInitialisesTheSdkAndReplaysQueuedRequestsOnce() {
        start(true);
        // The line is already there before any idle, so onCreate sets verbose logging
        // synchronously.
        assertEquals("verbose logging on", ShadowLog.getLogsForTag("AppLovinSdk").get(0).msg);
        maxAD.playRewardAd(request("ParamVideoName", "coins", "ParamVideoInit", "TRUE"));
        maxAD.playRewardAd(request("ParamVideoName", "coins"));
        maxAD.playInterstitialAd(request("ParamVideoName", "level", "ParamVideoInit", "true"));
        maxAD.playInterstitialAd(request("ParamVideoName", "level"));
        maxAD.playBannerAd(request("ParamVideoName", "menu"));
        maxAD.removeBanner(request("ParamVideoName", "menu"));
        // Before the SDK answers, each show finishes at once with network "max" and "not ready";
        // the preloads, the banner play and its removal log nothing yet.
        assertEquals(Arrays.asList(
                "Reward CallFinish max reward-unit not ready",
                "Interstitial CallFinish max interstitial-unit not ready"), events());

        // One idle runs the initialisation answer and then each posted load. Every type loads
        // once, although the reward and interstitial were each requested twice, and the shows that
        // already finished with "not ready" are not played.
        idle();
        assertEquals(Arrays.asList(
                "Reward LoadedSuccess AppLovin reward-unit null",
                "Interstitial LoadedSuccess AppLovin interstitial-unit null",
                "Banner LoadedSuccess AppLovin banner-unit null"), events());
        assertEquals(View.INVISIBLE, banner().getVisibility());
    }

    @Test
    public void debugOffLeavesVerboseLoggingOff() {
        start(false);
        // The test expects no AppLovinSdk line at all, not even "verbose logging off".
        assertTrue(ShadowLog.getLogsForTag("AppLovinSdk").isEmpty());
    }

    @Test
    public void rewardedShowLoadsThenPlaysAndEarnsTheReward() {
        startAndInit();
        maxAD.playRewardAd(request("ParamVideoName", "coins"));
        idle();
        // A single idle yields the whole sequence because the stub posts display and hide as one
        // task; a new load follows CallFinish.
        assertEquals(Arrays.asList(
                "Reward LoadedSuccess AppLovin reward-unit null",
                "Reward PlayStart AppLovin reward-unit null",
                "Reward PlayEnd AppLovin reward-unit null",
                "Reward CallFinish AppLovin reward-unit null",
                "Reward LoadedSuccess AppLovin reward-unit null"), events());
    }

    @Test
    public void interstitialShowLoadsThenPlays() {
        startAndInit();
        maxAD.playInterstitialAd(request("ParamVideoName", "level"));
        idle();
        // Same order as the rewarded show, without the reward callbacks that the rewarded stub
        // adds between display and hide.
        assertEquals(Arrays.asList(
                "Interstitial LoadedSuccess AppLovin interstitial-unit null",
                "Interstitial PlayStart AppLovin interstitial-unit null",
                "Interstitial PlayEnd AppLovin interstitial-unit null",
                "Interstitial CallFinish AppLovin interstitial-unit null",
                "Interstitial LoadedSuccess AppLovin interstitial-unit null"), events());
    }

    @Test
    public void bannerFillsTheWidthAtTheBottomAndShowsOnceLoaded() {
        startAndInit();
        maxAD.playBannerAd(request("ParamVideoName", "menu"));
        MaxAdView view = banner();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        // The expected 168 matches 1080 × 50 / 320 = 168.75 cut to an int, that is, the 320x50
        // placement scaled to the full 1080 px width.
        assertEquals(1080, params.width);
        assertEquals(168, params.height);
        assertEquals(RelativeLayout.TRUE, params.getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
        idle();
        assertEquals(Arrays.asList("Banner LoadedSuccess AppLovin banner-unit null"), events());
        assertEquals(View.VISIBLE, view.getVisibility());
    }

    @Test
    public void removeBannerHidesItOrDestroysIt() {
        startAndInit();
        // Removing a banner that was never played logs nothing and does not throw.
        maxAD.removeBanner(request("ParamVideoName", "menu"));
        maxAD.playBannerAd(request("ParamVideoName", "menu"));
        MaxAdView view = banner();
        // hidden during its load: the load leaves it hidden
        maxAD.removeBanner(request("ParamVideoName", "menu"));
        idle();
        assertEquals(View.INVISIBLE, view.getVisibility());
        // Discards the load line so that the next check sees only new events.
        events();

        // a hidden banner is shown again without a new load
        maxAD.playBannerAd(request("ParamVideoName", "menu"));
        idle();
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(Arrays.asList(), events());

        // only the exact "true" destroys; the next play makes a new banner
        maxAD.removeBanner(request("ParamVideoName", "menu", "ParamBannerDestroy", "TRUE"));
        maxAD.playBannerAd(request("ParamVideoName", "menu"));
        // The "TRUE" call only hid the view, and the play after it reused the same view.
        assertEquals(view, banner());
        maxAD.removeBanner(request("ParamVideoName", "menu", "ParamBannerDestroy", "true"));
        maxAD.playBannerAd(request("ParamVideoName", "menu"));
        idle();
        assertNotSame(view, banner());
        // Only one load line, because the play after the hide-only call needed no load.
        assertEquals(Arrays.asList("Banner LoadedSuccess AppLovin banner-unit null"), events());

        // destroyed during its load, the banner played again still loads and shows
        maxAD.removeBanner(request("ParamVideoName", "menu", "ParamBannerDestroy", "true"));
        maxAD.playBannerAd(request("ParamVideoName", "menu"));
        maxAD.removeBanner(request("ParamVideoName", "menu", "ParamBannerDestroy", "true"));
        maxAD.playBannerAd(request("ParamVideoName", "menu"));
        // Destroying the first new view clears its stub listener, so that view's posted load
        // answer logs nothing; only the second view's answer gives the single line below and makes
        // it visible.
        idle();
        assertEquals(View.VISIBLE, banner().getVisibility());
        assertEquals(Arrays.asList("Banner LoadedSuccess AppLovin banner-unit null"), events());
    }

    @Test
    public void unknownKeysAreNotFound() {
        startAndInit();
        maxAD.playRewardAd(request("ParamVideoName", "nothing"));
        maxAD.playInterstitialAd(request("ParamVideoName", "nothing"));
        maxAD.playBannerAd(request("ParamVideoName", "nothing"));
        maxAD.removeBanner(request("ParamVideoName", "nothing"));
        // Reward and interstitial finish with network "max", a null placement id and "not found";
        // the banner play and its removal log nothing.
        assertEquals(Arrays.asList(
                "Reward CallFinish max null not found",
                "Interstitial CallFinish max null not found"), events());
    }

    @Test
    public void bannerPreloadStaysHiddenAndTopAligns() {
        startAndInit();
        maxAD.playBannerAd(request("ParamVideoName", "menu", "ParamVideoInit", "true", "ParamBannerDir", "Top"));
        MaxAdView view = banner();
        assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) view.getLayoutParams()).getRule(RelativeLayout.ALIGN_PARENT_TOP));
        idle();
        assertEquals(View.INVISIBLE, view.getVisibility());
        // A play after a banner preload shows the view at once, before any idle, and starts no
        // second load.
        maxAD.playBannerAd(request("ParamVideoName", "menu"));
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(Arrays.asList("Banner LoadedSuccess AppLovin banner-unit null"), events());
    }

    @Test
    public void showNotLoadedWithin3000msTimesOutOnTheRealElapsedTime() throws InterruptedException {
        startAndInit();
        // No idle runs between the shows and the clock jump, so their posted loads have not
        // answered and both shows are still waiting.
        maxAD.playRewardAd(request("ParamVideoName", "coins"));
        maxAD.playInterstitialAd(request("ParamVideoName", "level"));
        // within 1500 ms real time only a tick passing the clock's 3000 ms can time the show out
        ShadowSystemClock.advanceBy(Duration.ofMillis(3000));
        Thread.sleep(1500);
        assertEquals(Arrays.asList(
                "Reward CallFinish max reward-unit time out",
                "Interstitial CallFinish max interstitial-unit time out"), events());

        // a load that ends after the time out is kept, not shown
        idle();
        assertEquals(Arrays.asList(
                "Reward LoadedSuccess AppLovin reward-unit null",
                "Interstitial LoadedSuccess AppLovin interstitial-unit null"), events());
    }

    @Test
    public void rewardClosedBeforeCompletionIsCancelled() {
        startAndInit();
        // Built by hand with maxAD as its listener, so its events reach the same log; the listener
        // calls below act as the SDK.
        MaxRewardAD ad = new MaxRewardAD("reward-unit", maxAD);
        ad.play(true);
        MaxAd shown = new MaxAd("reward-unit");
        ad.onAdDisplayed(shown);
        ad.onAdClicked(shown);
        // Hidden with no completion or reward callback in between, which the test expects to give
        // CallFinish with "cancel" and no PlayEnd.
        ad.onAdHidden(shown);
        assertEquals(Arrays.asList(
                "Reward PlayStart AppLovin reward-unit null",
                "Reward Click AppLovin reward-unit null",
                "Reward CallFinish AppLovin reward-unit cancel"), events());
    }

    @Test
    public void loadFailureEndsThePendingShowAndRetriesAfterBackoff() {
        startAndInit();
        MaxRewardAD ad = new MaxRewardAD("reward-unit", maxAD);
        ad.play(false);
        // A failure while a show waits logs LoadedFail and then ends the show with the error's
        // message.
        ad.onAdLoadFailed("reward-unit", new MaxError("no fill"));
        assertEquals(Arrays.asList(
                "Reward LoadedFail max reward-unit no fill",
                "Reward CallFinish max reward-unit no fill"), events());
        // the answer to the failed request is not shown
        idle();
        assertEquals(Arrays.asList("Reward LoadedSuccess AppLovin reward-unit null"), events());

        // the retry waits 2 s, and again 2 s after a success
        for (int i = 0; i < 2; i++) {
            // 1999 ms plus 1 ms puts the retry exactly 2000 ms after the failure; failing the
            // retried load again in the second round checks that the delay is still 2000 ms after
            // a success.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
            assertEquals(Arrays.asList(), events());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
            assertEquals(Arrays.asList("Reward LoadedSuccess AppLovin reward-unit null"), events());
            ad.onAdLoadFailed("reward-unit", new MaxError("no fill"));
            events();
        }
    }

    @Test
    public void interstitialAndBannerLoadFailures() {
        startAndInit();
        // a banner destroyed while waiting is not retried
        MaxBannerAD banner = new MaxBannerAD("banner-unit", maxAD);
        banner.play(320, 50, MaxAD.ADBannerDir.Bottom, false);
        banner.onAdLoadFailed("banner-unit", new MaxError("no fill"));
        banner.removeBanner(true);
        // Lets any retry scheduled within 64 s run, yet nothing loads after removeBanner(true),
        // and the banner failure gives no CallFinish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(64));
        assertEquals(Arrays.asList("Banner LoadedFail max banner-unit no fill"), events());

        MaxInterstitialAD interstitial = new MaxInterstitialAD("interstitial-unit", maxAD);
        interstitial.play(false);
        // An interstitial load failure ends the pending call the same way a rewarded one does.
        interstitial.onAdLoadFailed("interstitial-unit", new MaxError("no fill"));
        assertEquals(Arrays.asList(
                "Interstitial LoadedFail max interstitial-unit no fill",
                "Interstitial CallFinish max interstitial-unit no fill"), events());
    }

    @Test
    public void interstitialEndsEachDisplayOnceAndDisplayFailuresFinishTheCall() {
        startAndInit();
        MaxInterstitialAD interstitial = new MaxInterstitialAD("interstitial-unit", maxAD);
        interstitial.play(true);
        MaxAd shown = new MaxAd("interstitial-unit");
        interstitial.onAdDisplayed(shown);
        interstitial.onAdHidden(shown);
        // A second onAdHidden without a new display gives a CallFinish but no second PlayEnd.
        interstitial.onAdHidden(shown);
        interstitial.onAdDisplayed(shown);
        interstitial.onAdHidden(shown);
        assertEquals(Arrays.asList(
                "Interstitial PlayStart AppLovin interstitial-unit null",
                "Interstitial PlayEnd AppLovin interstitial-unit null",
                "Interstitial CallFinish AppLovin interstitial-unit null",
                "Interstitial CallFinish AppLovin interstitial-unit null",
                "Interstitial PlayStart AppLovin interstitial-unit null",
                "Interstitial PlayEnd AppLovin interstitial-unit null",
                "Interstitial CallFinish AppLovin interstitial-unit null"), events());

        MaxError error = new MaxError("expired");
        interstitial.onAdDisplayFailed(shown, error);
        // Display failures log PlayFail and then CallFinish with the error message; the rewarded
        // one does so even on a fresh object that was never played.
        new MaxRewardAD("reward-unit", maxAD).onAdDisplayFailed(new MaxAd("reward-unit"), error);
        assertEquals(Arrays.asList(
                "Interstitial PlayFail max interstitial-unit expired",
                "Interstitial CallFinish max interstitial-unit expired",
                "Reward PlayFail max reward-unit expired",
                "Reward CallFinish max reward-unit expired"), events());
    }
}
