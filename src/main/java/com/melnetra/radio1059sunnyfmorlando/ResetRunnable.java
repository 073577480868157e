package com.melnetra.radio1059sunnyfmorlando;

/**
 * Gives the same outcome as TrackInfoHandler with null info, except the screen is refreshed
 * before the fields are filled.
 */
final class ResetRunnable implements Runnable
{
	final Audio119886 owner;

	final AudioItem item;

	ResetRunnable(
		Audio119886 _owner, AudioItem _item)
	{
	    owner = _owner;

	    item = _item;
	}

	@Override
	public final void run()
	{
		// Dismiss the getting-info dialog.
		owner.removeDialog(3);

		owner.cancelTrackInfoRequest();
		owner.refreshScreen();

		owner.infoItemTitle = item.title;
		owner.infoArtist = "";
		owner.infoTrack = "";
		owner.infoAlbum = "";
		owner.infoComment = "";
		owner.infoItemDescription = item.description;

		owner.updateSongInfo();

		owner.songInfoReady = true;

		// Show the song info dialog.
		owner.showDialog(2);
	}
}
