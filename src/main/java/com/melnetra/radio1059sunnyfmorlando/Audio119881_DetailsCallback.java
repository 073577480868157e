/*
 * Passes one item's lookup result to Audio119881.showTrackResult, which hands it to
 * DetailsSource.deliver, and stores the message of a -3 or -1 status in errorMessage.
 */
package com.melnetra.radio1059sunnyfmorlando;

final class Audio119881_DetailsCallback implements DetailsSource.DetailsCallback {
    final AudioItem item;
    final Audio119881 audio;

    Audio119881_DetailsCallback(Audio119881 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onResult(TrackResult result) {
        audio.showTrackResult(item, result);
    }

    @Override
    public final void onStatus(String message, int code) {
        // Only these error codes keep their message.
        switch (code) {
            case -3:
            case -1:
                // Each such status overwrites the previous message.
                audio.errorMessage = message;
        }
    }
}
