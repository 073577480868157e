/*
 * Runs when an Audio119715 track lookup gives no result, and leaves every details field unchanged.
 */
package com.melnetra.radio1059sunnyfmorlando;

import android.widget.Toast;

final class Audio119715_ErrorRunnable implements Runnable 
{
	final Audio119715 outer;
	
	Audio119715_ErrorRunnable(Audio119715 audio)
	{
		this.outer = audio;
	}

	  @Override
	  public final void run()
	  {
		  // Dialog 3 is closed before the toast appears.
		  outer.removeDialog(3);
	    
	    Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	  }

	  
}
