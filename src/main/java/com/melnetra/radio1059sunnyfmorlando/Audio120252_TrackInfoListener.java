package com.melnetra.radio1059sunnyfmorlando;

/**
 * <p>Implements the callback method required to consume results of async requests to fetch details for a track (e.g., display name).</p>
 * 
 */
final class Audio120252_TrackInfoListener implements TrackInfoListener {

    /**
     * We need to use the audio120252 object inside listeners
     */
    final Audio120252 audio120252;
    
    /**
     * The item whose track info was requested.
     */
    final AudioItem audioItem;

    /**
     * <p>Constructor. Initializes a <code>Audio120252_TrackInfoListener</code>.</p>
     * 
     * @param existingInstance An existing instance of <code>Audio120252</code>.
     * @param ai The details relating to a file to load.
     */
    Audio120252_TrackInfoListener(Audio120252 existingInstance, AudioItem ai) {
        this.audio120252 = existingInstance;
        this.audioItem = ai;
    }
    
    /*
     * (non-Javadoc)
     * @see com.melnetra.radio1059sunnyfmorlando.TrackInfoListener#onTrackInfo(com.melnetra.radio1059sunnyfmorlando.TrackInfo)
     */
    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // The fields are filled between endTrackLookup and refreshTrackDisplay. trackInfoReady is
        // set before the display refresh and before dialog 2 is shown.
        audio120252.removeDialog(3);
        audio120252.endTrackLookup();
        audio120252.currentTitle = audioItem.title;
        if(null != trackInfo) {
            audio120252.currentArtist = trackInfo.artist;
            audio120252.currentAlbum = trackInfo.album;
            audio120252.currentArtwork = trackInfo.artwork;
        } else {
            // Missing track info leaves empty strings rather than nulls for the display code.
            audio120252.currentArtist = "";
            audio120252.currentAlbum = "";
            audio120252.currentArtwork = "";
        }
        // The comment is always cleared, because TrackInfo supplies none.
        audio120252.currentComment = "";
        audio120252.currentUrl = audioItem.url;
        audio120252.refreshTrackDisplay();
        audio120252.trackInfoReady = true;
        
        audio120252.refreshScreen();
        
        audio120252.showDialog(2);
    }

}
