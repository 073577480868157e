package com.melnetra.radio1059sunnyfmorlando;

final class Audio119723$18 implements Runnable
{
	final Audio119723 audio;
	final AudioItem   item;
	
	Audio119723$18(final Audio119723 audio, final AudioItem item)
	{
		this.audio = audio;
		this.item = item;
	}
	
	@Override
	public final void run()
	{
		audio.removeDialog(3);
    	Audio119723.clearTrackState(audio);
    	// Same fields as Audio119723$17 with a null info, but playback is reset before they are
    	// set, not after.
    	Audio119723.resetPlayback(audio);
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
