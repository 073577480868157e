package com.melnetra.radio1059sunnyfmorlando;

/**
 * Fallback that opens dialog 2 with only the item's title and url. Every other field is blank.
 */
final class Audio119729$18 implements Runnable {

    final Audio119729 this$0;
    final AudioItem val$item;

    Audio119729$18(Audio119729 audio, AudioItem item) {
        this$0 = audio;
        val$item = item;
    }

    @Override
    public final void run() {
        // Dialog 3 is removed before dialog 2 is shown.
        this$0.removeDialog(3);
        Audio119729.access$5100(this$0);
        Audio119729.access$5300(this$0);
        this$0.dialogTitle = val$item.title;
        this$0.dialogArtist = "";
        this$0.dialogAlbum = "";
        this$0.dialogGenre = "";
        this$0.dialogComment = "";
        this$0.dialogUrl = val$item.url;
        Audio119729.access$4900(this$0);
        this$0.trackInfoShown = true;
        this$0.showDialog(2);
    }
}
