/*
 * Passed by showTrackResult as the no-result handler: closes dialog 3 and shows a long toast,
 * changing no info field or flag.
 */
package com.melnetra.radio1059sunnyfmorlando;

import android.widget.Toast;

final class Audio119887_ErrorRunnable implements Runnable {

    final Audio119887   audio;

    Audio119887_ErrorRunnable(Audio119887 audio119887) {
        this.audio = audio119887;
    }


    @Override
    public final void run() {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

}
