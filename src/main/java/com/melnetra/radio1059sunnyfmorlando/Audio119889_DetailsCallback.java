/*
 * Hands one item's lookup result to Audio119889.handleTrackResult, which passes it with a listener
 * and two runnables to DetailsSource.deliver; a -3 or -1 status stores its message in
 * detailsMessage.
 */
package com.melnetra.radio1059sunnyfmorlando;

final class Audio119889_DetailsCallback implements DetailsSource.DetailsCallback {
    final Audio119889 outer;
    final AudioItem item;

    Audio119889_DetailsCallback(Audio119889 audio, AudioItem item) {
        this.outer = audio;
        this.item = item;
    }

    @Override
    public final void onResult(TrackResult trackResult) {
        outer.handleTrackResult(item, trackResult);
    }

    @Override
    public final void onStatus(String message, int state) {
        switch (state) {
            case -3:
            case -1:
                // A later -3 or -1 replaces the earlier message.
                outer.detailsMessage = message;
                break;

            default:
                break;
        }
    }
}
