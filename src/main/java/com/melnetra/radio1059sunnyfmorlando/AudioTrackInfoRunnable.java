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
		Audio119727.access$5100(outer);
		Audio119727.access$5300(outer);
		// No track lookup happens on this path, so artist, album, genre and comment are always
		// empty.
		outer.infoTitle = item.title;
		outer.infoArtist = "";
		outer.infoAlbum = "";
		outer.infoGenre = "";
		outer.infoComment = "";
		outer.infoDescription = item.description;
		Audio119727.access$4900(outer);
		outer.showingTrackInfo = true;
		outer.showDialog(2);
	}
}
