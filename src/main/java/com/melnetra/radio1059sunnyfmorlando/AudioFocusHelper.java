package com.melnetra.radio1059sunnyfmorlando;

import android.content.Context;
import android.media.AudioManager;

/**
 * Asks the AudioManager for audio focus for a listener, which then hears of losing and regaining
 * it, and gives the focus back.
 */
final class AudioFocusHelper {
    private final AudioManager audioManager;
    private final AudioManager.OnAudioFocusChangeListener listener;

    AudioFocusHelper(Context context, AudioManager.OnAudioFocusChangeListener listener) {
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.listener = listener;
    }

    // Asks for lasting focus on the given stream (3 = STREAM_MUSIC); true when granted.
    boolean request(int streamType) {
        return audioManager.requestAudioFocus(listener, streamType, AudioManager.AUDIOFOCUS_GAIN)
                == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    void abandon() {
        audioManager.abandonAudioFocus(listener);
    }
}
