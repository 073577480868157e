package com.melnetra.radio1059sunnyfmorlando;

final class Audio119407$18 implements Runnable {
    final Audio119407 audio;
    final AudioItem item;

    Audio119407$18(Audio119407 audio119407, AudioItem audioItem) {
        this.audio = audio119407;
        this.item = audioItem;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Shows the info dialog with only the title and description. Artist, album, genre and
        // comment are always set to empty strings.
        this.audio.removeDialog(3);
        Audio119407.access$5100(this.audio);
        Audio119407.access$5300(this.audio);
        Audio119407 audio119407 = this.audio;
        audio119407.infoTitle = this.item.title;
        this.audio.infoArtist = "";
        this.audio.infoAlbum = "";
        this.audio.infoGenre = "";
        this.audio.infoComment = "";
        this.audio.infoDescription = this.item.description;
        Audio119407.access$4900(this.audio);
        this.audio.infoDialogShown = true;
        this.audio.showDialog(2);
    }
}
