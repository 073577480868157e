package com.melnetra.radio1059sunnyfmorlando;

import android.util.Log;

/**
 * The app's listener for the analytics SDK (com.flurry.android.a): notes each session start.
 */
public class FlurryCallbacks implements com.flurry.android.a.Listener {
    @Override
    public void onSessionStarted() {
        Log.d("Flurry", "Session started");
    }
}
