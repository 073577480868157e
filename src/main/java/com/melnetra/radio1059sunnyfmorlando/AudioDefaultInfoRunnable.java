/*
 * Closes dialog 3 and cancels the track-info request, then fills the track info with the item's
 * title and description, blanks the other fields, and shows dialog 2.
 */
package com.melnetra.radio1059sunnyfmorlando;

final class AudioDefaultInfoRunnable implements Runnable {
    final Audio119889 outer;
    final AudioItem item;
    AudioDefaultInfoRunnable(Audio119889 audio, AudioItem item) {
        this.outer = audio;
        this.item = item;
    }

    @Override
    public void run() {
        outer.removeDialog(3);
        outer.cancelTrackInfoRequest();
        outer.updateViews();
        outer.infoTitle = item.title;
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoYear = "";
        outer.infoComment = "";
        outer.infoDescription = item.description;
        outer.updateTrackInfo();
        outer.trackInfoVisible = true;
        outer.showDialog(2);
    }
}
