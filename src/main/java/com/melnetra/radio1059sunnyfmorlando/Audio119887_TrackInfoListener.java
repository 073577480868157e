/*
 * Receives tags for one item and fills Audio119887's six dialog fields, then refreshes the views
 * and shows dialog 2. Title and URL come from the item, artist, album and details come from the
 * TrackInfo, and the comment is blank.
 */
package com.melnetra.radio1059sunnyfmorlando;

final class Audio119887_TrackInfoListener implements TrackInfoListener {
    final Audio119887       audio;
    final AudioItem         item;

    Audio119887_TrackInfoListener(Audio119887 audio119887, AudioItem item) {
        this.audio = audio119887;
        this.item = item;
    }


    @Override
    public final void onTrackInfo(TrackInfo ti) {
        audio.removeDialog(3);

        audio.endTrackLookup();
        audio.trackTitle = item.title;
        if (ti != null) {
            audio.trackArtist = ti.artist;
            audio.trackAlbum = ti.album;
            audio.trackDetails = ti.details;
        } else {
            // A null TrackInfo still opens the dialog, with only title and URL filled.
            audio.trackArtist = "";
            audio.trackAlbum = "";
            audio.trackDetails = "";
        }
        audio.trackNotes = "";
        audio.trackUrl = item.url;
        audio.refreshTrackDisplay();
        // Set before refreshScreen runs and before dialog 2 is shown.
        audio.trackInfoReady = true;
        audio.refreshScreen();

        audio.showDialog(2);
    }

}
