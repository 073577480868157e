/*
 * Audio119719.applyTrackResult hands this to DetailsSource.deliver for the no-result case; unlike
 * the fallback, it leaves the track fields and trackInfoShown unchanged.
 */
package com.melnetra.radio1059sunnyfmorlando;

import android.widget.Toast;

/**
 * Failure path that closes dialog 3 and tells the user.
 */
final class Audio119719_ErrorRunnable implements Runnable {
    final Audio119719 activity;

    Audio119719_ErrorRunnable(Audio119719 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
