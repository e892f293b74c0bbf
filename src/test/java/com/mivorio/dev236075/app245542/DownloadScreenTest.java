/*
 * Drives downloads end to end through the real list and episode screens against a
 * StandInPodcastServer. setUp starts that server, marks storage mounted, gives every media source
 * a 5 s length and binds the services. runUntil then plays the system's part: it hands each
 * started intent to a service instance and runs the main looper until a condition holds. app,
 * audio, cache, startId and downloader hold that shared state, and bindServices must run again
 * after the cache service is destroyed.
 */
package com.mivorio.dev236075.app245542;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.mivorio.dev236075.app245542.stub.StandInPodcastServer;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Through the screens, against the stand-in server on its default port (the address the
 * podcasts' arrays name): download-and-play from an episode screen plays the downloaded copy;
 * download and delete from a list screen's context menu; the cache survives a restart.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadScreenTest
{
    /**
     * The track of Podcast3918's row at position 1; the tests click or pick row 1 and then check
     * this URL.
     */
    private static final String EPISODE2 = "http://127.0.0.1:8089/Podcast3918/episode2.mp3";

    private Application app;
    private StandInPodcastServer server;
    private AudioService audio;
    private ServiceController<AudioCacheService> cache;
    /**
     * Counts up across all deliveries, so each onStartCommand call gets a new start id, as the
     * system would give.
     */
    private int startId;
    /**
     * Built on the first FileDownloader intent and reused after that, so later download intents
     * reach the same running instance.
     */
    private FileDownloader downloader;

    @Before
    public void setUp() throws Exception
    {
        app = RuntimeEnvironment.getApplication();
        // Tries the bind up to 100 times, 200 ms apart, about 20 s in all. The loop ends as soon
        // as server is set; if every try fails, server stays null and tearDown skips it.
        for (int i = 0; server == null && i < 100; i++)
        {
            try
            {
                server = new StandInPodcastServer().start(StandInPodcastServer.DEFAULT_PORT);
            }
            catch (java.net.BindException e)
            {
                // Another run on this machine serves the same folder on that port: wait a little.
                Thread.sleep(200);
            }
        }
        // Reports external storage as mounted for code that checks the storage state.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Every data source reports a 5000 ms duration and prepares with no delay, so playback
        // begins as soon as it is asked for.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        bindServices();
    }

    @After
    public void tearDown()
    {
        if (server != null)
            server.stop();
    }

    private void bindServices()
    {
        // Keeps the controller so a test can destroy the cache service later. The cache is bound
        // only for its START action intent, while any bind to AudioService's component gets the
        // player's binder.
        cache = Robolectric.buildService(AudioCacheService.class).create();
        Intent cacheStart = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.START", null, app, AudioCacheService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(cacheStart, cacheStart.getComponent(), cache.get().onBind(null));
        audio = Robolectric.buildService(AudioService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), audio.onBind(null));
    }

    /** Runs what the screens started, as the system would, until the condition holds. */
    private void runUntil(BooleanSupplier condition) throws InterruptedException
    {
        // Runs up to 500 rounds with a 10 ms sleep each, so about 5 s before the final assertion
        // fails with timed out. The sleeps let the server and background threads make progress.
        for (int i = 0; i < 500; i++)
        {
            Intent intent;
            // Drains every queued start. Loader and saver services are built fresh for each
            // intent, and their onHandleIntent runs at once on this thread. Intents for any other
            // service are dropped.
            while ((intent = shadowOf(app).getNextStartedService()) != null)
            {
                String service = intent.getComponent().getClassName();
                if (service.equals(AudioService.class.getName()))
                    audio.onStartCommand(intent, 0, ++startId);
                else if (service.equals(AudioCacheService.class.getName()))
                    cache.get().onStartCommand(intent, 0, ++startId);
                else if (service.equals(FileDownloader.class.getName()))
                {
                    if (downloader == null)
                        downloader = Robolectric.buildService(FileDownloader.class, intent).create().get();
                    downloader.onStartCommand(intent, 0, ++startId);
                }
                else if (service.equals(AudioCacheLoader.class.getName()))
                    Robolectric.buildService(AudioCacheLoader.class, intent).create().get().onHandleIntent(intent);
                else if (service.equals(AudioCacheSaver.class.getName()))
                    Robolectric.buildService(AudioCacheSaver.class, intent).create().get().onHandleIntent(intent);
            }
            // Runs the callbacks the services posted, including ones that start more services.
            shadowOf(Looper.getMainLooper()).idle();
            // Returns only when no new start is queued, so work that the last looper run started
            // is not left undelivered. With a condition of true, the call just drains the queue
            // and idles once.
            if (condition.getAsBoolean() && shadowOf(app).peekNextStartedService() == null)
                return;
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * The screens read the group id as the action and the item id as the row; for example,
     * contextItem(12, 1) queues row 1's download.
     */
    private static RoboMenuItem contextItem(int group, int row)
    {
        RoboMenuItem item = new RoboMenuItem(row);
        item.setGroupId(group);
        return item;
    }

    private static String rowStatus(Podcast3918 list, int row)
    {
        ListView view = list.getListView();
        // Builds a new row view from the adapter instead of reading the one on screen, so the text
        // follows the adapter's current data; a hidden status counts as empty.
        TextView status = (TextView)view.getAdapter().getView(row, null, view).findViewById(R.id.status_text);
        return status.getVisibility() == android.view.View.VISIBLE ? status.getText().toString() : "";
    }

    @Test
    public void episodeScreenDownloadsThenPlaysTheDownloadedCopyAndDeletesIt() throws Exception
    {
        Podcast3918 list = Robolectric.buildActivity(Podcast3918.class).setup().get();
        // Lets the list's startup binds and starts settle before the click.
        runUntil(() -> true);
        list.getListView().performItemClick(null, 1, 1);
        Podcast3918_Episode episode = Robolectric.buildActivity(Podcast3918_Episode.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        // Menu actions need the bound cache, so this waits until the screen holds it.
        runUntil(() -> episode.audioCache != null);
        TextView status = (TextView)episode.findViewById(R.id.status_text);

        // Download and play (context menu of the play button).
        assertTrue(episode.onContextItemSelected(new RoboMenuItem(11)));
        // The asserts below show that playback began from the finished cached copy, not from the
        // stream.
        runUntil(() -> audio.getPlayerState() == PlayerState.Playing);
        assertTrue(episode.audioCache.isReady(EPISODE2));
        assertTrue(new File(episode.audioCache.getCachedFilePath(EPISODE2)).length() > 0);
        assertTrue(audio.isPlayingFromCache());
        assertEquals(EPISODE2, audio.getCurrentItem().getUri());
        assertEquals(CacheStatus.PLAYING.getLabel(episode), status.getText().toString());

        // Stopped, the downloaded copy is deleted from the options menu.
        audio.stop();
        // The player is stopped through the service itself; the delete from the options menu
        // completes asynchronously, hence the wait.
        assertTrue(episode.onOptionsItemSelected(new com.actionbarsherlock.internal.view.menu.ActionMenuItem(episode, 0, R.id.delete, 0, 0, "")));
        runUntil(() -> !episode.audioCache.isReady(EPISODE2));
        assertEquals(app.getString(R.string.status_deleted), status.getText().toString());
        assertFalse(new File(episode.audioCache.getCachedFilePath(EPISODE2)).exists());
    }

    @Test
    public void episodeScreenShowsTheServersError() throws Exception
    {
        // From here the server answers with an error. The status must carry the HTTP status 500,
        // and no file may remain.
        server.setFailing(true);
        Podcast3918 list = Robolectric.buildActivity(Podcast3918.class).setup().get();
        runUntil(() -> true);
        list.getListView().performItemClick(null, 2, 2);
        Podcast3918_Episode episode = Robolectric.buildActivity(Podcast3918_Episode.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        runUntil(() -> episode.audioCache != null);
        String uri = "http://127.0.0.1:8089/Podcast3918/episode3.mp3";

        assertTrue(episode.onOptionsItemSelected(new com.actionbarsherlock.internal.view.menu.ActionMenuItem(episode, 0, R.id.download, 0, 0, "")));
        runUntil(() -> episode.audioCache.getState(uri) == CacheStatus.ERROR);
        String status = ((TextView)episode.findViewById(R.id.status_text)).getText().toString();
        assertTrue(status, status.startsWith("Error: ") && status.contains("500"));
        assertFalse(episode.audioCache.isReady(uri));
        assertFalse(new File(episode.audioCache.getCachedFilePath(uri)).exists());
        // A failed download must not start playback.
        assertEquals(PlayerState.Stopped, audio.getPlayerState());
    }

    @Test
    public void listScreenContextMenuDownloadsAndTheCacheSurvivesARestart() throws Exception
    {
        ActivityController<Podcast3918> screen = Robolectric.buildActivity(Podcast3918.class).setup();
        Podcast3918 list = screen.get();
        runUntil(() -> list.audioCache != null);

        // Group 12 on row 1 queues the download. QUEUED shows at once, before any intent is
        // delivered, and DOWNLOADED shows once the file is complete.
        assertTrue(list.onContextItemSelected(contextItem(12, 1)));
        assertEquals(CacheStatus.QUEUED.getLabel(list), rowStatus(list, 1));
        runUntil(() -> list.audioCache.isReady(EPISODE2));
        assertEquals(CacheStatus.DOWNLOADED.getLabel(list), rowStatus(list, 1));
        // Row 2 has no cache state yet, so its status stays hidden.
        assertEquals("", rowStatus(list, 2));
        // The third track is streamed for two seconds on its episode screen, then paused.
        list.getListView().performItemClick(null, 2, 2);
        ActivityController<Podcast3918_Episode> episode = Robolectric.buildActivity(Podcast3918_Episode.class,
                shadowOf(list).getNextStartedActivity()).setup();
        runUntil(() -> true);
        episode.get().findViewById(R.id.play).performClick();
        runUntil(() -> audio.getPlayerState() == PlayerState.Playing);
        // Moves the main looper's clock 2100 ms while the track plays, so the position passes two
        // seconds; 2100 ms shows as 0:02 because partial seconds are dropped.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(2100));
        episode.get().findViewById(R.id.pause).performClick();
        runUntil(() -> audio.getPlayerState() == PlayerState.Paused);

        // The screens and the services go away; the cache is saved and loaded back.
        episode.pause().stop().destroy();
        // The screens go first, then the cache service. The runUntil after that delivers whatever
        // their teardown started, before bindServices replaces audio and cache with new instances.
        screen.pause().stop().destroy();
        cache.destroy();
        runUntil(() -> true);
        bindServices();
        Podcast3918 again = Robolectric.buildActivity(Podcast3918.class).setup().get();
        runUntil(() -> again.audioCache != null && again.audioCache.isReady(EPISODE2));
        assertEquals(CacheStatus.DOWNLOADED.getLabel(again), rowStatus(again, 1));
        again.getListView().performItemClick(null, 2, 2);
        Podcast3918_Episode reopened = Robolectric.buildActivity(Podcast3918_Episode.class,
                shadowOf(again).getNextStartedActivity()).setup().get();
        runUntil(() -> true);
        // Every service is new, yet the reopened screen shows the position reached before the
        // pause.
        assertEquals("0:02", ((TextView)reopened.findViewById(R.id.time_current)).getText().toString());

        // Delete from the context menu.
        assertTrue(again.onContextItemSelected(contextItem(19, 1)));
        // Group 19 on row 1 deletes the copy; once the cache no longer reports it, the file must
        // be gone.
        runUntil(() -> !again.audioCache.isReady(EPISODE2));
        assertFalse(new File(again.audioCache.getCachedFilePath(EPISODE2)).exists());
    }
}
