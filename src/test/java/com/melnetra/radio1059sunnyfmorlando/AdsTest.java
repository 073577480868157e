/*
 * Robolectric tests of InterstitialHelper, AdScheduler and the ad screen working together. A test
 * calls helper.show() under one of the four ActionTiming values, then ends the ad screen it
 * started, either by clicking Close or by destroying it unclosed, which the screen reports through
 * onAdFailed. The counters show when the action ran and whether the ad screen had been started by
 * then. The helper is a singleton and InterstitialHelperBase.shown and AdScheduler.nextAdAt are
 * static, so each test resets them. Two tests check that SoundboardService pauses for the ad and
 * resumes afterwards.
 */
package com.melnetra.radio1059sunnyfmorlando;

import static com.melnetra.radio1059sunnyfmorlando.ActionTiming.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Parcelable;

import com.adsdk.InterstitialAdActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * The action of the service intent a showing ad sends, checked by two tests.
     */
    private static final String PAUSE_IF_PLAYING = "com.melnetra.radio1059sunnyfmorlando.soundboard.action.PAUSE_IF_PLAYING";
    /**
     * The same instance in every test, so its loaded state and timing carry over unless setUp and
     * check reset them.
     */
    private final InterstitialHelper helper = InterstitialHelper.getInstance();
    private Application app;
    private Activity activity;
    private int runs;
    private boolean adStartedWhenRun;
    /**
     * Counts runs and records whether an activity had already been started when the action ran.
     * This only means "the ad came first" because the started-activity list is cleared before each
     * show.
     */
    private final Runnable action = () -> {
        runs++;
        adStartedWhenRun = shadowOf(app).peekNextStartedActivity() != null;
    };

    @Before
    public void setUp() {
        // The helper and the scheduler are app-wide: start each test with a loaded ad that is due
        InterstitialHelperBase.shown = false;
        AdScheduler.nextAdAt = 0;
        helper.load();
        app = RuntimeEnvironment.getApplication();
        // A started activity for show() to launch the ad screen from; Robolectric records that
        // launch instead of running it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * The ad screen is built from the very intent show() started, and setup() runs its onCreate,
     * which takes the pending ad and calls onAdShown.
     */
    private ActivityController<InterstitialAdActivity> showAd(int timing) {
        helper.timing = timing;
        assertTrue(helper.show(activity, action));
        Intent started = shadowOf(app).peekNextStartedActivity();
        assertEquals(InterstitialAdActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(InterstitialAdActivity.class, started).setup();
    }

    /**
     * Clicking Close is the user's close, so the listener gets onAdClosed rather than onAdFailed.
     */
    private static void close(ActivityController<InterstitialAdActivity> screen) {
        screen.get().findViewById(android.R.id.closeButton).performClick();
        assertTrue(screen.get().isFinishing());
    }

    // One ad under the timing, closed by the user or gone unclosed (failed): the action has run
    // afterShow times when show() returns and afterEnd times once the ad has ended
    private void check(int timing, boolean fails, int afterShow, int afterEnd, boolean adFirst) {
        String what = "timing " + timing + (fails ? ", failed" : ", closed");
        runs = 0;
        // The ad that ended in the previous check pushed the next ad time ahead, so it is reset to
        // make this ad due.
        AdScheduler.nextAdAt = 0;
        shadowOf(app).clearNextStartedActivities();
        ActivityController<InterstitialAdActivity> screen = showAd(timing);
        assertEquals(what, afterShow, runs);
        if (fails) {
            // Destroyed without Close being clicked, the screen reports the show as failed.
            screen.pause().stop().destroy();
        } else {
            close(screen);
        }
        assertEquals(what, afterEnd, runs);
        // Whether the ad came first only means something once the action has run.
        if (afterEnd > 0) {
            assertEquals(what, adFirst, adStartedWhenRun);
        }
        assertFalse(what, InterstitialHelperBase.shown);
        assertTrue("the next ad is loaded", helper.isAdLoaded());
    }

    @Test
    public void actionRunsOnceAsTheTimingSaysWhenTheAdCloses() {
        // ON_CLOSE, for example: 0 runs when show() returns, 1 after the close, and the ad screen
        // was started before the action ran.
        check(BEFORE_SHOW, false, 1, 1, false);
        check(AFTER_SHOW, false, 1, 1, true);
        check(ON_CLOSE, false, 0, 1, true);
        check(ON_CLOSE_OR_FAIL, false, 0, 1, true);
    }

    @Test
    public void actionRunsOnFailureOnlyWithOnCloseOrFail() {
        check(BEFORE_SHOW, true, 1, 1, false);
        check(AFTER_SHOW, true, 1, 1, true);
        // Under ON_CLOSE a failed ad never runs the action.
        check(ON_CLOSE, true, 0, 0, true);
        check(ON_CLOSE_OR_FAIL, true, 0, 1, true);
    }

    @Test
    public void withoutAnAdTheActionRunsAtOnceUnderEveryTiming() {
        // Ending an ad moves the next ad time one interval ahead, and the clock stays where it is,
        // so each show below finds no ad due. Each one runs the action itself and starts no
        // screen.
        close(showAd(ON_CLOSE));
        shadowOf(app).clearNextStartedActivities();
        for (int timing : new int[] {BEFORE_SHOW, AFTER_SHOW, ON_CLOSE, ON_CLOSE_OR_FAIL}) {
            helper.timing = timing;
            runs = 0;
            assertFalse(helper.show(activity, action));
            assertEquals(1, runs);
            assertNull(shadowOf(app).getNextStartedActivity());
        }
    }

    @Test
    public void nextAdWaitsTheIntervalFromTheClose() {
        ActivityController<InterstitialAdActivity> screen = showAd(ON_CLOSE);
        // A whole interval passes while the ad is still up, and a second show is still refused.
        ShadowSystemClock.advanceBy(Duration.ofMillis(AdScheduler.MIN_INTERVAL_MS));
        assertFalse("one ad at a time", helper.show(activity, action));
        close(screen);
        // The interval counts from the close: MIN_INTERVAL_MS - 1 ms later show() is refused, and
        // 1 ms more lets showAd's assertTrue pass.
        ShadowSystemClock.advanceBy(Duration.ofMillis(AdScheduler.MIN_INTERVAL_MS - 1));
        assertFalse(helper.show(activity, action));
        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        shadowOf(app).clearNextStartedActivities();
        close(showAd(BEFORE_SHOW));
    }

    @Test
    public void playbackPausesWhileTheAdIsUpAndResumesAfter() {
        AudioItem item = new AudioItem("https://example.com/audio119407/1.mp3", "One", "First", "audio");
        // A duration of 600000 ms with no preparation delay, so the player prepares this URL at
        // once and can reach Playing.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(item.url), new ShadowMediaPlayer.MediaInfo(600000, 0));
        SoundboardService player = Robolectric.buildService(SoundboardService.class).create().get();
        // The cast picks the Parcelable overload of putExtra.
        deliver(player, new Intent(player.getActionPlay()).putExtra(AudioService.EXTRA_ITEM, (Parcelable) item));
        assertEquals(AudioService.PlaybackState.Playing, player.state);

        ActivityController<InterstitialAdActivity> screen = showAd(ON_CLOSE);
        // Showing the ad started the service with the pause intent; here it is handed to the
        // player.
        Intent pause = deliver(player, shadowOf(app).getNextStartedService());
        assertEquals(PAUSE_IF_PLAYING, pause.getAction());
        assertEquals(AudioService.PlaybackState.Paused, player.state);

        close(screen);
        // Closing the ad starts the service again with the resume intent, which carries the paused
        // item.
        Intent resume = deliver(player, shadowOf(app).getNextStartedService());
        assertEquals("com.melnetra.radio1059sunnyfmorlando.soundboard.action.PLAY_IF_PAUSED", resume.getAction());
        assertEquals(item.url, ((AudioItem) resume.getParcelableExtra(AudioService.EXTRA_ITEM)).url);
        assertEquals(AudioService.PlaybackState.Playing, player.state);
        assertEquals(1, runs);
    }

    @Test
    public void nothingResumesWhenNothingWasPlaying() {
        // Cleared so that the started-service list holds only this ad's intents.
        shadowOf(app).clearStartedServices();
        close(showAd(ON_CLOSE));
        assertEquals(PAUSE_IF_PLAYING, shadowOf(app).getNextStartedService().getAction());
        // Nothing was playing, so closing the ad starts no second service.
        assertNull(shadowOf(app).getNextStartedService());
    }

    // Hands an intent to the service as the system would, then lets its broadcasts arrive
    private static Intent deliver(SoundboardService player, Intent intent) {
        // Flags 0 and start id 1; idling the main looper then runs the posted work and broadcast
        // deliveries this command queued.
        player.onStartCommand(intent, 0, 1);
        ShadowLooper.idleMainLooper();
        return intent;
    }
}
