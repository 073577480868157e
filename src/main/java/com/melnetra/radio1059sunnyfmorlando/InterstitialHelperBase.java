/*
 * Base class for interstitial-ad helpers that decides when a caller's action runs relative to the
 * ad, using the timing that getState returns. show stores the action and may run it at once, then
 * asks the subclass's shouldShow. The subclass later calls onAdClosed or onAdFailed, which run the
 * action if it is still pending. These paths also call AdScheduler.onInterstitialEvent. Static
 * fields and a single broadcast receiver, shared by all instances, record the item that was
 * playing when playback pauses, but only while awaitingItem is set.
 */
package com.melnetra.radio1059sunnyfmorlando;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public abstract class InterstitialHelperBase {
    static boolean shown;
    static Context appContext = null;
    static AudioItem savedItem = null;
    /**
     * Null means no receiver is registered, so registerReceiver registers only once until
     * unregisterReceiver clears it.
     */
    private static AudioServiceReceiver stateReceiver = null;
    /**
     * Cleared once an item is captured, so only the first Paused broadcast after it is set gets
     * recorded.
     */
    static boolean awaitingItem = false;
    /**
     * Cleared after running, so a later close or fail event does not run it again.
     */
    private Runnable pendingAction = null;
    boolean adsEnabled = true;

    public static class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || !"com.melnetra.radio1059sunnyfmorlando.broadcast.STATE_CHANGED".equals(intent.getAction())) {
                return;
            }
            String state = intent.getStringExtra("com.melnetra.radio1059sunnyfmorlando.extra.STATE");
            // Enum valueOf throws if the state extra is missing or names no constant.
            switch (AudioService.PlaybackState.valueOf(state)) {
                case Paused:
                    // Remember the item that was playing when playback paused
                    if (InterstitialHelperBase.awaitingItem) {
                        InterstitialHelperBase.savedItem = (AudioItem) intent.getParcelableExtra("com.melnetra.radio1059sunnyfmorlando.extra.CURRENT_ITEM");
                        InterstitialHelperBase.awaitingItem = false;
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }

    protected void onAdShown() {
    }

    protected final void onAdClosed() {
        // With BEFORE_SHOW the action already ran in show and pendingAction is null here.
        if (getState() == ActionTiming.ON_CLOSE || getState() == ActionTiming.ON_CLOSE_OR_FAIL) {
            runPendingAction();
        }
        AdScheduler.onInterstitialEvent();
    }

    protected final void onAdFailed() {
        // With ON_CLOSE, a failure leaves the action stored until a close event or the next show
        // call replaces it.
        if (getState() == ActionTiming.ON_CLOSE_OR_FAIL) {
            runPendingAction();
        }
        AdScheduler.onInterstitialEvent();
    }

    protected abstract int getState();

    protected abstract boolean isAdLoaded();

    protected abstract boolean isReadyToShow(Activity activity);

    protected abstract void load();

    protected abstract boolean shouldShow(Activity activity);

    static void registerReceiver(Context context) {
        if (stateReceiver == null) {
            IntentFilter filter = new IntentFilter("com.melnetra.radio1059sunnyfmorlando.broadcast.STATE_CHANGED");
            filter.addCategory("android.intent.category.DEFAULT");
            stateReceiver = new AudioServiceReceiver();
            context.registerReceiver(stateReceiver, filter);
        }
    }

    static void unregisterReceiver(Context context) {
        if (stateReceiver != null) {
            try {
                // This throws IllegalArgumentException if the receiver is not registered with this
                // context; it is caught so the reference is still cleared below.
                context.unregisterReceiver(stateReceiver);
            } catch (IllegalArgumentException e) {
                StringBuilder sb = new StringBuilder("IllegalArgumentException calling unRegisterReceiver: ");
                sb.append(e.getMessage());
                e.printStackTrace();
            }
            stateReceiver = null;
        }
    }

    private void runPendingAction() {
        if (this.pendingAction != null) {
            this.pendingAction.run();
            this.pendingAction = null;
        }
    }

    // Runs the given action before, after or instead of the ad, depending on getState()
    public final boolean show(Activity activity, Runnable after) {
        // Replaces any action still pending from an earlier show call.
        this.pendingAction = after;
        if (getState() == ActionTiming.BEFORE_SHOW) {
            runPendingAction();
            AdScheduler.onInterstitialEvent();
        }
        boolean result = shouldShow(activity);
        // If shouldShow returns true with ON_CLOSE timing, the action waits for onAdClosed or
        // onAdFailed. If it returns false, no ad is shown and the action runs below whatever the
        // timing.
        if (result && getState() != ActionTiming.AFTER_SHOW) {
            return result;
        }
        runPendingAction();
        AdScheduler.onInterstitialEvent();
        return result;
    }
}
