package com.melnetra.radio1059sunnyfmorlando;

final class Audio119723_FallbackRunnable implements Runnable
{
	final Audio119723 audio;
	final AudioItem   item;
	
	Audio119723_FallbackRunnable(final Audio119723 audio, final AudioItem item)
	{
		this.audio = audio;
		this.item = item;
	}
	
	@Override
	public final void run()
	{
		audio.removeDialog(3);
    	Audio119723.clearTrackState(audio);
    	// Same fields as Audio119723_TrackInfoListener with a null info, but the screen is
    	// refreshed before they are set, not after.
    	audio.refreshScreen();
    	audio.trackTitle = item.title;
    	audio.trackArtist = "";
    	audio.trackAlbum = "";
    	audio.trackGenre = "";
    	audio.trackComment = "";
    	audio.trackDescription = item.description;
		Audio119723.updateTrackViews(audio);
    	audio.trackInfoSet = true;
    	audio.showDialog(2);
	}
};
