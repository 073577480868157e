/*
 * Hands the lookup result and its item to the static handleTrackResult. It keeps the message of -3
 * and -1 statuses in detailsError.
 */
package com.melnetra.radio1059sunnyfmorlando;

final class Audio119723_DetailsCallback implements DetailsSource.DetailsCallback
{
	final Audio119723 audio;
	final AudioItem item;
	 
	Audio119723_DetailsCallback(Audio119723 audio, AudioItem item)
	{
		this.audio = audio;
		this.item  = item;
	}
	
	@Override
	public final void onResult(TrackResult result)
	{	
		Audio119723.handleTrackResult(audio, item, result);
	}

	@Override
	public final void onStatus(String msg, int status)
	{
		// only these error statuses keep the message
		switch (status)
        {
        // A later matching status replaces the earlier message.
        case -3:
        case -1:
        	audio.detailsError = msg;
            break;
        }
	}
};
