/*
 * Shows dialog 2 with the item's title and description plus the looked-up artist, album and genre,
 * after closing dialog 3 and ending the lookup.
 */
package com.melnetra.radio1059sunnyfmorlando;

final class Audio119407_TrackInfoListener implements TrackInfoListener {
    final Audio119407 audio;
    final AudioItem item;

    Audio119407_TrackInfoListener(Audio119407 audio119407, AudioItem audioItem) {
        this.audio = audio119407;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo metadata) {
        this.audio.removeDialog(3);
        this.audio.endTrackLookup();
        this.audio.infoTitle = this.item.title;
        // A null info blanks the three tag fields. A non-null one has its values copied as they
        // are.
        if (metadata != null) {
            this.audio.infoArtist = metadata.artist;
            this.audio.infoAlbum = metadata.album;
            this.audio.infoGenre = metadata.genre;
        } else {
            this.audio.infoArtist = "";
            this.audio.infoAlbum = "";
            this.audio.infoGenre = "";
        }
        this.audio.infoComment = "";
        this.audio.infoDescription = this.item.description;
        // Reads the fields when called, so it runs only after all six are set.
        this.audio.refreshTrackDisplay();
        // Set before showDialog so it is up while dialog 2 shows; onInfoDismissed clears it.
        this.audio.infoDialogShown = true;
        this.audio.refreshScreen();
        this.audio.showDialog(2);
    }
}
