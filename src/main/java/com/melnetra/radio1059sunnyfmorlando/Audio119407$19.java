package com.melnetra.radio1059sunnyfmorlando;

import android.widget.Toast;

final class Audio119407$19 implements Runnable {
    final Audio119407 audio;

    Audio119407$19(Audio119407 audio119407) {
        this.audio = audio119407;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.audio.removeDialog(3);
        // Duration 1 is Toast.LENGTH_LONG. Dialog 3 is closed first so the toast is not hidden
        // behind it.
        Toast.makeText(this.audio, R.string.unable_to_get_track_info, 1).show();
    }
}
