package com.melnetra.radio1059sunnyfmorlando;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Parcelable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Plays one AudioItem at a time through a MediaPlayerHolder, holds audio focus while playing,
 * shows the item in a notification whose controls send the subclass's actions back, and
 * broadcasts every state change. Subclasses dispatch the intents in onStartCommand and start the
 * player once prepared through onPrepared: setState(Playing), updateNotification, initAudioFocus.
 */
public abstract class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, AudioManager.OnAudioFocusChangeListener {

    public enum PlaybackState { Stopped, Preparing, Playing, Paused }

    enum FocusMode { GAINED, LOST }

    public static final String EXTRA_ITEM = "com.melnetra.radio1059sunnyfmorlando.extra.CURRENT_ITEM";
    public static final String EXTRA_ITEMS = "com.melnetra.radio1059sunnyfmorlando.extra.ITEMS";
    public static final String EXTRA_FILE = "com.melnetra.radio1059sunnyfmorlando.extra.FILE";
    public static final String EXTRA_URL = "com.melnetra.radio1059sunnyfmorlando.extra.URL";
    public static final String EXTRA_STATE = "com.melnetra.radio1059sunnyfmorlando.extra.STATE";
    public static final String BROADCAST_STATE_CHANGED = "com.melnetra.radio1059sunnyfmorlando.broadcast.STATE_CHANGED";

    private static final String CHANNEL_ID = "playback";
    private static final int NOTIFICATION_ID = 1;

    PlaybackState state = PlaybackState.Stopped;
    MediaPlayerHolder player;
    FocusMode mode = FocusMode.LOST;
    AudioFocusHelper focus;
    private AudioItem currentItem;
    // The list that the last PLAY carried, walked by skip()
    private ArrayList<AudioItem> items;

    protected abstract void onPlaybackStopped();

    protected abstract void onPlaybackPaused();

    protected abstract void onPlaybackReset();

    protected abstract void onPlaybackCompleted();

    // Called with the source and start position before each item is prepared
    protected abstract void prepareSource(String url, long position);

    protected abstract void setTitle(String title);

    // Requests audio focus into mode
    abstract void updateState();

    // AudioAttributes usage and content type of the player
    abstract int getTypeCode();

    abstract int getAltTypeCode();

    public abstract String getActionPlay();

    public abstract String getActionPause();

    public abstract String getActionStop();

    public abstract String getActionSkip();

    public abstract String getActionRewind();

    // Plays the intent's item, from its cached file when one is given. The item already loaded is
    // left playing (a subclass may seek it to 0) or resumed when paused; without an item (the
    // notification's play control) the paused item resumes.
    void play(Intent intent) {
        AudioItem item = intent.getParcelableExtra(EXTRA_ITEM);
        if (item == null) {
            if (state == PlaybackState.Paused) {
                resume();
            }
            return;
        }
        items = intent.getParcelableArrayListExtra(EXTRA_ITEMS);
        if (isCurrent(item) && (state == PlaybackState.Playing || state == PlaybackState.Preparing)) {
            return;
        }
        if (isCurrent(item) && state == PlaybackState.Paused) {
            resume();
            return;
        }
        start(item, intent.getStringExtra(EXTRA_FILE));
    }

    // abandonFocus: give the audio focus back (a pause asked for, not one forced by losing focus)
    void pause(boolean abandonFocus) {
        if (state != PlaybackState.Playing) {
            return;
        }
        player.pause();
        onPlaybackPaused();
        if (abandonFocus) {
            abandonFocus();
        }
        setState(PlaybackState.Paused);
        updateNotification(statusText(R.string.audio_notification_paused));
    }

    // Plays the item after the current one in the PLAY intent's list, the first after the last.
    void skip() {
        if (state == PlaybackState.Stopped || items == null || items.isEmpty()) {
            return;
        }
        int next = 0;
        for (int i = 0; i < items.size(); i++) {
            if (isCurrent(items.get(i))) {
                next = (i + 1) % items.size();
            }
        }
        start(items.get(next), null);
    }

