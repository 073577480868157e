package com.melnetra.radio1059sunnyfmorlando;

/**
 * Track info shown in a section's info dialog; a missing tag is an empty string.
 */
public class TrackInfo {
    public String title, artist, album, genre, year, track, details, artwork;

    TrackInfo(TrackResult r) {
        title = orEmpty(r.title);
        artist = orEmpty(r.artist);
        album = orEmpty(r.album);
        genre = orEmpty(r.genre);
        year = orEmpty(r.year);
        track = orEmpty(r.track);
        details = orEmpty(r.details);
        artwork = orEmpty(r.artwork);
    }

    private static String orEmpty(String s) {
        return s != null ? s : "";
    }
}
