/*
 * Tracks the player's life cycle as calls go through: setDataSource then prepareAsync move it from
 * IDLE to PREPARING, MediaPlayer's prepared callback marks it PREPARED before the owner's listener
 * runs, and reset returns it to IDLE so a reused player can take a new source. After release it is
 * END and no action is allowed.
 */
package com.melnetra.radio1059sunnyfmorlando;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.PowerManager;

import java.io.IOException;

/**
 * A MediaPlayer together with the state it is in, which MediaPlayer itself can't be asked for.
 * start, pause and seekTo are only passed on when canPerform allows them in that state.
 */
final class MediaPlayerHolder implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {

    enum Action { START, PAUSE, SEEK_TO }

    private enum Status { IDLE, INITIALIZED, PREPARING, PREPARED, STARTED, PAUSED, COMPLETED, ERROR, END }

    final MediaPlayer mediaPlayer = new MediaPlayer();
    private final MediaPlayer.OnPreparedListener preparedListener;
    private final MediaPlayer.OnCompletionListener completionListener;
    /**
     * Changed only after the MediaPlayer call returns, so a call that throws leaves the old status
     * in place.
     */
    private Status status = Status.IDLE;

    // usage and contentType are AudioAttributes codes (USAGE_*, CONTENT_TYPE_*).
    MediaPlayerHolder(Context context, int usage, int contentType, MediaPlayer.OnPreparedListener preparedListener,
            MediaPlayer.OnCompletionListener completionListener) {
        this.preparedListener = preparedListener;
        this.completionListener = completionListener;
        mediaPlayer.setWakeMode(context.getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        mediaPlayer.setAudioAttributes(new AudioAttributes.Builder().setUsage(usage).setContentType(contentType).build());
        // The holder registers itself rather than the owner's listeners, so it sees each callback
        // and updates status before passing it on.
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
    }

    /**
     * Example: right after prepareAsync the status is PREPARING, so a start() before onPrepared is
     * quietly dropped rather than reaching MediaPlayer.
     */
    boolean canPerform(Action action) {
        if (action == Action.PAUSE) {
            // PAUSED is accepted too, so a second pause is harmless.
            return status == Status.STARTED || status == Status.PAUSED;
        }
        // START and SEEK_TO
        return status == Status.PREPARED || status == Status.STARTED || status == Status.PAUSED
                || status == Status.COMPLETED;
    }

    void setDataSource(String source) throws IOException {
        mediaPlayer.setDataSource(source);
        status = Status.INITIALIZED;
    }

    void prepareAsync() {
        mediaPlayer.prepareAsync();
        status = Status.PREPARING;
    }

    void start() {
        if (canPerform(Action.START)) {
            mediaPlayer.start();
            status = Status.STARTED;
        }
    }

    void pause() {
        if (canPerform(Action.PAUSE)) {
            mediaPlayer.pause();
            status = Status.PAUSED;
        }
    }

    void seekTo(int millis) {
        if (canPerform(Action.SEEK_TO)) {
            // Seeking keeps the current status.
            mediaPlayer.seekTo(millis);
        }
    }

    void reset() {
        mediaPlayer.reset();
        status = Status.IDLE;
    }

    void release() {
        mediaPlayer.release();
        status = Status.END;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Set before forwarding so the owner's onPrepared can call start() and have it pass
        // canPerform.
        status = Status.PREPARED;
        preparedListener.onPrepared(mp);
    }

    // Unhandled, so MediaPlayer goes on to onCompletion, which ends the playback.
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        status = Status.ERROR;
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Keeps ERROR through the completion that follows an error, so start and seekTo stay
        // refused until reset.
        if (status != Status.ERROR) {
            status = Status.COMPLETED;
        }
        completionListener.onCompletion(mp);
    }
}
