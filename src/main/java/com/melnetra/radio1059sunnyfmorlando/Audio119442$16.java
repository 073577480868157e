package com.melnetra.radio1059sunnyfmorlando;

final class Audio119442$16 implements DetailsSource.DetailsCallback {
    final Audio119442 audio;
    final AudioItem item;

    Audio119442$16(Audio119442 audio119442, AudioItem audioItem) {
        this.audio = audio119442;
        this.item = audioItem;
    }

    @Override
    public final void onResult(TrackResult trackInfo) {
        Audio119442.access$3100(this.audio, this.item, trackInfo);
    }

    @Override
    public final void onStatus(String str, int i) {
        // Only status codes -3 and -1 store their message in trackInfoMessage. Every other code is
        // dropped.
        switch (i) {
            case -3:
            case -1:
                this.audio.trackInfoMessage = str;
                return;
            default:
                return;
        }
    }
}
