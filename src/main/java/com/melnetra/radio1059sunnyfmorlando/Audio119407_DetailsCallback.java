/*
 * Carries one track-details lookup back to its Audio119407 screen: a result goes to
 * showTrackResult with the item stored at construction, and a status can only change
 * trackInfoMessage.
 */
package com.melnetra.radio1059sunnyfmorlando;

final class Audio119407_DetailsCallback implements DetailsSource.DetailsCallback {
    final Audio119407 audio;
    final AudioItem item;

    Audio119407_DetailsCallback(Audio119407 audio119407, AudioItem audioItem) {
        this.audio = audio119407;
        this.item = audioItem;
    }

    @Override
    public final void onResult(TrackResult result) {
        // Passing the stored item ties the result to the item this lookup was started for.
        this.audio.showTrackResult(this.item, result);
    }

    @Override
    public final void onStatus(String message, int code) {
        // Only status codes -3 and -1 store their message in trackInfoMessage. Every other code is
        // dropped.
        switch (code) {
            case -3:
            case -1:
                this.audio.trackInfoMessage = message;
                return;
            default:
                return;
        }
    }
}
