/*
 * Checks how ActivityLauncher routes a screen start through AdManager's interstitial logic on a
 * Robolectric SoundBoardActivity. Each test puts a ReadyNetwork into AdManager's private static
 * fields by reflection, then launches intents and reads Robolectric's record of started
 * activities. A missing start means the start waits behind an ad, and running ReadyNetwork.afterAd
 * plays the part of the ad closing. The cooldown is read from, and forced through, the activity's
 * interstitial SharedPreferences.
 */
package com.mivorio.dev236075.app245542;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest
{
    /** An interstitial network that is ready at will and keeps the task it is handed. */
    static final class ReadyNetwork extends InterstitialHelperBase
    {
        /**
         * Tests set this to false to make every readiness check fail.
         */
        boolean ready = true;
        /**
         * Last task passed to showInterstitial; running it stands for the ad closing.
         */
        Runnable afterAd;
        int shows;

        boolean initializeInterstitial(Activity activity) { return true; }
        boolean isReady() { return ready; }
        boolean showInterstitial(Activity activity, Runnable task) { afterAd = task; shows++; return true; }
        void onActivityDestroyed(Activity activity) { }
    }

    private Activity activity;
    private ReadyNetwork network;

    /**
     * AdManager keeps its state in private static fields, so get(null) reads them without an
     * instance; a wrong name throws NoSuchFieldException and fails the test.
     */
    private static Object adManager(String name) throws Exception
    {
        Field f = AdManager.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    private static void setAdManager(String name, Object value) throws Exception
    {
        Field f = AdManager.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    @Before
    public void setUp() throws Exception
    {
        activity = Robolectric.buildActivity(SoundBoardActivity.class).setup().get();
        network = new ReadyNetwork();
        // The static state outlives a test, so the helper, the initialized flag and the not-ready
        // count are reset before each one.
        setAdManager("mInterstitialHelper", network);
        setAdManager("mInterstitialInitialized", false);
        setAdManager("mNotReadyCount", 0);
    }

    @Test
    public void withoutNetworkTheScreenOpensAtOnce() throws Exception
    {
        setAdManager("mInterstitialHelper", null);
        Intent intent = new Intent(activity, PodcastPreferences.class);
        ActivityLauncher.launch(activity, intent);
        // filterEquals compares action, data, type, class and categories, ignoring extras.
        assertTrue(intent.filterEquals(shadowOf(activity).getNextStartedActivity()));
    }

    @Test
    public void anAdHoldsTheLaunchThenTheCooldownLetsLaunchesThrough()
    {
        Intent first = new Intent(activity, PodcastPreferences.class);
        long before = System.currentTimeMillis();
        ActivityLauncher.launch(activity, first);

        // The ad shows and the screen opens only once it closes.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNotNull(network.afterAd);
        SharedPreferences prefs = activity.getSharedPreferences(
                "com.mivorio.dev236075.app245542.interstitial", Context.MODE_PRIVATE);
        long expiry = prefs.getLong("interstitialAdExpiration", -1);
        // 1200000 ms is 20 minutes; the stored expiry must lie 20 minutes after some moment
        // between before and this check, since the exact stamp is not known.
        assertTrue(expiry >= before + 1200000L && expiry <= System.currentTimeMillis() + 1200000L);
        int events = prefs.getInt("interstitialAdEventCount", -1);
        assertTrue(events >= 2 && events <= 4);
        network.afterAd.run();
        assertTrue(first.filterEquals(shadowOf(activity).getNextStartedActivity()));

        // Within the 20 minutes no ad shows: the next screen opens at once.
        Intent second = new Intent(activity, PodcastPreferences.class).setAction("second");
        ActivityLauncher.launch(activity, second);
        assertTrue(second.filterEquals(shadowOf(activity).getNextStartedActivity()));
        // One show in total proves the second launch skipped the network.
        assertEquals(1, network.shows);

        // Once the cooldown has run out, the next launch shows an ad again.
        prefs.edit().putLong("interstitialAdExpiration", System.currentTimeMillis() - 1).commit();
        ActivityLauncher.launch(activity, second);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(2, network.shows);
    }

    @Test
    public void theFourthNotReadyInARowSwitchesNetwork() throws Exception
    {
        network.ready = false;
        final int[] runs = new int[1];
        Runnable task = new Runnable() { public void run() { runs[0]++; } };
        for (int i = 0; i < 3; i++)
        {
            AdManager.showInterstitialAd(activity, task);
        }
        // Three not-ready answers in a row leave the network in place.
        assertSame(network, adManager("mInterstitialHelper"));
        AdManager.showInterstitialAd(activity, task);
        // The selector has no other network to offer.
        assertNull(adManager("mInterstitialHelper"));
        // The task ran on all four calls although no ad showed, so a network that is not ready
        // never holds the action back.
        assertEquals(4, runs[0]);
    }
}
