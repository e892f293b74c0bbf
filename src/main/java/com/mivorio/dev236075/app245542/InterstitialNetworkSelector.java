/*
 * initialize does nothing and selectNext always returns null, so callers must handle the case of
 * no network.
 */
package com.mivorio.dev236075.app245542;

/**
 * Picks the interstitial network AdManager uses next. No interstitial network is part of this
 * build, so there is none to pick: selectNext returns null and AdManager runs each task at once.
 */
final class InterstitialNetworkSelector {

    void initialize() {
    }

    InterstitialHelperBase selectNext() {
        return null;
    }
}
