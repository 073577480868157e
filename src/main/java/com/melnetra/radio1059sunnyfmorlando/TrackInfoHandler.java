/*
 * Listener for one audio item's track-info result: it copies artist, track and album into the
 * owner's fields, or empty strings when the result is null, sets songInfoReady, refreshes the
 * screen and shows dialog 2.
 */
package com.melnetra.radio1059sunnyfmorlando;

final class TrackInfoHandler implements TrackInfoListener
{
	final Audio119886 owner;

	final AudioItem item;

	TrackInfoHandler(
		Audio119886 _owner, AudioItem _item)
	{
	    owner = _owner;

	    item = _item;
	}

	@Override
	public final void onTrackInfo(
		TrackInfo info)
	{
		// Dismiss the getting-info dialog.
		owner.removeDialog(3);

		owner.cancelTrackInfoRequest();

		owner.infoItemTitle = item.title;

		// A null result still reaches the dialog, just with blank artist, track and album.
		if (info != null)
		{
			owner.infoArtist = info.artist;
			owner.infoTrack = info.track;
			owner.infoAlbum = info.album;
		}
		else
		{
			owner.infoArtist = "";
			owner.infoTrack = "";
			owner.infoAlbum = "";
		}

		owner.infoComment = "";
		owner.infoItemDescription = item.description;

		owner.updateSongInfo();

		owner.songInfoReady = true;

		owner.refreshScreen();

		// Show the song info dialog.
		owner.showDialog(2);
	}
}
