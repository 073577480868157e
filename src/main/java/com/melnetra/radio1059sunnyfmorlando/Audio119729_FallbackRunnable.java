/*
 * Fills Audio119729's info fields from the item alone, taking title and URL from it and leaving
 * the other four blank, then sets trackInfoShown and shows dialog 2.
 */
package com.melnetra.radio1059sunnyfmorlando;

final class Audio119729_FallbackRunnable implements Runnable {

    final Audio119729 audio;
    final AudioItem item;

    Audio119729_FallbackRunnable(Audio119729 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        audio.endTrackLookup();
        // The screen refresh runs before the fields and the flag are set.
        audio.refreshScreen();
        audio.dialogTitle = item.title;
        audio.dialogArtist = "";
        audio.dialogAlbum = "";
        audio.dialogGenre = "";
        audio.dialogComment = "";
        audio.dialogUrl = item.url;
        audio.refreshTrackDisplay();
        audio.trackInfoShown = true;
        audio.showDialog(2);
    }
}
