/*
 * Forwards interstitial ad events to an InterstitialAdController. A loaded ad refreshes state, and
 * a failed load also drops the interstitial and schedules a retry. Closing the ad drops it,
 * replays a held-back play request by sending a PLAY_IF_PAUSED intent with the pending AudioItem
 * to AudioService, clears the pending context and starts loading the next ad.
 */
package com.mivorio.dev236075.app245542;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.AdListener;

final class InterstitialAdListener extends AdListener {

    /**
     * The controller whose interstitial field and load and retry methods these callbacks drive.
     */
    final InterstitialAdController helper;

    InterstitialAdListener(InterstitialAdController helper) {
        this.helper = helper;
    }

    @Override
    public void onAdLoaded() {
        helper.refreshState();
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        helper.refreshState();
        helper.interstitial = null;
        helper.scheduleRetry();
    }

    @Override
    public void onAdClosed() {
        helper.interstitial = null;
        // If a play request was held back while the ad was shown, resume it now
        Context ctx = InterstitialHelperBase.pendingContext;
        if (ctx != null && InterstitialHelperBase.pendingPlay) {
            InterstitialHelperBase.prepareContext(ctx);
            // With a pending play but no pending item, resumeAfterAd is cleared instead of sending
            // an intent.
            if (InterstitialHelperBase.pendingItem != null) {
                AudioItem pending = InterstitialHelperBase.pendingItem;
                Intent svc = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY_IF_PAUSED", null,
                        ctx, AudioService.class);
                svc.putExtra("com.mivorio.dev236075.app245542.extra.AUDIO_ITEM", pending);
                ctx.startService(svc);
                // The item is cleared after the intent is sent, so a later close does not send it
                // again.
                InterstitialHelperBase.pendingItem = null;
            } else {
                InterstitialHelperBase.resumeAfterAd = false;
            }
        }
        // Cleared on every close, whether or not a play was pending.
        InterstitialHelperBase.pendingContext = null;
        helper.loadNext();
    }
}
