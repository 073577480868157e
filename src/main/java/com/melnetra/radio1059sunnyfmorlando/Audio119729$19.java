package com.melnetra.radio1059sunnyfmorlando;

import android.widget.Toast;

/**
 * Removes dialog 3 and tells the user the track info could not be fetched.
 */
final class Audio119729$19 implements Runnable {

    final Audio119729 this$0;

    Audio119729$19(Audio119729 audio) {
        this$0 = audio;
    }

    @Override
    public final void run() {
        this$0.removeDialog(3);
        // A duration of 1 is Toast.LENGTH_LONG.
        Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
