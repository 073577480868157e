package com.melnetra.radio1059sunnyfmorlando;

import android.widget.Toast;

/**
 * <p>Dismisses the progress dialog and reports that the track info could not be fetched.</p>
 * 
 */
final class TrackInfoErrorRunnable implements Runnable {
    /**
     * We need to use the audio120252 object inside listeners
     */
    private final Audio120252 audio120252;
    
    /**
     * <p>Constructor. Initializes a <code>TrackInfoErrorRunnable</code>.</p>
     * 
     * @param existingInstance An existing instance of <code>Audio120252</code>.
     */
    TrackInfoErrorRunnable(Audio120252 existingInstance) {
        this.audio120252 = existingInstance;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public final void run() {
        // Dialog 3 is dismissed before the failure toast, which uses the activity as its Context.
        audio120252.removeDialog(3);
        Toast.makeText(audio120252,
                R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

}
