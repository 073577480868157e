/*
 * Passed by handleTrackResult as the no-tags handler. It ends the lookup and refreshes the views,
 * then fills dialog 2 with the item's title and URL and blanks artist, album, genre and composer.
 */
package com.melnetra.radio1059sunnyfmorlando;

final class Audio256291_FallbackRunnable implements Runnable {

    Audio256291_FallbackRunnable(Audio256291 audio, AudioItem item)
    {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run()
    {
        audio.removeDialog(3);
        audio.clearTrackInfo();
        audio.updateTrackView();
        audio.trackTitle = item.title;
        audio.artist = "";
        audio.album = "";
        audio.genre = "";
        audio.composer = "";
        audio.trackUrl = item.url;
        audio.refreshTrackDisplay();
        // onInfoDismissed clears it.
        audio.trackInfoLoaded = true;
        audio.showDialog(2);
    }

    private final Audio256291 audio;
    private final AudioItem item;
}
