/*
 * Closes dialog 3 and shows a long toast saying track info could not be fetched.
 */
package com.melnetra.radio1059sunnyfmorlando;

import android.widget.Toast;

final class AudioInfoErrorRunnable implements Runnable {
    final Audio119889 outer;

    AudioInfoErrorRunnable(Audio119889 audio) {
        this.outer = audio;
    }

    @Override
    public void run() {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
