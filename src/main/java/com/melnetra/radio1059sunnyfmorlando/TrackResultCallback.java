/*
 * Callback that passes each track result, with its AudioItem, to the owner's showTrackResult, and
 * keeps status messages only for codes -3 and -1.
 */
package com.melnetra.radio1059sunnyfmorlando;

final class TrackResultCallback implements DetailsSource.DetailsCallback {
    final Audio119721 owner;
    final AudioItem item;

    TrackResultCallback(Audio119721 audio, AudioItem audioItem) {
        owner = audio;
        item = audioItem;
    }

    @Override
    public final void onResult(TrackResult trackResult) {
        owner.showTrackResult(item, trackResult);
    }

    @Override
    public final void onStatus(String message, int code) {
        switch (code) {
        case -3: case -1:
            owner.trackStatusMessage = message;
            break;
        // Messages with any other code are dropped, and the owner's previous message stays.
        default:
            break;
        }
    }
}
