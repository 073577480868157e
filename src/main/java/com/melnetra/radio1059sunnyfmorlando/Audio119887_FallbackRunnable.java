/*
 * Passed by showTrackResult as the no-tags handler. It ends the lookup and shows dialog 2 built
 * from the item alone, with title and URL taken from it and artist, album, details and comment
 * left blank.
 */
package com.melnetra.radio1059sunnyfmorlando;

final class Audio119887_FallbackRunnable implements Runnable {
    final Audio119887       audio;
    final AudioItem         item;

    Audio119887_FallbackRunnable(Audio119887 audio119887, AudioItem item) {
        this.audio = audio119887;
        this.item = item;
    }


    @Override
    public final void run() {
        audio.removeDialog(3);

        audio.endTrackLookup();

        // Here refreshScreen runs before the fields are set and before trackInfoReady, unlike the
        // TrackInfo path.
        audio.refreshScreen();

        audio.trackTitle = item.title;
        audio.trackArtist = "";
        audio.trackAlbum = "";
        audio.trackDetails = "";
        audio.trackNotes = "";
        audio.trackUrl = item.url;
        audio.refreshTrackDisplay();
        // Set after refreshTrackDisplay; onInfoDismissed clears it.
        audio.trackInfoReady = true;
        audio.showDialog(2);
    }

}
