package com.melnetra.radio1059sunnyfmorlando;

final class Audio119442$18 implements Runnable {
    final Audio119442 audio;
    final AudioItem item;

    Audio119442$18(Audio119442 audio119442, AudioItem audioItem) {
        this.audio = audio119442;
        this.item = audioItem;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Shows the info dialog with only the title and description. Artist, album, genre and
        // comment are always set to empty strings.
        this.audio.removeDialog(3);
        Audio119442.access$5100(this.audio);
        Audio119442.access$5300(this.audio);
        Audio119442 audio119442 = this.audio;
        audio119442.infoTitle = this.item.title;
        this.audio.infoArtist = "";
        this.audio.infoAlbum = "";
        this.audio.infoGenre = "";
        this.audio.infoComment = "";
        this.audio.infoDescription = this.item.description;
        Audio119442.access$4900(this.audio);
        this.audio.infoDialogShown = true;
        this.audio.showDialog(2);
    }
}
