package com.melnetra.radio1059sunnyfmorlando;

import android.widget.Toast;

final class Audio119442_ErrorRunnable implements Runnable {
    final Audio119442 audio;

    Audio119442_ErrorRunnable(Audio119442 audio119442) {
        this.audio = audio119442;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        // Dialog 3 is closed first so the toast is not hidden behind it.
        Toast.makeText(this.audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
