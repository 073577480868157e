/*
 * Listener that, once a track lookup returns, removes dialog 3, ends the lookup, and copies the
 * item's title and URL plus any returned artist, album and year into the owner before opening
 * dialog 2.
 */
package com.melnetra.radio1059sunnyfmorlando;

final class TrackInfoCallback implements TrackInfoListener {
    final Audio119721 owner;
    final AudioItem item;

    TrackInfoCallback(Audio119721 audio, AudioItem audioItem) {
        owner = audio;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        owner.removeDialog(3);
        owner.endTrackLookup();
        owner.trackTitle = item.title;
        if (trackInfo != null) {
            owner.trackArtist = trackInfo.artist;
            owner.trackAlbum = trackInfo.album;
            owner.trackYear = trackInfo.year;
        } else {
            owner.trackArtist = "";
            owner.trackAlbum = "";
            owner.trackYear = "";
        }
        owner.trackComment = "";
        owner.trackUrl = item.url;
        owner.refreshTrackDisplay();
        owner.showingTrackInfo = true;
        owner.refreshScreen();
        owner.showDialog(2);
    }
}
