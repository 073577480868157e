package com.melnetra.radio1059sunnyfmorlando;

/**
 * Receives the track info of an item whose media has tags, once its track-info lookup ends.
 */
public interface TrackInfoListener {
    void onTrackInfo(TrackInfo info);
}
