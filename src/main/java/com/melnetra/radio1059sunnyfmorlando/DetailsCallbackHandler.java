package com.melnetra.radio1059sunnyfmorlando;

/**
 * <p>Implements the callback method(s) required to consume results of async requests to fetch details for a track (e.g., display name).</p>
 * 
 */
final class DetailsCallbackHandler implements DetailsSource.DetailsCallback {

    /**
     * We need to use this object inside callbacks
     */
    final Audio120252 audio120252;

    /**
     * An item expected to appear in The Playlist.
     */
    final AudioItem audioItem;
    
    /**
     * <p>Constructor. Initializes a <code>DetailsCallbackHandler</code>.</p>
     * 
     * @param existingInstance An existing instance of <code>Audio120252</code>.
     * @param ai The details relating to a file to load.
     */
    DetailsCallbackHandler(Audio120252 existingInstance, AudioItem ai) {
        this.audio120252 = existingInstance;
        this.audioItem = ai;
    }
    
    /*
     * (non-Javadoc)
     * @see com.melnetra.radio1059sunnyfmorlando.DetailsSource.DetailsCallback#onResult(com.melnetra.radio1059sunnyfmorlando.TrackResult)
     */
    @Override
    public final void onResult(TrackResult trackDetailsResult) {
        // Passes along the item this handler was created for, so each result is matched to its own
        // request.
        audio120252.doDetailsResult(audioItem, trackDetailsResult);
    }
    
    /*
     * (non-Javadoc)
     * @see com.melnetra.radio1059sunnyfmorlando.DetailsSource.DetailsCallback#onStatus(java.lang.String, int)
     */
    @Override
    public final void onStatus(String trackDetailsUrl, int status) {
        switch(status) {
        // -3 falls through to -1, so both store the URL. Every other status is ignored.
        case -3:
            
        case -1:
            audio120252.trackDetailsUrl = trackDetailsUrl;
            break;
        default:
            return;
        }
    }

}
