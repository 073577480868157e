/*
 * Fills Audio256291's dialog fields when tags arrive. Title and URL come from the item, and
 * artist, album and genre come from the TrackInfo; composer is always blank and appears under the
 * Comment label.
 */
package com.melnetra.radio1059sunnyfmorlando;

final class Audio256291_TrackInfoListener implements TrackInfoListener {

    Audio256291_TrackInfoListener(Audio256291 audio, AudioItem item)
    {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        audio.removeDialog(3);
        audio.clearTrackInfo();
        audio.trackTitle = item.title;
        if (trackinfo != null)
        {
            audio.artist = trackinfo.artist;
            audio.album = trackinfo.album;
            audio.genre = trackinfo.genre;
        } else
        {
            // Null info blanks the three tag fields.
            audio.artist = "";
            audio.album = "";
            audio.genre = "";
        }
        audio.composer = "";
        audio.trackUrl = item.url;
        audio.refreshTrackDisplay();
        // Set before updateTrackView refreshes the screen, unlike the fallback path.
        audio.trackInfoLoaded = true;
        audio.updateTrackView();
        audio.showDialog(2);
    }

    private final Audio256291 audio;
    private final AudioItem item;
}
