/*
 * Adds an untyped interstitial handle and three abstract steps, refreshState, scheduleRetry and
 * loadNext, for each subclass to supply.
 */
package com.mivorio.dev236075.app245542;

/**
 * An interstitial network driven through the ad SDK's AdListener (InterstitialAdListener). The
 * network's own loading and showing come with its SDK.
 */
abstract class InterstitialAdController extends InterstitialHelperBase {
    Object interstitial;

    abstract void refreshState();

    abstract void scheduleRetry();

    abstract void loadNext();
}
