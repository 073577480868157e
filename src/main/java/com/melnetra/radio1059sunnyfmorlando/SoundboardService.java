/*
 * A bound and started audio service for soundboard clips, built on AudioService. onStartCommand
 * maps each incoming action string to a playback method and never asks the system to restart the
 * service. play() rewinds a clip that is already playing, and onPrepared marks playback as
 * playing, updates the notification and sets up audio focus. updateState requests focus only while
 * it is not yet gained. Every other lifecycle hook, plus setTitle and prepareSource, does nothing
 * here.
 */
package com.melnetra.radio1059sunnyfmorlando;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

public class SoundboardService extends AudioService {

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new binder that wraps this service.
        return new ServiceBinder<>(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent carries no action, so the service does no work.
        if (intent == null) {
            return Service.START_NOT_STICKY;
        } else {
            String action = intent.getAction();
            // Actions are compared with equals on the constant, so a null or unknown action
            // matches no branch and the service does nothing; these strings must stay equal to the
            // values the getAction methods return.
            if ("com.melnetra.radio1059sunnyfmorlando.soundboard.action.PLAY".equals(action))
                play(intent);
            else if ("com.melnetra.radio1059sunnyfmorlando.soundboard.action.PAUSE".equals(action))
                pause(true);
            else if ("com.melnetra.radio1059sunnyfmorlando.soundboard.action.SKIP".equals(action))
                skip();
            else if ("com.melnetra.radio1059sunnyfmorlando.soundboard.action.STOP".equals(action))
                stop();
            else if ("com.melnetra.radio1059sunnyfmorlando.soundboard.action.REWIND".equals(action))
                rewind();
            else if ("com.melnetra.radio1059sunnyfmorlando.soundboard.action.URL".equals(action))
                playUrl(intent);
            else if ("com.melnetra.radio1059sunnyfmorlando.soundboard.action.PAUSE_IF_PLAYING".equals(action))
                pauseIfPlaying();
            else if ("com.melnetra.radio1059sunnyfmorlando.soundboard.action.PLAY_IF_PAUSED".equals(action))
                playIfPaused(intent);

            // START_NOT_STICKY tells the system not to recreate the service after killing it
            // unless a new start request arrives.
            return Service.START_NOT_STICKY;
        }
    }

    @Override
    final void play(Intent intent) {
        // Restart from the beginning when a sound is already playing
        if (state == PlaybackState.Playing && player != null && player.canPerform(MediaPlayerHolder.Action.SEEK_TO)) {
            player.seekTo(0);
        }
        super.play(intent);
    }

    /**
     * The soundboard takes no action on stop, pause, reset or completion.
     */
    @Override
    protected final void onPlaybackStopped() {
    }

    @Override
    protected final void onPlaybackPaused() {
    }

    @Override
    protected final void onPlaybackReset() {
    }

    @Override
    protected final void onPlaybackCompleted() {
    }

    @Override
    protected final void prepareSource(String url, long position) {
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // State is set before the notification text is built, and audio focus is requested last.
        // The text is the current title followed by the playing string in parentheses.
        setState(PlaybackState.Playing);

        String playingText = getCurrentTitle() + " (" + getString(R.string.audio_notification_playing) + ")";
        updateNotification(playingText);

        initAudioFocus();
    }

    @Override
    protected final void setTitle(String title) {
    }

    @Override
    final void updateState() {
        // A failed request leaves the mode unchanged, so the next call tries again; a null focus
        // object skips the request.
        if (mode != FocusMode.GAINED) {
            if (focus != null && focus.request(AudioManager.STREAM_MUSIC)) {
                mode = FocusMode.GAINED;
            }
        }
    }

    @Override
    final int getTypeCode() {
        return 1;
    }

    @Override
    final int getAltTypeCode() {
        return 2;
    }

    /**
     * The action strings returned here and below must match the strings onStartCommand compares
     * against.
     */
    @Override
    public final String getActionPlay() {
        return "com.melnetra.radio1059sunnyfmorlando.soundboard.action.PLAY";
    }

    @Override
    public final String getActionPause() {
        return "com.melnetra.radio1059sunnyfmorlando.soundboard.action.PAUSE";
    }

    @Override
    public final String getActionStop() {
        return "com.melnetra.radio1059sunnyfmorlando.soundboard.action.STOP";
    }

    @Override
    public final String getActionSkip() {
        return "com.melnetra.radio1059sunnyfmorlando.soundboard.action.SKIP";
    }

    @Override
    public final String getActionRewind() {
        return "com.melnetra.radio1059sunnyfmorlando.soundboard.action.REWIND";
    }
}
