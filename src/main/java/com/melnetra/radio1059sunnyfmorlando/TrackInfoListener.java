package com.melnetra.radio1059sunnyfmorlando;

/**
 * Stage 2 of a track-info lookup: receives the track info of an item whose media has tags.
 */
public interface TrackInfoListener {
    void onTrackInfo(TrackInfo info);
}
