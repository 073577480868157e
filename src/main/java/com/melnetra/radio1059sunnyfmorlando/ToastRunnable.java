/*
 * Runnable for the owning activity: it removes dialog 3 and shows a long toast saying track info
 * could not be fetched.
 */
package com.melnetra.radio1059sunnyfmorlando;

import android.widget.Toast;

final class ToastRunnable implements Runnable
{
	final Audio119886 owner;

	ToastRunnable(
		Audio119886 _owner)
	{
	    owner = _owner;
	}

	@Override
	public final void run()
	{
		// Dismiss the getting-info dialog.
		owner.removeDialog(3);

		Toast.makeText(
			owner, R.string.unable_to_get_track_info,
			Toast.LENGTH_LONG).show();
	}
}
