/*
 * Shows dialog 2 with the item's title and description and the looked-up artist, album and genre.
 * It first closes dialog 3 and ends the lookup through resetTrackInfo.
 */
package com.melnetra.radio1059sunnyfmorlando;

final class Audio119719_TrackInfoListener implements TrackInfoListener {
    final Audio119719 activity;
    final AudioItem audioItem;

    Audio119719_TrackInfoListener(Audio119719 activity, AudioItem audioItem) {
        this.activity = activity;
        this.audioItem = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        this.activity.resetTrackInfo();
        this.activity.trackTitle = this.audioItem.title;
        // A null info blanks artist, album and genre. A non-null one has its values copied
        // unchanged.
        if (trackInfo != null) {
            this.activity.trackArtist = trackInfo.artist;
            this.activity.trackAlbum = trackInfo.album;
            this.activity.trackGenre = trackInfo.genre;
        } else {
            this.activity.trackArtist = "";
            this.activity.trackAlbum = "";
            this.activity.trackGenre = "";
        }
        this.activity.trackComment = "";
        this.activity.trackDescription = this.audioItem.description;
        // Reads the fields at call time, so every field is assigned first.
        this.activity.refreshTrackDisplay();
        // Set before showDialog so it is up while dialog 2 shows; onInfoDismissed clears it.
        this.activity.trackInfoShown = true;
        this.activity.refreshScreen();
        this.activity.showDialog(2);
    }
}
