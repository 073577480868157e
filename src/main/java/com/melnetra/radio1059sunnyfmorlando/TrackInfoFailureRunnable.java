/*
 * Reports a failed track info lookup by removing dialog 3 and showing the failure message in a
 * long toast.
 */
package com.melnetra.radio1059sunnyfmorlando;

import android.widget.Toast;

final class TrackInfoFailureRunnable implements Runnable {
    final Audio119881 audio;

    TrackInfoFailureRunnable(Audio119881 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
