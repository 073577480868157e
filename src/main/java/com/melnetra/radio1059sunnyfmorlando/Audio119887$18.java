package com.melnetra.radio1059sunnyfmorlando;

/**
 * Fallback that shows dialog 2 with only the item's title and URL. The other track fields are
 * emptied.
 */
final class Audio119887$18 implements Runnable {
    final Audio119887       audio;
    final AudioItem         item;

    Audio119887$18(Audio119887 audio119887, AudioItem item) {
        this.audio = audio119887;
        this.item = item;
    }


    @Override
    public final void run() {
        audio.removeDialog(3);

        Audio119887.access$5100(audio);

        // Here access$5300 runs before the fields are set and before trackInfoReady, unlike the
        // TrackInfo path.
        Audio119887.access$5300(audio);

        audio.trackTitle = item.title;
        audio.trackArtist = "";
        audio.trackAlbum = "";
        audio.trackDetails = "";
        audio.trackNotes = "";
        audio.trackUrl = item.url;
        Audio119887.access$4900(audio);
        audio.trackInfoReady = true;
        audio.showDialog(2);
    }

}
