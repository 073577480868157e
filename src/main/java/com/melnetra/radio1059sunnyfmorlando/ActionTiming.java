package com.melnetra.radio1059sunnyfmorlando;

/**
 * When InterstitialHelperBase.show runs its action, as the helper's getState() returns it.
 */
final class ActionTiming {
    // Before the ad is shown
    static final int BEFORE_SHOW = 0;
    // Right after the ad is put up
    static final int AFTER_SHOW = 1;
    // When the ad is closed; never if it fails
    static final int ON_CLOSE = 2;
    // When the ad is closed or fails
    static final int ON_CLOSE_OR_FAIL = 3;
}
