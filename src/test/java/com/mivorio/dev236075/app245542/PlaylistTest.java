/*
 * Covers Playlist from three sides. First, the list screen Podcast3918 builds a playlist from its
 * resource arrays once its services are bound. Second, every podcast's arrays from 3893 to 3940
 * are checked against the tracks PlaylistExpander builds. Third, next, previous and shuffle must
 * follow their navigation rules. One test runs a feed expansion from StandInPodcastServer on its
 * own thread and cancels it while it runs. Services are bound by registering their binders with
 * the shadow application before the screen starts, so the screen's bindService calls connect at
 * once.
 */
package com.mivorio.dev236075.app245542;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mivorio.dev236075.app245542.stub.StandInPodcastServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A list screen's playlist built from its podcast's track arrays, and the rules of building,
 * expanding and moving through a playlist.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest
{
    @Test
    public void listScreenBuildsItsPlaylistFromItsArrays()
    {
        Application app = RuntimeEnvironment.getApplication();
        // The cache and player binders are registered for the exact START intents the screen binds
        // with, and must be in place before the activity is built.
        bind(app, new Intent("com.mivorio.dev236075.app245542.AudioCache.action.START", null, app, AudioCacheService.class),
                Robolectric.buildService(AudioCacheService.class).create().get().onBind(null));
        bind(app, new Intent("com.mivorio.dev236075.app245542.audio.action.START", null, app, AudioService.class),
                Robolectric.buildService(AudioService.class).create().get().onBind(null));
        Podcast3918 screen = Robolectric.buildActivity(Podcast3918.class).setup().get();
        // Idling the main looper delivers the service connections and posted work, so the list has
        // its adapter.
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = (ListView)screen.findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        // Three rows, with the first a bundled asset and the second downloadable, as Podcast3918's
        // arrays give them.
        assertEquals(3, adapter.getCount());
        AudioItem first = (AudioItem)adapter.getItem(0);
        View row = adapter.getView(0, null, list);
        assertEquals("Episode 1", ((TextView)row.findViewById(R.id.title_text)).getText().toString());
        assertEquals("The first episode, bundled with the app.", first.getDescription());
        assertTrue(first.isAsset());
        assertTrue(((AudioItem)adapter.getItem(1)).isDownloadable());
        assertEquals("Podcast3918/podcast_playlist_245542_236075_3918", screen.playlist.getFolder());
        assertEquals("com.mivorio.dev236075.app245542.Podcast3918_Episode", screen.playlist.getName());
    }

    /**
     * Registers a binder for this intent, so a later bindService with an equal intent connects to
     * it.
     */
    static void bind(Application app, Intent intent, IBinder binder)
    {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), binder);
    }

    // Every podcast's arrays are parallel, its bundled files are in its asset folder, and it is
    // expandable exactly when it has a feed, which the screen's own build leaves out.
    @Test
    public void everyPodcastsArraysGiveItsTracks() throws IOException
    {
        Context context = RuntimeEnvironment.getApplication();
        Resources res = context.getResources();
        int feeds = 0, streams = 0;
        for (int n = 3893; n <= 3940; n++) {
            String p = "Podcast" + n;
            // Array ids are looked up by name, so a podcast missing one gets id 0, and its
            // getStringArray call then fails the test.
            int files = res.getIdentifier(p + "_track_files", "array", context.getPackageName());
            int titles = res.getIdentifier(p + "_track_titles", "array", context.getPackageName());
            int descriptions = res.getIdentifier(p + "_track_descriptions", "array", context.getPackageName());
            int types = res.getIdentifier(p + "_track_types", "array", context.getPackageName());
            String[] typeWords = res.getStringArray(types);
            // All four arrays must be as long as the type array, since track i takes entry i from
            // each.
            assertEquals(p, typeWords.length, res.getStringArray(files).length);
            assertEquals(p, typeWords.length, res.getStringArray(titles).length);
            assertEquals(p, typeWords.length, res.getStringArray(descriptions).length);

            String folder = p + "/podcast_playlist_245542_236075_" + n;
            // The build runs on the test thread without any server, and the size check below shows
            // it yields one track per non-feed entry.
            Playlist playlist = new PlaylistExpander(context).setAssetFolder(folder)
                    .setTrackResources(context, files, titles, descriptions, types).build();
            boolean expandable = Playlist.isExpandable(context, types, files);
            int feedTracks = 0;
            for (String word : typeWords) {
                // A type word that maps to SourceType.URI counts as unknown here, so every word in
                // the arrays must be one the code recognises.
                if (SourceType.fromTrackType(word) == SourceType.URI) {
                    throw new AssertionError(p + ": unknown track type " + word);
                }
                feedTracks += "feed".equals(word) ? 1 : 0;
            }
            assertEquals(p, feedTracks > 0, expandable);
            // For example, four type words with one of them feed must give 4 - 1 = 3 tracks.
            assertEquals(p, typeWords.length - feedTracks, playlist.size());
            for (int i = 0; i < playlist.size(); i++) {
                AudioItem item = playlist.getItem(i);
                if (item.isAsset()) {
                    // Opening the asset throws IOException when the bundled file is missing from
                    // the folder, which fails the test.
                    context.getAssets().open(playlist.getFolder() + "/" + item.getUri()).close();
                }
                streams += item.isLiveStream() ? 1 : 0;
            }
            feeds += expandable ? 1 : 0;
        }
        // At least three podcasts with a feed and three live streams must exist across the range,
        // so both kinds are covered.
        assertTrue(feeds >= 3);
        assertTrue(streams >= 3);
    }

    // Cancelling while a feed is being read makes the build give nothing, whenever it comes.
    @Test
    public void cancelWinsOverAnExpansionInProgress() throws Exception
    {
        // Port 0 lets the server take any free port, and url() builds paths on that port.
        StandInPodcastServer server = new StandInPodcastServer().start(0);
        try {
            // A single feed track on the server's /slow/ path, so the build is still reading when
            // it is cancelled.
            final PlaylistExpander expander = new PlaylistExpander("Podcast3893/podcast_playlist_245542_236075_3893", "x")
                    .addTracks(new String[] { server.url("/slow/Podcast3893/feed.xml") }, new String[] { "" },
                            new String[] { "" }, new String[] { "feed" });
            final AtomicReference<Playlist> result = new AtomicReference<Playlist>();
            Thread worker = new Thread() {
                public void run() {
                    result.set(expander.build());
                }
            };
            worker.start();
            // Spins until the build has left the pending state, so the cancel lands while it runs
            // rather than before it starts.
            while (expander.isPending()) {
                Thread.yield();
            }
            expander.cancel();
            // The join waits at most 10 seconds. A null result alone could also come from a join
            // that timed out, so isRunning being false below shows the build has really ended.
            worker.join(10000);
            assertNull(result.get());
            assertTrue(expander.isCancelled());
            assertFalse(expander.isRunning());
        } finally {
            server.stop();
        }
    }

    @Test
    public void nextAndPreviousWrapAroundAndShuffleMovesElsewhere()
    {
        Playlist playlist = new Playlist();
        for (int i = 0; i < 3; i++) {
            // Three asset items with empty texts; only their URIs tell them apart.
            playlist.items.add(new AudioItem("t" + i + ".mp3", "", "", "", "", "", "", "", "", "", 0, SourceType.ASSET));
        }
        playlist.setCurrentIndex(2);
        // From the last index, 2, advance wraps to 0; previous from 0 wraps back to 2, whose next
        // URL is t0.mp3.
        playlist.advance(AdvanceMode.MANUAL);
        assertEquals(0, playlist.getCurrentIndex());
        playlist.previous();
        assertEquals(2, playlist.getCurrentIndex());
        assertEquals("t0.mp3", playlist.getNextUrl());
        playlist.setShuffleMode(ShuffleMode.SHUFFLE);
        // Twenty shuffled steps never repeat the current index and always stay in the range 0 to
        // 2.
        for (int i = 0; i < 20; i++) {
            int before = playlist.getCurrentIndex();
            playlist.advance(AdvanceMode.MANUAL);
            assertNotEquals(before, playlist.getCurrentIndex());
            assertTrue(playlist.isValidIndex(playlist.getCurrentIndex()));
        }
    }
}
