/*
 * Passes the lookup result and its item to the static applyTrackResult, and stores the message of
 * -3 and -1 statuses in statusMessage.
 */
package com.melnetra.radio1059sunnyfmorlando;

final class Audio119719_DetailsCallback implements DetailsSource.DetailsCallback {
    final Audio119719 activity;
    final AudioItem audioItem;

    Audio119719_DetailsCallback(Audio119719 activity, AudioItem audioItem) {
        this.activity = activity;
        this.audioItem = audioItem;
    }

    @Override
    public final void onResult(TrackResult result) {
        Audio119719.applyTrackResult(this.activity, this.audioItem, result);
    }

    @Override
    public final void onStatus(String message, int code) {
        // A later matching status replaces the earlier message. Other codes leave statusMessage
        // unchanged.
        switch (code) {
            case -3:
            case -1:
                this.activity.statusMessage = message;
                return;
            default:
                return;
        }
    }
}
