package com.melnetra.radio1059sunnyfmorlando;

final class AudioTrackInfoRunnable implements Runnable {
    final Audio119727 outer;
    final AudioItem item;

    AudioTrackInfoRunnable(Audio119727 audio, AudioItem audioItem) {
        this.outer = audio;
        this.item = audioItem;
    }

	@Override
	public final void run() {
		// Replace the progress dialog with a track info dialog holding only the item's own details
		outer.removeDialog(3);
		outer.endTrackLookup();
		outer.refreshScreen();
		// No track lookup happens on this path, so artist, album, genre and comment are always
		// empty.
		outer.infoTitle = item.title;
		outer.infoArtist = "";
		outer.infoAlbum = "";
		outer.infoGenre = "";
		outer.infoComment = "";
		outer.infoDescription = item.description;
		outer.refreshTrackDisplay();
		outer.showingTrackInfo = true;
		outer.showDialog(2);
	}
}
