package com.melnetra.radio1059sunnyfmorlando;

/**
 * Fills the track fields when track info arrives, then shows dialog 2.
 */
final class Audio119887$17 implements TrackInfoListener {
    final Audio119887       audio;
    final AudioItem         item;

    Audio119887$17(Audio119887 audio119887, AudioItem item) {
        this.audio = audio119887;
        this.item = item;
    }


    @Override
    public final void onTrackInfo(TrackInfo ti) {
        audio.removeDialog(3);

        Audio119887.access$5100(audio);
        // Title and URL always come from the item, not from the TrackInfo.
        audio.trackTitle = item.title;
        // A null TrackInfo leaves empty strings, never null, in artist, album and details.
        if (ti != null) {
            audio.trackArtist = ti.artist;
            audio.trackAlbum = ti.album;
            audio.trackDetails = ti.details;
        } else {
            audio.trackArtist = "";
            audio.trackAlbum = "";
            audio.trackDetails = "";
        }
        audio.trackNotes = "";
        audio.trackUrl = item.url;
        Audio119887.access$4900(audio);
        // Set before access$5300 runs and before dialog 2 is shown.
        audio.trackInfoReady = true;
        Audio119887.access$5300(audio);

        audio.showDialog(2);
    }

}
