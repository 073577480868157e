/*
 * Fills the track dialog from the item alone, with its title and description, and leaves artist,
 * album, genre and comment blank. Then it shows the dialog.
 */
package com.melnetra.radio1059sunnyfmorlando;

final class Audio119719_FallbackRunnable implements Runnable {
    final Audio119719 activity;
    final AudioItem audioItem;

    Audio119719_FallbackRunnable(Audio119719 activity, AudioItem audioItem) {
        this.activity = activity;
        this.audioItem = audioItem;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        this.activity.resetTrackInfo();
        // The screen is refreshed here before the fields are set, unlike in
        // Audio119719_TrackInfoListener.
        this.activity.refreshScreen();
        this.activity.trackTitle = this.audioItem.title;
        this.activity.trackArtist = "";
        this.activity.trackAlbum = "";
        this.activity.trackGenre = "";
        this.activity.trackComment = "";
        this.activity.trackDescription = this.audioItem.description;
        // Must follow the assignments, since it reads the fields when called.
        this.activity.refreshTrackDisplay();
        this.activity.trackInfoShown = true;
        this.activity.showDialog(2);
    }
}
