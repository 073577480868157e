package com.melnetra.radio1059sunnyfmorlando;

/**
 * The tags DetailsSource read from an item's media; a tag the media lacks is null.
 */
public class TrackResult {
    public final String title, artist, album, genre, year, track, details, artwork;

    public TrackResult(String title, String artist, String album, String genre, String year,
            String track, String details, String artwork) {
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.genre = genre;
        this.year = year;
        this.track = track;
        this.details = details;
        this.artwork = artwork;
    }

    /** True when any tag holds text. */
    public boolean hasTags() {
        for (String tag : new String[] {title, artist, album, genre, year, track, details, artwork}) {
            if (tag != null && !tag.isEmpty()) {
                return true;
            }
        }
        return false;
    }
}
