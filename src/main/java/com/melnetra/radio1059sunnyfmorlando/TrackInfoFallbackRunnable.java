package com.melnetra.radio1059sunnyfmorlando;

/**
 * <p>Shows the track info dialog for an item without fetched track details.</p>
 * 
 */
final class TrackInfoFallbackRunnable implements Runnable {
    /**
     * We need to use the audio120252 object inside listeners
     */
    final Audio120252 audio120252;

    /**
     * An item expected to appear on The Playlist.
     */
    final AudioItem audioItem;

    /**
     * <p>Constructor. Initializes a <code>TrackInfoFallbackRunnable</code>.</p>
     * 
     * @param existingInstance An existing instance of <code>Audio120252</code>.
     * @param ai The details relating to a file to load.
     */
    TrackInfoFallbackRunnable(Audio120252 existingInstance, AudioItem ai) {
        this.audio120252 = existingInstance;
        this.audioItem = ai;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public final void run() {
        audio120252.removeDialog(3);
        audio120252.endTrackLookup();
        audio120252.refreshScreen();
        // Only the title and URL come from the item. Every other field is cleared to an empty
        // string.
        audio120252.currentTitle = audioItem.title;
        audio120252.currentArtist = "";
        audio120252.currentAlbum = "";
        audio120252.currentArtwork = "";
        audio120252.currentComment = "";
        audio120252.currentUrl = audioItem.url;
        audio120252.refreshTrackDisplay();
        // The flag is set before dialog 2 is shown.
        audio120252.trackInfoReady = true;
        
        audio120252.showDialog(2);
    }

}
