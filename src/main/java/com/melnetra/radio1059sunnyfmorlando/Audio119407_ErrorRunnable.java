package com.melnetra.radio1059sunnyfmorlando;

import android.widget.Toast;

final class Audio119407_ErrorRunnable implements Runnable {
    final Audio119407 audio;

    Audio119407_ErrorRunnable(Audio119407 audio119407) {
        this.audio = audio119407;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        // Dialog 3 is closed first so the toast is not hidden behind it.
        Toast.makeText(this.audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
