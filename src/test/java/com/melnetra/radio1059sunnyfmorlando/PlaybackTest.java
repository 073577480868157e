/*
 * Drives SoundboardService directly by calling onStartCommand with action intents and idling the
 * main looper after each one, so that posted callbacks and broadcasts finish before any assertion
 * runs. Time is advanced by idling the looper for a duration, which moves the shadow player's
 * position and can reach completion. Each check reads the same places: the last STATE_CHANGED
 * broadcast, the package-visible fields player, state and mode, the shadow player's data source,
 * the audio focus shadow, and the last foreground notification.
 */
package com.melnetra.radio1059sunnyfmorlando;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Parcelable;
import android.view.View;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    /**
     * Each test appends an action name such as PLAY, PAUSE or SKIP to this prefix, and the
     * notification's pause intent is checked against the same prefix.
     */
    private static final String ACTION = "com.melnetra.radio1059sunnyfmorlando.soundboard.action.";
    /**
     * This path is passed as EXTRA_FILE, and it is registered as a media source in setUp so the
     * player can prepare from it just as it does from a URL.
     */
    private static final String FILE = "/data/cache/one.mp3";
    /**
     * send attaches one and two as the play list in this order, so SKIP goes from one to two and
     * then wraps back to one.
     */
    private final AudioItem one = new AudioItem("http://127.0.0.1/one.mp3", "One", "first", "0");
    private final AudioItem two = new AudioItem("http://127.0.0.1/two.mp3", "Two", "second", "0");
    private ServiceController<SoundboardService> controller;
    /**
     * The tests read this instance's fields player, state and mode directly.
     */
    private SoundboardService service;

    @Before
    public void setUp() {
        // Every source that a test plays must be registered here.
        for (String source : new String[] {one.url, two.url, FILE, "http://127.0.0.1/live"}) {
            // Each source gets a 60000 ms duration and a zero preparation delay, so preparing
            // finishes on the next idle and completion comes only after 60 s of looper time.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        // create() runs onCreate only, and each command is delivered later through onStartCommand.
        controller = Robolectric.buildService(SoundboardService.class).create();
        service = controller.get();
    }

    /**
     * With an item, both the single item and the two-item list are attached, which is the list
     * SKIP walks. A null item sends the bare action, as PAUSE, STOP, SKIP and REWIND do.
     */
    private void send(String action, AudioItem item) {
        Intent intent = new Intent(ACTION + action);
        if (item != null) {
            intent.putExtra(AudioService.EXTRA_ITEM, (Parcelable) item);
            intent.putParcelableArrayListExtra(AudioService.EXTRA_ITEMS, new ArrayList<>(Arrays.asList(one, two)));
        }
        send(intent);
    }

    private void send(Intent intent) {
        service.onStartCommand(intent, 0, 1);
        // Without this idle, the Preparing-to-Playing change and its broadcasts would not yet have
        // happened when the assertions run.
        ShadowLooper.idleMainLooper();
    }

    private MediaPlayer mediaPlayer() {
        // This is read fresh on each call because STOP sets service.player to null.
        return service.player.mediaPlayer;
    }

    private void elapse(int millis) {
        // Moves the looper clock forward by millis and runs any tasks that come due, which
        // advances the shadow player's position.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    private List<Intent> broadcasts() {
        // Broadcasts are never cleared in this class, so some tests compare counts before and
        // after a command.
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
    }

    // The last STATE_CHANGED names the state and carries the item.
    private void assertState(AudioService.PlaybackState expected, AudioItem item) {
        // Only the most recent broadcast is checked here, so the earlier Preparing broadcast is
        // inspected separately.
        Intent last = broadcasts().get(broadcasts().size() - 1);
        assertEquals(AudioService.BROADCAST_STATE_CHANGED, last.getAction());
        assertTrue(last.hasCategory(Intent.CATEGORY_DEFAULT));
        assertEquals(expected.name(), last.getStringExtra(AudioService.EXTRA_STATE));
        // The item is compared by title only.
        assertEquals(item.title, ((AudioItem) last.getParcelableExtra(AudioService.EXTRA_ITEM)).title);
        assertEquals(expected, service.state);
    }

    private Notification notification() {
        return shadowOf(service).getLastForegroundNotification();
    }

    private void assertPlaying(AudioItem item, String source) {
        assertState(AudioService.PlaybackState.Playing, item);
        assertTrue(mediaPlayer().isPlaying());
        assertEquals(DataSource.toDataSource(source), shadowOf(mediaPlayer()).getDataSource());
        // The content text is the title followed by " (Playing)", for example "One (Playing)".
        assertEquals(item.title + " (Playing)", shadowOf(notification()).getContentText());
    }

    @Test
    public void playStartsTheItemWithFocusAndNotification() {
        send("PLAY", one);
        // The first broadcast after PLAY reports Preparing, and Playing comes after it.
        assertEquals(AudioService.PlaybackState.Preparing.name(),
                broadcasts().get(0).getStringExtra(AudioService.EXTRA_STATE));
        assertPlaying(one, one.url);
        ShadowAudioManager.AudioFocusRequest request = shadowOf((AudioManager)
                service.getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest();
        assertEquals(3, request.streamType);
        // A granted focus request leaves mode at GAINED.
        assertEquals(AudioService.FocusMode.GAINED, service.mode);
        // The notification's pause control sends PAUSE back to the service
        Notification.Action pause = notification().actions[1];
        // getSavedIntent returns the intent wrapped in the PendingIntent; its component must be
        // the service, so a press comes back through onStartCommand.
        Intent sent = shadowOf(pause.actionIntent).getSavedIntent();
        assertEquals(ACTION + "PAUSE", sent.getAction());
        assertEquals(SoundboardService.class.getName(), sent.getComponent().getClassName());
    }

    @Test
    public void cachedFileAndUrlPlayFromTheirSource() {
        // Sending EXTRA_FILE alongside the item makes the player use the file path instead of
        // item.url.
        Intent intent = new Intent(ACTION + "PLAY").putExtra(AudioService.EXTRA_ITEM, (Parcelable) one)
                .putExtra(AudioService.EXTRA_FILE, FILE);
        send(intent);
        assertPlaying(one, FILE);
        // The URL action carries no item, so the expected item uses the URL as its title.
        send(new Intent(ACTION + "URL").putExtra(AudioService.EXTRA_URL, "http://127.0.0.1/live"));
        assertPlaying(new AudioItem("http://127.0.0.1/live", "http://127.0.0.1/live", null, null), "http://127.0.0.1/live");
    }

    @Test
    public void pauseThenPlayResumesWhereItWas() {
        send("PLAY", one);
        elapse(2000);
        send("PAUSE", null);
        assertState(AudioService.PlaybackState.Paused, one);
        assertFalse(mediaPlayer().isPlaying());
        assertEquals("One (Paused)", shadowOf(notification()).getContentText());
        send("PLAY", one);
        assertPlaying(one, one.url);
        // A resume keeps the position at least at the 2000 ms reached before PAUSE, while a
        // restart would begin near zero.
        assertTrue(mediaPlayer().getCurrentPosition() >= 2000);
    }

    @Test
    public void secondPlayRestartsFromZeroAndRewindSeeksToZero() {
        send("PLAY", one);
        elapse(3000);
        // A second PLAY of the item already playing restarts it, so the 3000 ms position drops
        // below 1000.
        send("PLAY", one);
        assertPlaying(one, one.url);
        assertTrue(mediaPlayer().getCurrentPosition() < 1000);
        elapse(3000);
        // REWIND seeks back to zero and leaves the player playing.
        send("REWIND", null);
        assertTrue(mediaPlayer().getCurrentPosition() < 1000);
        assertTrue(mediaPlayer().isPlaying());
    }

    @Test
    public void stopReleasesPlayerFocusAndNotification() {
        send("PLAY", one);
        // The reference is kept because STOP sets service.player to null.
        MediaPlayer released = mediaPlayer();
        send("STOP", null);
        assertState(AudioService.PlaybackState.Stopped, one);
        assertNull(service.player);
        // END is the shadow's state after release().
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(released).getState());
        assertTrue(shadowOf(service).isForegroundStopped());
        assertTrue(shadowOf(service).isStoppedBySelf());
        // The service itself is the focus listener that gets abandoned.
        assertSame(service, shadowOf((AudioManager) service.getSystemService(Context.AUDIO_SERVICE))
                .getLastAbandonedAudioFocusListener());
    }

    @Test
    public void skipWalksThePlayListAndWraps() {
        send("PLAY", one);
        send("SKIP", null);
        assertPlaying(two, two.url);
        send("SKIP", null);
        assertPlaying(one, one.url);
    }

    @Test
    public void pauseIfPlayingThenPlayIfPausedResumes() {
        send("PAUSE_IF_PLAYING", null);
        // With nothing playing, PAUSE_IF_PLAYING sends no broadcast at all.
        assertTrue(broadcasts().isEmpty());
        send("PLAY", one);
        elapse(2000);
        send("PAUSE_IF_PLAYING", null);
        assertState(AudioService.PlaybackState.Paused, one);
        // PLAY_IF_PAUSED with the paused item resumes it and keeps its position.
        send("PLAY_IF_PAUSED", one);
        assertPlaying(one, one.url);
        assertTrue(mediaPlayer().getCurrentPosition() >= 2000);
        // Another item than the paused one is played
        send("PAUSE_IF_PLAYING", null);
        send("PLAY_IF_PAUSED", two);
        assertPlaying(two, two.url);
    }

    @Test
    public void losingFocusPausesAndPlayRequestsItAgain() {
        send("PLAY", one);
        ShadowAudioManager audio = shadowOf((AudioManager) service.getSystemService(Context.AUDIO_SERVICE));
        // The listener captured from the last focus request is called directly, as the system
        // would call it on a transient loss.
        audio.getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        ShadowLooper.idleMainLooper();
        assertState(AudioService.PlaybackState.Paused, one);
        assertFalse(mediaPlayer().isPlaying());
        assertEquals(AudioService.FocusMode.LOST, service.mode);
        // Refused focus keeps it paused
        audio.setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        send("PLAY", one);
        assertState(AudioService.PlaybackState.Paused, one);
        // A failed focus request leaves the state at Paused and the player stopped.
        assertFalse(mediaPlayer().isPlaying());
        audio.setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
        send("PLAY", one);
        assertPlaying(one, one.url);
    }

    @Test
    public void panelOffersPauseOnlyOnceThePreparedItemPlays() {
        // This replaces two's media info with a 3000 ms preparation delay, so Preparing lasts
        // until 3 s of looper time pass.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(two.url), new ShadowMediaPlayer.MediaInfo(60000, 3000));
        Audio119715 section = Robolectric.buildActivity(Audio119715.class).setup().get();
        View control = section.findViewById(R.id.audio_control_play_pause);
        send("PLAY", two);
        assertState(AudioService.PlaybackState.Preparing, two);
        // While the item is preparing, the section's control still offers play.
        assertEquals(section.getString(R.string.audio_control_play), control.getContentDescription());
        elapse(3000);
        assertState(AudioService.PlaybackState.Playing, two);
        assertEquals(section.getString(R.string.audio_control_pause), control.getContentDescription());
    }

    @Test
    public void nullOrUnknownActionDoesNothing() {
        // A null intent, an intent without an action and an unknown action each leave no broadcast
        // and no player.
        send((Intent) null);
        send(new Intent());
        send(new Intent("com.melnetra.radio1059sunnyfmorlando.soundboard.action.UNKNOWN"));
        assertTrue(broadcasts().isEmpty());
        assertNull(service.player);
        send("PLAY", one);
        int sent = broadcasts().size();
        send(new Intent("com.melnetra.radio1059sunnyfmorlando.soundboard.action.UNKNOWN"));
        // An unknown action during playback sends nothing and does not disturb the player.
        assertEquals(sent, broadcasts().size());
        assertPlaying(one, one.url);
    }

    @Test
    public void completionStops() {
        send("PLAY", one);
        // 61000 ms runs past the 60000 ms duration, and completion ends in Stopped with the player
        // released.
        elapse(61000);
        assertState(AudioService.PlaybackState.Stopped, one);
        assertNull(service.player);
    }
}
