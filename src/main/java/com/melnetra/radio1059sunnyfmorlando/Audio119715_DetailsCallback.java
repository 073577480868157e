/*
 * Forwards the lookup result, with its item, to showTrackResult. It also keeps the message of -3
 * and -1 statuses in detailsError.
 */
package com.melnetra.radio1059sunnyfmorlando;

final class Audio119715_DetailsCallback implements DetailsSource.DetailsCallback 
{
	final Audio119715 outer;
    final AudioItem item;
	
	Audio119715_DetailsCallback(Audio119715 audio, AudioItem item)
	{
		this.outer = audio;
        this.item = item;
	}
	
	  @Override
	  public final void onResult(TrackResult trackResult)
	  {
		  this.outer.showTrackResult(this.item, trackResult);
	  }
	  
	  @Override
	  public final void onStatus(String error, int code)
	  {
		  // Each matching status overwrites the previous message. Any other code changes nothing.
		  switch(code)
		  {
		    case -3:
		    case -1:
		        outer.detailsError = error;
		        break;
		    default:
		        break;
		  }
	  }

}
