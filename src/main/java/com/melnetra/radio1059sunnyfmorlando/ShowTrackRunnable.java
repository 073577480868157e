/*
 * Runnable that fills the owner's track fields from an AudioItem alone, leaving artist, album,
 * year and comment empty, then flags track info as showing and opens dialog 2.
 */
package com.melnetra.radio1059sunnyfmorlando;

final class ShowTrackRunnable implements Runnable {
    final Audio119721 owner;
    final AudioItem item;

    ShowTrackRunnable(Audio119721 audio, AudioItem audioItem) {
        owner = audio;
        item = audioItem;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        owner.endTrackLookup();
        owner.refreshScreen();
        owner.trackTitle = item.title;
        owner.trackArtist = "";
        owner.trackAlbum = "";
        owner.trackYear = "";
        owner.trackComment = "";
        owner.trackUrl = item.url;
        // The display is refreshed only after every field is set, so it shows the new title and
        // URL.
        owner.refreshTrackDisplay();
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
