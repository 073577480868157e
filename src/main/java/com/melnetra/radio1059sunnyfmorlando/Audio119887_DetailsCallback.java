/*
 * Routes one item's lookup result to Audio119887.showTrackResult, which hands it to the listener,
 * the fallback or the error runnable, and keeps the message of a -3 or -1 status in
 * detailsMessage.
 */
package com.melnetra.radio1059sunnyfmorlando;

final class Audio119887_DetailsCallback implements DetailsSource.DetailsCallback {
    final Audio119887       audio;
    final AudioItem         item;

    Audio119887_DetailsCallback(Audio119887 audio119887, AudioItem item) {
        this.audio = audio119887;
        this.item = item;
    }


    @Override
    public final void onResult(TrackResult result) {
        audio.showTrackResult(item, result);
    }

    @Override
    public final void onStatus(String message, int code) {
        switch (code) {
            case -3:
            case -1:
                audio.detailsMessage = message;
                break;
        }
    }

}
