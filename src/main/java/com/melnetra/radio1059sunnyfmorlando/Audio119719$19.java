package com.melnetra.radio1059sunnyfmorlando;

import android.widget.Toast;

/**
 * Failure path that closes dialog 3 and tells the user.
 */
final class Audio119719$19 implements Runnable {
    final Audio119719 activity;

    Audio119719$19(Audio119719 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        // Duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
    }
}
