/*
 * Fills Audio119881's six track fields when tags arrive and then shows dialog 2. Title and
 * description come from the item, artist, album and genre come from the TrackInfo, and the comment
 * stays blank.
 */
package com.melnetra.radio1059sunnyfmorlando;

final class Audio119881_TrackInfoListener implements TrackInfoListener {
    final Audio119881 audio;
    final AudioItem item;

    Audio119881_TrackInfoListener(Audio119881 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        // Dialog 3 is the progress dialog shown while fetching.
        audio.removeDialog(3);

        audio.endTrackLookup();
        audio.trackTitle = item.title;

        // Show the track info dialog.
        if (info != null) {
            audio.trackArtist = info.artist;
            audio.trackAlbum = info.album;
            audio.trackGenre = info.genre;
        } else {
            // Null info blanks the three tag fields, so values from an earlier track are not
            // shown.
            audio.trackArtist = "";
            audio.trackAlbum = "";
            audio.trackGenre = "";
        }
        audio.trackNotes = "";
        audio.trackDescription = item.description;
        audio.refreshTrackDisplay();
        // Set after refreshTrackDisplay; Audio119881.onInfoDismissed clears it again.
        audio.showingTrackInfo = true;
        audio.refreshScreen();
        audio.showDialog(2);
    }
}
