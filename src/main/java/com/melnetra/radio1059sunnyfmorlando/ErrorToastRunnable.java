/*
 * Runnable that removes dialog 3 from its Audio119721 owner, then shows a long toast saying track
 * information could not be obtained.
 */
package com.melnetra.radio1059sunnyfmorlando;

import android.widget.Toast;

final class ErrorToastRunnable implements Runnable {
    final Audio119721 owner;

    ErrorToastRunnable(Audio119721 audio) {
        owner = audio;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        // Dialog 3 is removed before the toast appears.
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
