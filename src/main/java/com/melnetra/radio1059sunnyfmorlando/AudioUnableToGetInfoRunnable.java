/*
 * Runs when no track info could be obtained: it removes dialog 3 and shows a long toast saying the
 * info is unavailable.
 */
package com.melnetra.radio1059sunnyfmorlando;

import android.widget.Toast;

final class AudioUnableToGetInfoRunnable implements Runnable {

	final Audio119727 outer;

	AudioUnableToGetInfoRunnable(Audio119727 audio) {
		this.outer = audio;
	}

	@Override
	public final void run() {
		outer.removeDialog(3);
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

}
