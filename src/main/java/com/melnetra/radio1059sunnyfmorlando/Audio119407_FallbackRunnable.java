/*
 * Fills the info dialog from the item alone when showTrackResult's DetailsSource.deliver call
 * picks this fallback: title and description come from the item, and the other four fields are
 * blank.
 */
package com.melnetra.radio1059sunnyfmorlando;

final class Audio119407_FallbackRunnable implements Runnable {
    final Audio119407 audio;
    final AudioItem item;

    Audio119407_FallbackRunnable(Audio119407 audio119407, AudioItem audioItem) {
        this.audio = audio119407;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        this.audio.endTrackLookup();
        this.audio.refreshScreen();
        this.audio.infoTitle = this.item.title;
        this.audio.infoArtist = "";
        this.audio.infoAlbum = "";
        this.audio.infoGenre = "";
        this.audio.infoComment = "";
        this.audio.infoDescription = this.item.description;
        // Reads the six fields when called, so it must follow their assignments.
        this.audio.refreshTrackDisplay();
        this.audio.infoDialogShown = true;
        this.audio.showDialog(2);
    }
}
