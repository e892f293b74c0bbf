/*
 * Each public check runs through a chain of protected hooks whose last link returns false or zero,
 * so a subclass overrides whichever link its network uses. show and showBanner test isAdEnabled
 * first, so a disabled network never reaches its show hooks. The view-level attach chain and the
 * width and height chains are not called from this class.
 */
package com.mivorio.dev236075.app245542;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the banner networks. AdManager calls show and showBanner; a network overrides the hooks
 * under the names it uses, and each hook falls through to its other names, so overriding any one
 * of them takes effect. Without an override nothing is enabled or shown.
 */
public abstract class AdBannerBase {

    final boolean show(Activity activity) {
        // Short-circuits: when isAdEnabled is false, isAdShown and the hooks behind it never run.
        return isAdEnabled() && isAdShown(activity);
    }

    final boolean showBanner(Activity activity, ViewGroup container, ScrollDirection direction) {
        return isAdEnabled() && showAd(activity, container, direction);
    }

    protected boolean isAdEnabled() {
        return isEnabled();
    }

    protected boolean isEnabled() {
        return isAvailable();
    }

    protected boolean isAvailable() {
        return false;
    }

    protected boolean isAdShown(Activity activity) {
        return isEnabledFor(activity);
    }

    protected boolean isEnabledFor(Activity activity) {
        return canShow(activity);
    }

    protected boolean canShow(Activity activity) {
        return initialize(activity);
    }

    /**
     * The end of the activity chain; returning false here makes show false.
     */
    protected boolean initialize(Activity activity) {
        return false;
    }

    protected boolean isAdAttached(Activity activity, View ad) {
        return isEnabledOn(activity, ad);
    }

    protected boolean isEnabledOn(Activity activity, View ad) {
        return isReady(activity, ad);
    }

    protected boolean isReady(Activity activity, View ad) {
        return canShowOn(activity, ad);
    }

    protected boolean canShowOn(Activity activity, View ad) {
        return attach(activity, ad);
    }

    /**
     * An overload of the three-argument attach below; this one ends the view chain and returns
     * false unless overridden.
     */
    protected boolean attach(Activity activity, View ad) {
        return false;
    }

    protected boolean showAd(Activity activity, ViewGroup container, ScrollDirection direction) {
        return showIn(activity, container, direction);
    }

    protected boolean showIn(Activity activity, ViewGroup container, ScrollDirection direction) {
        return attach(activity, container, direction);
    }

    /**
     * The third link of the container chain, not its end; overriding the two-argument attach has
     * no effect on it.
     */
    protected boolean attach(Activity activity, ViewGroup container, ScrollDirection direction) {
        return canShowIn(activity, container, direction);
    }

    protected boolean canShowIn(Activity activity, ViewGroup container, ScrollDirection direction) {
        return addBanner(activity, container, direction);
    }

    /**
     * The end of the container chain, so showBanner is false unless some link is overridden.
     */
    protected boolean addBanner(Activity activity, ViewGroup container, ScrollDirection direction) {
        return false;
    }

    protected int getAdWidth() {
        return getWidth();
    }

    protected int getWidth() {
        return getBannerWidth();
    }

    protected int getBannerWidth() {
        return getMinWidth();
    }

    /**
     * The width chain ends here with 0 when no link is overridden.
     */
    protected int getMinWidth() {
        return 0;
    }

    protected int getAdHeight() {
        return getHeight();
    }

    protected int getHeight() {
        return getBannerHeight();
    }

    protected int getBannerHeight() {
        return getMinHeight();
    }

    /**
     * The height chain ends here with 0 when no link is overridden.
     */
    protected int getMinHeight() {
        return 0;
    }
}
