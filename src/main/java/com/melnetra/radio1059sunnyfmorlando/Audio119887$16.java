package com.melnetra.radio1059sunnyfmorlando;

/**
 * Details callback tied to one AudioItem.
 */
final class Audio119887$16 implements DetailsSource.DetailsCallback {
    final Audio119887       audio;
    final AudioItem         item;

    Audio119887$16(Audio119887 audio119887, AudioItem item) {
        this.audio = audio119887;
        this.item = item;
    }


    @Override
    public final void onResult(TrackResult to) {
        Audio119887.access$3100(audio, item, to);
    }

    @Override
    public final void onStatus(String from, int resultCode) {
        // Only codes -3 and -1 keep the message in detailsMessage. Other codes are ignored.
        switch (resultCode) {
            case -3:
            case -1:
                audio.detailsMessage = from;
                break;
        }
    }

}
