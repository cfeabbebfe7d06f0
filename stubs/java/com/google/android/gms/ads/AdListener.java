// Stand-in for Google Mobile Ads' AdListener (pre-v20 API), written from the project's callers (not
// the library's code).
package com.google.android.gms.ads;

/**
 * Callbacks of an InterstitialAd; each does nothing unless overridden.
 */
public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
