/*
 * Handles a finished track-info lookup. It removes dialog 3, ends the lookup and fills the outer
 * activity's info fields from the item and the result, clearing artist, album and genre when the
 * result is null. It then refreshes the display and screen and shows dialog 2.
 */
package com.melnetra.radio1059sunnyfmorlando;

final class AudioTrackInfoListener implements TrackInfoListener {

	final Audio119727 outer;
	final AudioItem item;

	AudioTrackInfoListener(Audio119727 audio, AudioItem audioItem) {
		this.outer = audio;
		this.item = audioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		// Replace the progress dialog with the track info dialog
		outer.removeDialog(3);
		outer.endTrackLookup();
		outer.infoTitle = item.title;
		if (trackInfo != null) {
			outer.infoArtist = trackInfo.artist;
			outer.infoAlbum = trackInfo.album;
			outer.infoGenre = trackInfo.genre;
		} else {
			outer.infoArtist = "";
			outer.infoAlbum = "";
			outer.infoGenre = "";
		}
		outer.infoComment = "";
		outer.infoDescription = item.description;
		outer.refreshTrackDisplay();
		outer.showingTrackInfo = true;
		outer.refreshScreen();
		outer.showDialog(2);
	}
}
