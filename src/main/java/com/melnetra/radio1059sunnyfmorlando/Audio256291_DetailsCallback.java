/*
 * Routes a details lookup for one AudioItem back to Audio256291, carrying the item captured at
 * construction so handleTrackResult matches the result to the item that asked for it.
 */
package com.melnetra.radio1059sunnyfmorlando;

final class Audio256291_DetailsCallback implements DetailsSource.DetailsCallback {

    Audio256291_DetailsCallback(Audio256291 audio, AudioItem item)
    {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onResult(TrackResult trackresult)
    {
        audio.handleTrackResult(item, trackresult);
    }

    @Override
    public final void onStatus(String message, int code)
    {
        // Only codes -1 and -3 record the message in errorMessage. Every other code is ignored.
        switch (code) {
        case -1: 
        case -3: 
            audio.errorMessage = message;
            break;
        }
        return;
    }

    /**
     * Both fields are fixed at construction, and onResult and onStatus only read them.
     */
    private final Audio256291 audio;
    private final AudioItem item;
}
