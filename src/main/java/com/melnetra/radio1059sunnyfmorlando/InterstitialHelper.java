package com.melnetra.radio1059sunnyfmorlando;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;

import com.adsdk.AdListener;
import com.adsdk.InterstitialAd;

/**
 * The app's interstitial ads, over the ad network's SDK. While an ad is up, playback pauses.
 */
public class InterstitialHelper extends InterstitialHelperBase {
    private static InterstitialHelper instance;
    // When show() runs its action (ActionTiming)
    int timing = ActionTiming.ON_CLOSE_OR_FAIL;
    private final InterstitialAd ad = new InterstitialAd(new AdListener() {
        @Override
        public void onAdShown() {
            InterstitialHelper.this.onAdShown();
        }

        @Override
        public void onAdClosed() {
            InterstitialHelper.this.onAdClosed();
            adEnded();
        }

        @Override
        public void onAdFailed() {
            InterstitialHelper.this.onAdFailed();
            adEnded();
        }
    });

    static InterstitialHelper getInstance() {
        if (instance == null) {
            instance = new InterstitialHelper();
            instance.load();
        }
        return instance;
    }

    @Override
    protected int getState() {
        return timing;
    }

    @Override
    protected boolean isAdLoaded() {
        return ad.isLoaded();
    }

    // One ad at a time, over a live activity, when the scheduler allows one again
    @Override
    protected boolean isReadyToShow(Activity activity) {
        return adsEnabled && !shown && isAdLoaded() && !activity.isFinishing() && AdScheduler.isAdDue();
    }

    @Override
    protected void load() {
        ad.load();
    }

    @Override
    protected boolean shouldShow(Activity activity) {
        if (!isReadyToShow(activity)) {
            return false;
        }
        appContext = activity.getApplicationContext();
        shown = true;
        ad.show(activity);
        return true;
    }

    // Pauses playback for the ad; the receiver keeps the paused item in savedItem
    @Override
    protected void onAdShown() {
        savedItem = null;
        awaitingItem = true;
        appContext.startService(new Intent("com.melnetra.radio1059sunnyfmorlando.soundboard.action.PAUSE_IF_PLAYING",
                null, appContext, SoundboardService.class));
    }

    // Runs after the ad's close or failure was handled: resumes what the ad paused, loads the next ad
    private void adEnded() {
        shown = false;
        awaitingItem = false;
        if (savedItem != null) {
            Intent intent = new Intent("com.melnetra.radio1059sunnyfmorlando.soundboard.action.PLAY_IF_PAUSED",
                    null, appContext, SoundboardService.class);
            intent.putExtra(AudioService.EXTRA_ITEM, (Parcelable) savedItem);
            savedItem = null;
            appContext.startService(intent);
        }
        load();
    }
}
