// Stand-in for AdMob (an ad service): the listener of an interstitial ad.
package com.google.android.gms.ads;

/**
 * Only onAdClosed exists here; AdMob's AdListener also has onAdLoaded and onAdFailedToLoad.
 */
public abstract class AdListener {
    public void onAdClosed() {
    }
}
