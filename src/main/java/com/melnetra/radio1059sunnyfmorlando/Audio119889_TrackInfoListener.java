/*
 * Fills Audio119889's six dialog fields when tags arrive and then shows dialog 2. Title and
 * description come from the item, artist, album and year come from the TrackInfo, and the comment
 * is left blank.
 */
package com.melnetra.radio1059sunnyfmorlando;

final class Audio119889_TrackInfoListener implements TrackInfoListener {
    final Audio119889 outer;
    final AudioItem item;

    Audio119889_TrackInfoListener(Audio119889 audio, AudioItem item) {
        this.outer = audio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        outer.removeDialog(3);
        // cancelTrackInfoRequest and updateViews just call endTrackLookup and refreshScreen.
        outer.cancelTrackInfoRequest();
        outer.infoTitle = item.title;
        if (trackInfo != null) {
            outer.infoArtist = trackInfo.artist;
            outer.infoAlbum = trackInfo.album;
            outer.infoYear = trackInfo.year;
        } else {
            // Null info blanks the three tag fields.
            outer.infoArtist = "";
            outer.infoAlbum = "";
            outer.infoYear = "";
        }
        outer.infoComment = "";
        outer.infoDescription = item.description;
        outer.updateTrackInfo();
        outer.trackInfoVisible = true;
        outer.updateViews();
        outer.showDialog(2);
    }
}
