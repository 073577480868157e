package com.melnetra.radio1059sunnyfmorlando;

import android.os.SystemClock;

/**
 * Spaces the interstitial ads: after an ad, the next one waits at least MIN_INTERVAL_MS.
 */
final class AdScheduler {
    static final long MIN_INTERVAL_MS = 3 * 60 * 1000L;
    // SystemClock.elapsedRealtime() from which the next ad may show; 0 lets the first opportunity show one
    static long nextAdAt = 0;

    static boolean isAdDue() {
        return SystemClock.elapsedRealtime() >= nextAdAt;
    }

    // Called after every ad opportunity, shown or not. One at which an ad is up starts the interval
    // again, so it counts from the last event of that ad (its close or failure).
    static void onInterstitialEvent() {
        if (InterstitialHelperBase.shown) {
            nextAdAt = SystemClock.elapsedRealtime() + MIN_INTERVAL_MS;
        }
    }
}
