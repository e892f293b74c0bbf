/*
 * Drives Podcast3893_PlaylistManager and the other channel managers by calling onHandleIntent on a
 * service built by Robolectric, then reading the broadcasts the application recorded. EXPAND
 * fetches the feed from StandInPodcastServer, which startServer opens and stopServer closes around
 * every test, and writes the playlist file. LOAD reads that file back, and its answer depends on
 * the file's saved time, its content and the max age passed in. Every test shares one file name,
 * so each one writes or deletes the file before it loads. The last two tests reach the 48 managers
 * from 3893 to 3940 by class name and reflection.
 */
package com.mivorio.dev236075.app245542;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.mivorio.dev236075.app245542.stub.StandInPodcastServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;

/**
 * A feed podcast's PlaylistManager: EXPAND downloads its feed from the stand-in server and saves
 * the playlist, LOAD reads it back while it is fresh.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest
{
    /**
     * Prefix of every extra key; the key names used below are appended to it.
     */
    static final String P = "com.mivorio.dev236075.app245542.PlaylistManager.extra.";
    static final String FILE = "Podcast3893_playlist.json";
    static final String FOLDER = "Podcast3893/podcast_playlist_245542_236075_3893";
    static final String EPISODE = "com.mivorio.dev236075.app245542.Podcast3893_Episode";
    /**
     * One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000.
     */
    static final long DAY = 24L * 60L * 60L * 1000L;

    Application app;
    StandInPodcastServer server;

    @Before
    public void startServer() throws Exception
    {
        app = RuntimeEnvironment.getApplication();
        server = new StandInPodcastServer().start(StandInPodcastServer.DEFAULT_PORT);
    }

    @After
    public void stopServer()
    {
        server.stop();
    }

    /**
     * Runs one request on a fresh manager and returns the last recorded broadcast, which is that
     * request's final answer. Earlier broadcasts stay in the list, so only the last entry is
     * meaningful here.
     */
    Intent handle(Intent intent)
    {
        Podcast3893_PlaylistManager manager = Robolectric.buildService(Podcast3893_PlaylistManager.class, intent).create().get();
        manager.onHandleIntent(intent);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    /**
     * Sends LOAD for the shared file, with the max age given in milliseconds.
     */
    Intent load(long maxAge)
    {
        Intent intent = new Intent(Podcast3893_PlaylistManager.ACTION_LOAD, null, app, Podcast3893_PlaylistManager.class);
        intent.putExtra(P + "FILENAME", FILE);
        intent.putExtra(P + "MAX_AGE_MILLISECS", maxAge);
        return handle(intent);
    }

    @Test
    public void expandsAFeedPodcastSavesItAndLoadsItBack()
    {
        // As the list screen's expandPlaylist does: an empty playlist with its folder and episode screen.
        Podcast3893_PlaylistManager.setCurrentPlaylist(new PlaylistExpander(app).setAssetFolder(FOLDER)
                .setExpandMode(ExpandMode.MANUAL).setShuffleMode(ShuffleMode.SEQUENTIAL).setRepeatMode(RepeatMode.OFF)
                .setEpisodeActivity(EPISODE).build());
        Intent expand = new Intent(Podcast3893_PlaylistManager.ACTION_EXPAND, null, app, Podcast3893_PlaylistManager.class);
        // The four parallel arrays give the manager the tracks to expand, including the feed
        // entry.
        expand.putExtra(P + "FILES_RES_ID", R.array.Podcast3893_track_files);
        expand.putExtra(P + "TITLES_RES_ID", R.array.Podcast3893_track_titles);
        expand.putExtra(P + "DESCRIPTIONS_RES_ID", R.array.Podcast3893_track_descriptions);
        expand.putExtra(P + "TRACK_TYPES_RES_ID", R.array.Podcast3893_track_types);
        expand.putExtra(P + "FILENAME", FILE);
        expand.putExtra(P + "SAVE_AFTER_EXPANDING", true);

        // A saving EXPAND broadcasts EXPANDED and then SAVED, so SAVED is the last broadcast and
        // EXPANDED the one before it.
        assertEquals(Podcast3893_PlaylistManager.BROADCAST_SAVED, handle(expand).getAction());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(Podcast3893_PlaylistManager.BROADCAST_EXPANDED, sent.get(sent.size() - 2).getAction());
        Playlist expanded = Podcast3893_PlaylistManager.getCurrentPlaylist();
        // Three items: the bundled asset first, then two episodes read from the feed.
        assertEquals(3, expanded.size());
        assertTrue(expanded.getItem(0).isAsset());
        AudioItem episode = expanded.getItem(1);
        assertEquals("Episode 2", episode.getTitle());
        assertEquals("Episode 2, from the feed.", episode.getDescription());
        assertEquals("Mon, 07 Dec 2026 08:00:00 +0000", episode.getDate());
        // 12 * 60 + 34 = 754, the 12:34 duration counted in seconds; the 3723 below is 1 * 3600 +
        // 2 * 60 + 3 on the same count.
        assertEquals(12 * 60 + 34, episode.getDuration());
        assertEquals("Host", episode.getArtist());
        assertEquals("http://127.0.0.1:8089/Podcast3893/feed2.mp3", episode.getUri());
        assertTrue(episode.isDownloadable());
        assertEquals(3723, expanded.getItem(2).getDuration());

        // Clearing the current playlist means the playlist checked next can only have come from
        // the file.
        Podcast3893_PlaylistManager.setCurrentPlaylist(null);
        assertEquals(Podcast3893_PlaylistManager.BROADCAST_LOADED, load(DAY).getAction());
        assertEquals(PlaylistStatus.FRESH, Podcast3893_PlaylistManager.getStatus(app));
        Playlist loaded = Podcast3893_PlaylistManager.getCurrentPlaylist();
        // Besides the items, the saved file keeps the episode screen name and the asset folder,
        // and each feed episode keeps its description, date, duration and downloadable flag.
        assertTrue(loaded.hasSameContent(expanded));
        assertEquals(EPISODE, loaded.getName());
        assertEquals(FOLDER, loaded.getFolder());
        AudioItem copy = loaded.getItem(1);
        assertEquals(episode.getDescription(), copy.getDescription());
        assertEquals(episode.getDate(), copy.getDate());
        assertEquals(episode.getDuration(), copy.getDuration());
        assertTrue(copy.isDownloadable());
        assertTrue(loaded.getItem(0).isAsset());
    }

    /**
     * MODE_PRIVATE replaces any earlier content, so each call leaves exactly the given text in the
     * file.
     */
    void writeFile(String text) throws Exception
    {
        OutputStream out = app.openFileOutput(FILE, Context.MODE_PRIVATE);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    /**
     * Writes a playlist with only its folder set, stamped with the given save time in
     * milliseconds, so LOAD judges freshness from that time alone.
     */
    void writeSavedAt(long savedTime) throws Exception
    {
        Playlist playlist = new PlaylistExpander(app).setAssetFolder(FOLDER).build();
        writeFile(PlaylistStore.toJson(playlist, savedTime).toString());
    }

    // A file older than the max age, or saved "later" than now, is stale; a max age of 0 takes any.
    @Test
    public void loadAnswersStaleNotFoundOrFailedByTheFile() throws Exception
    {
        // With DAY as the max age, a file saved 25 hours ago is 90,000,000 ms old, which is past
        // 86,400,000, so it is STALE. A max age of 0 then loads the same file.
        long now = System.currentTimeMillis();
        writeSavedAt(now - 25L * 60L * 60L * 1000L);
        Intent answer = load(DAY);
        assertEquals(Podcast3893_PlaylistManager.BROADCAST_NOT_LOADED, answer.getAction());
        assertEquals("STALE", answer.getStringExtra(P + "STATUS"));
        assertEquals(Podcast3893_PlaylistManager.BROADCAST_LOADED, load(0L).getAction());

        // A save time one hour ahead of now gives a negative age, and that still counts as stale.
        writeSavedAt(now + 60L * 60L * 1000L);
        assertEquals("STALE", load(DAY).getStringExtra(P + "STATUS"));

        // One hour old is within a day, so this load succeeds.
        writeSavedAt(now - 60L * 60L * 1000L);
        assertEquals(Podcast3893_PlaylistManager.BROADCAST_LOADED, load(DAY).getAction());

        // A file that holds no playlist fails the store without an exception: ERROR_LOADING.
        writeFile("{");
        assertEquals("ERROR_LOADING", load(DAY).getStringExtra(P + "STATUS"));

        // With no file at all the answer is NOT_LOADED with NOT_FOUND, which is distinct from the
        // ERROR_LOADING of a file that exists but cannot be read.
        app.deleteFile(FILE);
        answer = load(DAY);
        assertEquals(Podcast3893_PlaylistManager.BROADCAST_NOT_LOADED, answer.getAction());
        assertEquals("NOT_FOUND", answer.getStringExtra(P + "STATUS"));
    }

    // The managers cancel a store by setting its public state or status to a CANCELLED of any enum.
    @Test
    public void aCancelledStoreReadsNothing() throws Exception
    {
        writeSavedAt(System.currentTimeMillis());
        // The status is set before load, so load sees the cancel from its start. A timestamp still
        // at 0 shows nothing was read from the file that was just written.
        PlaylistStore store = new PlaylistLoader();
        store.status = PlaylistStoreStatus.CANCELLED;
        store.load(app, FILE);
        assertTrue(store.isCancelled());
        assertEquals(0L, store.timestamp);
        // On a plain store, the state field set to another enum's CANCELLED also counts as
        // cancelled.
        store = new PlaylistStore();
        store.state = LoaderState.CANCELLED;
        assertTrue(store.isCancelled());
    }

    // Channel n's manager, and a request to it as its list screen sends one.
    Class<?> manager(int n) throws Exception
    {
        // Resolves channel n's manager by class name, so all 48 managers share one test without
        // being named one by one.
        return Class.forName("com.mivorio.dev236075.app245542.Podcast" + n + "_PlaylistManager");
    }

    Intent request(int n, String action) throws Exception
    {
        // Builds the action string that channel's list screen uses, aimed at that channel's
        // manager class.
        return new Intent("com.mivorio.dev236075.app245542.Podcast" + n + ".PlaylistManager.action." + action, null, app, manager(n));
    }

    // Handles the request on a new instance of channel n's manager, after the given CANCEL if any,
    // and returns the broadcasts it sent.
    @SuppressWarnings("unchecked")
    List<Intent> handle(int n, Intent cancel, Intent intent) throws Exception
    {
        IntentService service = Robolectric.buildService((Class<? extends IntentService>) manager(n)).create().get();
        if (cancel != null) {
            // CANCEL goes through onStartCommand, the path a started service receives, so it
            // reaches this instance before the request below is handled directly.
            service.onStartCommand(cancel, 0, 1);
        }
        // Counting the broadcasts first lets the method return only those this request produced.
        int before = shadowOf(app).getBroadcastIntents().size();
        // getDeclaredMethod finds onHandleIntent only if each manager class declares it itself;
        // making it accessible lets this generic caller invoke it.
        Method onHandleIntent = manager(n).getDeclaredMethod("onHandleIntent", Intent.class);
        onHandleIntent.setAccessible(true);
        onHandleIntent.invoke(service, intent);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.subList(before, sent.size());
    }

    // A file that holds no playlist fails the store without an exception: LOAD ends in ERROR_LOADING.
    @Test
    public void everyManagerEndsAFailedLoadInErrorLoading() throws Exception
    {
        // One unreadable file serves all 48 managers, because they all read the file name given in
        // the request.
        writeFile("{");
        for (int n = 3893; n <= 3940; n++) {
            Intent load = request(n, "LOAD");
            load.putExtra(P + "FILENAME", FILE);
            List<Intent> sent = handle(n, null, load);
            // The podcast name is the assertion message, so a failure names the manager that
            // failed.
            assertEquals("Podcast" + n, "ERROR_LOADING", sent.get(sent.size() - 1).getStringExtra(P + "STATUS"));
        }
    }

    // An EXPAND handled after a CANCEL reached the same instance is reported once, as cancelled.
    @Test
    public void everyManagerReportsAnExpandAfterCancelOnce() throws Exception
    {
        Playlist playlist = new PlaylistExpander(app).setAssetFolder(FOLDER).build();
        for (int n = 3893; n <= 3940; n++) {
            // Every static void method taking one Playlist is called with the built playlist, so
            // each manager has a current playlist to expand, whatever its setter is named.
            for (Method m : manager(n).getDeclaredMethods()) {
                if (Modifier.isStatic(m.getModifiers()) && m.getReturnType() == void.class
                        && m.getParameterTypes().length == 1 && m.getParameterTypes()[0] == Playlist.class) {
                    m.invoke(null, playlist);
                }
            }
            List<Intent> sent = handle(n, request(n, "CANCEL"), request(n, "EXPAND"));
            // Exactly one broadcast: the cancelled expansion reports once and nothing follows it.
            assertEquals("Podcast" + n, 1, sent.size());
            assertEquals("Podcast" + n, "CANCELLED_EXPANDING", sent.get(0).getStringExtra(P + "STATUS"));
        }
    }
}
