/*
 * Takes a tag result for one item and fills Audio119729's six dialog fields. Title and URL always
 * come from the item, artist, album and genre come from the TrackInfo, and the comment is left
 * blank.
 */
package com.melnetra.radio1059sunnyfmorlando;

final class Audio119729_TrackInfoListener implements TrackInfoListener {

    final Audio119729 audio;
    final AudioItem item;

    Audio119729_TrackInfoListener(Audio119729 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        audio.removeDialog(3);
        audio.endTrackLookup();
        audio.dialogTitle = item.title;
        if(trackinfo != null) {
            audio.dialogArtist = trackinfo.artist;
            audio.dialogAlbum = trackinfo.album;
            audio.dialogGenre = trackinfo.genre;
        } else {
            // A null TrackInfo blanks artist, album and genre, so no earlier track's values
            // remain.
            audio.dialogArtist = "";
            audio.dialogAlbum = "";
            audio.dialogGenre = "";
        }
        audio.dialogComment = "";
        audio.dialogUrl = item.url;
        audio.refreshTrackDisplay();
        audio.trackInfoShown = true;
        audio.refreshScreen();
        audio.showDialog(2);
    }
}