    void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
        abandonFocus();
        stopForeground(true);
        onPlaybackStopped();
        setState(PlaybackState.Stopped);
        stopSelf();
    }

    void rewind() {
        if (player != null) {
            player.seekTo(0);
        }
    }

    void playUrl(Intent intent) {
        String url = intent.getStringExtra(EXTRA_URL);
        if (url != null) {
            start(new AudioItem(url, url, null, null), null);
        }
    }

    void pauseIfPlaying() {
        if (state == PlaybackState.Playing) {
            pause(true);
        }
    }

    // Resumes the intent's item when it is the paused one, otherwise plays it unless it is playing.
    void playIfPaused(Intent intent) {
        AudioItem item = intent.getParcelableExtra(EXTRA_ITEM);
        if (item == null) {
            return;
        }
        if (isCurrent(item) && state == PlaybackState.Paused) {
            resume();
        } else if (!isCurrent(item) || state == PlaybackState.Stopped) {
            start(item, intent.getStringExtra(EXTRA_FILE));
        }
    }

    // Sets the state and broadcasts it with the current item.
    void setState(PlaybackState newState) {
        state = newState;
        Intent intent = new Intent(BROADCAST_STATE_CHANGED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATE, newState.name());
        intent.putExtra(EXTRA_ITEM, (Parcelable) currentItem);
        sendBroadcast(intent);
    }

    // Requests focus (updateState) and starts the prepared player once it is held; pauses without it.
    void initAudioFocus() {
        if (focus == null) {
            focus = new AudioFocusHelper(this, this);
        }
        updateState();
        if (mode == FocusMode.GAINED) {
            player.start();
        } else {
            pause(false);
        }
    }

    String getCurrentTitle() {
        return currentItem != null ? currentItem.title : "";
    }

    // Shows text in the foreground notification, with controls for the current state.
    void updateNotification(String text) {
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.playback_channel_name), NotificationManager.IMPORTANCE_LOW));
        }
        boolean playing = state == PlaybackState.Playing;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(text)
                .addAction(android.R.drawable.ic_media_rew, getString(R.string.playback_rewind), control(getActionRewind()));
        if (playing) {
            builder.addAction(android.R.drawable.ic_media_pause, getString(R.string.playback_pause), control(getActionPause()));
        } else {
            builder.addAction(android.R.drawable.ic_media_play, getString(R.string.playback_play), control(getActionPlay()));
        }
        builder.addAction(android.R.drawable.ic_media_next, getString(R.string.playback_skip), control(getActionSkip()))
                .addAction(android.R.drawable.ic_menu_close_clear_cancel, getString(R.string.playback_stop), control(getActionStop()));
        startForeground(NOTIFICATION_ID, builder.build());
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            mode = FocusMode.GAINED;
        } else {
            mode = FocusMode.LOST;
            pause(false);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        onPlaybackCompleted();
        stop();
    }

    @Override
    public void onDestroy() {
        if (player != null) {
            player.release();
            player = null;
        }
        abandonFocus();
        super.onDestroy();
    }

    // Loads the item into the player (reset, or created the first time) and prepares it.
    private void start(AudioItem item, String file) {
        currentItem = item;
        String source = file != null ? file : item.url;
        if (player == null) {
            player = new MediaPlayerHolder(this, getTypeCode(), getAltTypeCode(), this, this);
        } else {
            player.reset();
            onPlaybackReset();
        }
        setTitle(getCurrentTitle());
        prepareSource(source, 0);
        setState(PlaybackState.Preparing);
        try {
            player.setDataSource(source);
            player.prepareAsync();
        } catch (IOException e) {
            stop();
        }
    }

    private void resume() {
        setState(PlaybackState.Playing);
        updateNotification(statusText(R.string.audio_notification_playing));
        initAudioFocus();
    }

    private void abandonFocus() {
        if (focus != null) {
            focus.abandon();
        }
        mode = FocusMode.LOST;
    }

    private boolean isCurrent(AudioItem item) {
        return currentItem != null && TextUtils.equals(currentItem.url, item.url);
    }

    private String statusText(int resId) {
        return getCurrentTitle() + " (" + getString(resId) + ")";
    }

    private PendingIntent control(String action) {
        Intent intent = new Intent(action).setClass(this, getClass());
        return PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }
}
