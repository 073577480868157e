package com.melnetra.radio1059sunnyfmorlando;

import android.widget.Toast;

final class Audio256291$19 implements Runnable {

    Audio256291$19(Audio256291 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void run()
    {
        audio.removeDialog(3);
        // 1 is Toast.LENGTH_LONG.
        Toast.makeText(audio, R.string.unable_to_get_track_info, 1).show();
    }

    private final Audio256291 audio;
}
