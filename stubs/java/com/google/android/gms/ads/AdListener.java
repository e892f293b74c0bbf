/*
 * Stand-in for the ad SDK's com.google.android.gms.ads.AdListener (Google Mobile Ads, which is not
 * on Maven Central). Only the members this app calls: the load, failure and close events, which do
 * nothing unless a listener overrides them.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
