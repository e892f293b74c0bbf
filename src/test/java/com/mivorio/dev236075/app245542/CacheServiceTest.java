/*
 * Robolectric only records the startService calls AudioCacheService makes for FileDownloader,
 * AudioCacheSaver and AudioCacheLoader. The tests therefore take each recorded intent and run that
 * service themselves, through startNext, runLoader or a direct onHandleIntent. Downloads finish
 * asynchronously, so await polls a condition while idling the main looper. Results are checked
 * through the service's status getters and the last broadcast of each action.
 */
package com.mivorio.dev236075.app245542;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.mivorio.dev236075.app245542.stub.StandInPodcastServer;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * AudioCacheService with its downloader, saver and loader, against the stand-in podcast server.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheServiceTest
{
    /**
     * Prefix of every action and extra name the services use, so P + "extra.FROM_URI" is the full
     * extra key.
     */
    static final String P = "com.mivorio.dev236075.app245542.";

    @Rule
    public TemporaryFolder www = new TemporaryFolder();

    Application app;
    StandInPodcastServer server;
    byte[] episode;

    @Before
    public void setUp() throws Exception
    {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The episode bytes come from a file under stubs/server relative to the working directory,
        // and setUp throws if it is missing. They are copied to Podcast3893/episode1.mp3 under the
        // server root so downloads can be compared byte for byte.
        episode = Files.readAllBytes(new File("stubs/server/www/live/stream.mp3").toPath());
        new File(www.getRoot(), "Podcast3893").mkdirs();
        Files.write(new File(www.getRoot(), "Podcast3893/episode1.mp3").toPath(), episode);
        server = new StandInPodcastServer(www.getRoot()).start(0);
    }

    @After
    public void tearDown()
    {
        server.stop();
    }

    /** Runs the main looper until the condition holds (the downloader works on its own thread). */
    static void await(BooleanSupplier condition) throws InterruptedException
    {
        // At most 500 rounds of a 10 ms real sleep, about five seconds, each followed by running
        // the main looper's due tasks so posted results land; a condition still false at the end
        // fails the test.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++)
        {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Starts the service the app last asked to start, as the system would. */
    static <T extends android.app.Service> ServiceController<T> startNext(Class<T> type, Application app)
    {
        // getNextStartedService removes the intent from the record, so each call takes the next
        // start in order.
        Intent intent = shadowOf(app).getNextStartedService();
        assertNotNull(intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ServiceController<T> controller = Robolectric.buildService(type, intent).create();
        // startCommand delivers the recorded intent with startId 1; the controller is returned so
        // a later intent can reach the same running instance.
        controller.startCommand(0, 1);
        return controller;
    }

    Intent lastBroadcast(String action)
    {
        // The loop keeps overwriting, so the latest match wins; it returns null when none was
        // sent, and a caller that dereferences it then fails.
        Intent found = null;
        for (Intent i : shadowOf(app).getBroadcastIntents())
        {
            if (action.equals(i.getAction()))
            {
                found = i;
            }
        }
        return found;
    }

    @Test
    public void downloadAndPlay_downloadsTheFileIntoTheCache() throws Exception
    {
        AudioCacheService service = Robolectric.buildService(AudioCacheService.class).create().get();
        String url = server.url("/Podcast3893/episode1.mp3");

        // The third argument comes back as the AUTOPLAY extra on the DOWNLOADED broadcast, and the
        // item stays QUEUED until the downloader is started.
        assertTrue(service.download(url, false, true));
        assertEquals(CacheStatus.QUEUED, service.getStatus(url));
        startNext(FileDownloader.class, app);

        await(() -> service.isReady(url));
        assertEquals(CacheStatus.DOWNLOADED, service.getStatus(url));
        Intent downloaded = lastBroadcast(P + "AudioCache.broadcast.DOWNLOADED");
        assertEquals(url, downloaded.getStringExtra(P + "extra.FROM_URI"));
        assertTrue(downloaded.getBooleanExtra(P + "extra.AUTOPLAY", false));
        // What the player plays instead of the stream
        File cached = new File(service.getCachedFilePath(url));
        assertEquals(cached.getPath(), downloaded.getStringExtra(P + "extra.TO_PATH"));
        assertTrue(java.util.Arrays.equals(episode, Files.readAllBytes(cached.toPath())));
        Intent progress = lastBroadcast(P + "FileDownloader.broadcast.PROGRESS");
        // The last progress report counts the whole file in both bytes and total.
        assertEquals(episode.length, progress.getLongExtra(P + "extra.PROGRESS_BYTES", 0));
        assertEquals(episode.length, progress.getLongExtra(P + "extra.TOTAL_BYTES", 0));

        // A second request finds the file in the cache.
        assertTrue(service.download(url, false, true));
        assertNotNull(lastBroadcast(P + "AudioCache.broadcast.ALREADY_IN_CACHE"));
        // No downloader start is recorded, so the cached file is used without a new download.
        assertEquals(null, shadowOf(app).getNextStartedService());

        // Delete removes the file and clears the downloaded flag.
        assertTrue(service.deleteItem(url));
        await(() -> !service.isReady(url));
        assertFalse(cached.exists());
        // Deleting resets the status to READY rather than dropping the entry.
        assertEquals(CacheStatus.READY, service.getStatus(url));
        assertNotNull(lastBroadcast(P + "AudioCache.broadcast.DELETED"));
    }

    @Test
    public void cancel_stopsTheRunningDownloadAndLeavesNoFile() throws Exception
    {
        AudioCacheService service = Robolectric.buildService(AudioCacheService.class).create().get();
        // Long enough (about 10 s at the slow path's pace) that the cancel always comes first.
        Files.write(new File(www.getRoot(), "Podcast3893/long.mp3").toPath(), new byte[200 * 1024]);
        String url = server.url("/slow/Podcast3893/long.mp3");

        service.download(url, false, false);
        ServiceController<FileDownloader> downloader = startNext(FileDownloader.class, app);
        // Cancelling only once the transfer has begun makes the running download the one stopped.
        await(() -> service.getStatus(url) == CacheStatus.DOWNLOADING);

        service.cancelDownload(url);
        Intent cancel = shadowOf(app).getNextStartedService();
        assertEquals(P + "FileDownloader.action.CANCEL", cancel.getAction());
        // cancelDownload only records a start with the CANCEL action; delivering it to the same
        // controller with startId 2 lets the running downloader see it.
        downloader.withIntent(cancel).startCommand(0, 2);

        await(() -> service.getStatus(url) == CacheStatus.CANCELLED);
        assertEquals(url, lastBroadcast(P + "FileDownloader.broadcast.CANCELLED").getStringExtra(P + "extra.FROM_URI"));
        assertFalse(service.isReady(url));
        File dir = new File(service.getCacheDirectory());
        // The empty directory shows that the part already written was removed.
        assertEquals(0, dir.list().length);
    }

    @Test
    public void serverErrorOrHtmlPage_endsInError() throws Exception
    {
        AudioCacheService service = Robolectric.buildService(AudioCacheService.class).create().get();
        Files.write(new File(www.getRoot(), "Podcast3893/index.html").toPath(), "<html></html>".getBytes());
        String[] urls = { server.url("/error/500"), server.url("/Podcast3893/index.html") };
        // The 500 case looks for the status code in the message and the HTML case for the content
        // type, both on the same service.
        String[] messages = { "500", "text/html" };
        for (int i = 0; i < urls.length; i++)
        {
            final String url = urls[i];
            service.download(url, false, true);
            startNext(FileDownloader.class, app);
            await(() -> service.getStatus(url) == CacheStatus.ERROR);
            Intent error = lastBroadcast(P + "FileDownloader.broadcast.ERROR");
            assertEquals(url, error.getStringExtra(P + "extra.FROM_URI"));
            // The message is passed as the assertion text, so a failure shows what the downloader
            // reported.
            assertTrue(error.getStringExtra(P + "extra.ERROR_MESSAGE"), error.getStringExtra(P + "extra.ERROR_MESSAGE").contains(messages[i]));
            assertFalse(service.isReady(url));
            // The screens show the service's error with its message.
            Intent cacheError = lastBroadcast(P + "AudioCache.broadcast.ERROR");
            assertEquals(url, cacheError.getStringExtra(P + "extra.FROM_URI"));
            assertEquals(error.getStringExtra(P + "extra.ERROR_MESSAGE"), cacheError.getStringExtra(P + "extra.ERROR_MESSAGE"));
        }
        assertEquals(0, new File(service.getCacheDirectory()).list().length);
    }

    @Test
    public void cache_survivesARestartThroughSaverAndLoader() throws Exception
    {
        String file = "Podcast3893_cache.dat";
        String played = server.url("/Podcast3893/episode1.mp3");
        String downloaded = server.url("/Podcast3893/episode2.mp3");

        ServiceController<AudioCacheService> first = Robolectric.buildService(AudioCacheService.class).create();
        // requestCache records an AudioCacheLoader start for the file name, which runLoader then
        // runs.
        first.get().requestCache(file);
        // No file yet: the loader answers with an empty cache.
        runLoader();
        // getInt returns -1 for a URL with no entry.
        assertEquals(-1, first.get().getInt(played));
        first.get().setPosition(played, 12345);
        first.get().putString(downloaded, "episode2.mp3");
        // Only a position is stored for played, while downloaded gets a file name, the cached flag
        // and DOWNLOADED status.
        first.get().setCached(downloaded, true);
        first.get().setStatus(downloaded, CacheStatus.DOWNLOADED);

        // The screen goes away: the service saves its cache.
        first.destroy();
        Intent save = shadowOf(app).getNextStartedService();
        assertEquals(AudioCacheSaver.class.getName(), save.getComponent().getClassName());
        // onHandleIntent is called directly, so the file is written before the second service
        // loads it.
        Robolectric.buildService(AudioCacheSaver.class, save).create().get().onHandleIntent(save);
        assertNotNull(lastBroadcast(P + "AudioCacheSaver.broadcast.SAVED"));

        AudioCacheService second = Robolectric.buildService(AudioCacheService.class).create().get();
        second.requestCache(file);
        runLoader();
        assertEquals(12345, second.getInt(played));
        // A stored position alone does not make played ready; only the downloaded entry is.
        assertFalse(second.isReady(played));
        assertTrue(second.isReady(downloaded));
        assertEquals(CacheStatus.DOWNLOADED, second.getStatus(downloaded));
        assertTrue(second.getFilePath(downloaded).endsWith("/episode2.mp3"));
        assertEquals(file, lastBroadcast(P + "AudioCache.broadcast.LOADED").getStringExtra(P + "extra.FILENAME"));
    }

    void runLoader()
    {
        Intent load = shadowOf(app).getNextStartedService();
        assertEquals(AudioCacheLoader.class.getName(), load.getComponent().getClassName());
        // Runs the load on the test thread, then idles the main looper so anything the loader
        // posted there is handled before the checks.
        Robolectric.buildService(AudioCacheLoader.class, load).create().get().onHandleIntent(load);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
