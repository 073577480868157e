package com.melnetra.radio1059sunnyfmorlando;

import android.widget.Toast;

/**
 * Unlike Audio119723_FallbackRunnable, this leaves the current track fields untouched.
 */
final class Audio119723_ErrorRunnable implements Runnable
{
	final Audio119723 audio;
   
	Audio119723_ErrorRunnable(final Audio119723 audio)
	{
		this.audio = audio;
	}

	@Override
	public final void run()
	{
   		// close the progress dialog and tell the user no track info is available
   		audio.removeDialog(3);
    	Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
};
