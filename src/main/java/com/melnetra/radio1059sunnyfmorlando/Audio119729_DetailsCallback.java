/*
 * Relays one item's details lookup back to Audio119729: results go to showTrackResult with the
 * bound item, and a status of -3 or -1 stores its message.
 */
package com.melnetra.radio1059sunnyfmorlando;

final class Audio119729_DetailsCallback implements DetailsSource.DetailsCallback {

    final Audio119729 audio;
    final AudioItem item;

    Audio119729_DetailsCallback(Audio119729 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onResult(TrackResult result) {
        audio.showTrackResult(item, result);
    }

    @Override
    public final void onStatus(String message, int code) {
        // A later -3 or -1 overwrites the stored message, and other codes are dropped.
        switch (code) {
            case -3:
            case -1:
                audio.lastMessage = message;
                break;
            default:
                break;
        }
    }
}
