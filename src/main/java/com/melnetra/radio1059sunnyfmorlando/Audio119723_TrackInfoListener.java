/*
 * Shows dialog 2 with the item's title and description and the looked-up artist, album and genre,
 * after closing dialog 3 and ending the lookup.
 */
package com.melnetra.radio1059sunnyfmorlando;

final class Audio119723_TrackInfoListener implements TrackInfoListener
{
	final Audio119723 audio;
	final AudioItem item;
	 
	Audio119723_TrackInfoListener(Audio119723 audio, AudioItem item)
	{
		this.audio = audio;
		this.item  = item;
	}

	@Override
	public final void onTrackInfo(final TrackInfo info)
	{
		audio.removeDialog(3);
    	Audio119723.clearTrackState(audio);
    	audio.trackTitle = item.title;
    	// Without info those three fields are blanked. Comment is blank either way.
    	if(info != null)
    	{
    		audio.trackArtist = info.artist;
    		audio.trackAlbum = info.album;
    		audio.trackGenre = info.genre;
	 	}
		else
    	{
	 		audio.trackArtist = "";
	 		audio.trackAlbum = "";
	 		audio.trackGenre = "";
	 	}
    	audio.trackComment = "";
    	audio.trackDescription = item.description;
    		// Reads the fields when called, so it follows all their assignments.
    		Audio119723.updateTrackViews(audio);
    	audio.trackInfoSet = true;
    	audio.refreshScreen();
    	audio.showDialog(2);
	}
};
