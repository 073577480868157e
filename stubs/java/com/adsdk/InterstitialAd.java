// Stand-in for an ad network SDK, which is not rebuilt here: an interstitial ad. It loads its
// placeholder at once, without any network, and shows it full screen in InterstitialAdActivity.
package com.adsdk;

import android.app.Activity;
import android.content.Intent;

public class InterstitialAd {
    // The ad InterstitialAdActivity was started for
    static InterstitialAd showing;
    final AdListener listener;
    private boolean loaded;

    public InterstitialAd(AdListener listener) {
        this.listener = listener;
    }

    public void load() {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    // A loaded ad shows once; it has to be loaded again for the next show
    public void show(Activity activity) {
        loaded = false;
        showing = this;
        activity.startActivity(new Intent(activity, InterstitialAdActivity.class));
    }
}
