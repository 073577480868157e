// Stand-in for an ad network SDK, which is not rebuilt here: the listener it tells what became of
// an interstitial ad.
package com.adsdk;

public interface AdListener {
    void onAdShown();

    // The user closed the ad
    void onAdClosed();

    // The ad went away before the user closed it
    void onAdFailed();
}
