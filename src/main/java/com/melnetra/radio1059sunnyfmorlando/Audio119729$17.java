package com.melnetra.radio1059sunnyfmorlando;

/**
 * Fills the track dialog fields for one item once its track info arrives, then shows dialog 2.
 */
final class Audio119729$17 implements TrackInfoListener {

    final Audio119729 this$0;
    final AudioItem val$item;

    Audio119729$17(Audio119729 audio, AudioItem item) {
        this$0 = audio;
        val$item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        // Dialog 3 is removed before dialog 2 is shown.
        this$0.removeDialog(3);
        Audio119729.access$5100(this$0);
        this$0.dialogTitle = val$item.title;
        // Null track info still opens the dialog. The fields are blanked so values from an earlier
        // track are not shown.
        if(trackinfo != null) {
            this$0.dialogArtist = trackinfo.artist;
            this$0.dialogAlbum = trackinfo.album;
            this$0.dialogGenre = trackinfo.genre;
        } else {
            this$0.dialogArtist = "";
            this$0.dialogAlbum = "";
            this$0.dialogGenre = "";
        }
        this$0.dialogComment = "";
        this$0.dialogUrl = val$item.url;
        Audio119729.access$4900(this$0);
        // Set before showDialog so the flag is already true when dialog 2 is built.
        this$0.trackInfoShown = true;
        Audio119729.access$5300(this$0);
        this$0.showDialog(2);
    }
}
