package com.melnetra.radio1059sunnyfmorlando;

import android.widget.Toast;

final class Audio119715$19 implements Runnable 
{
	final Audio119715 outer;
	
	Audio119715$19(Audio119715 paramPlayList)
	{
		this.outer = paramPlayList;
	}

	  @Override
	  public final void run()
	  {
		  outer.removeDialog(3);
	    
	    // A duration of 1 is Toast.LENGTH_LONG.
	    Toast.makeText(outer, R.string.unable_to_get_track_info, 1).show();
	  }

	  
}
