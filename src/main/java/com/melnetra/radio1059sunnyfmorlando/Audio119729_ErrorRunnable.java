/*
 * Closes dialog 3 and shows a long toast saying track info could not be fetched; no info field or
 * flag changes.
 */
package com.melnetra.radio1059sunnyfmorlando;

import android.widget.Toast;

final class Audio119729_ErrorRunnable implements Runnable {

    final Audio119729 audio;

    Audio119729_ErrorRunnable(Audio119729 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
