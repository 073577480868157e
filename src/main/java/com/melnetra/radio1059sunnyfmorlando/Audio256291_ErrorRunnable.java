/*
 * Runs when a track lookup yields no result: it closes dialog 3 and shows a long error toast,
 * leaving the track fields untouched.
 */
package com.melnetra.radio1059sunnyfmorlando;

import android.widget.Toast;

final class Audio256291_ErrorRunnable implements Runnable {

    Audio256291_ErrorRunnable(Audio256291 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void run()
    {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    private final Audio256291 audio;
}
