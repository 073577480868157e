package com.melnetra.radio1059sunnyfmorlando;

/**
 * Opens dialog 2 with only the item's title and description and no fetched details.
 */
final class ShowTrackInfoRunnable implements Runnable {
    final AudioItem item;
    final Audio119881 audio;

    ShowTrackInfoRunnable(Audio119881 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        // Dialog 3 is the progress dialog shown while fetching.
        audio.removeDialog(3);

        audio.endTrackLookup();
        audio.refreshScreen();
        // Unlike Audio119881_TrackInfoListener, refreshScreen runs here before the fields are set.
        audio.trackTitle = item.title;

        // Clear track info fields.
        audio.trackArtist = "";
        audio.trackAlbum = "";
        audio.trackGenre = "";
        audio.trackNotes = "";
        audio.trackDescription = item.description;
        audio.refreshTrackDisplay();
        audio.showingTrackInfo = true;

        audio.showDialog(2);
    }
}
