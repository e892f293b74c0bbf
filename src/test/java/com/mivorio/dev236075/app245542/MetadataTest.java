/*
 * Tests four metadata paths: LiveStreamInfoTask reading a live stream's status page, that task's
 * static parser, FileLoadTask reading tags from a track's cached copy through
 * ShadowMediaMetadataRetriever, and the track-info dialogs of list screens. Each test gets a
 * StandInPodcastServer serving a temporary folder, and tearDown stops it. The tasks are waited on
 * with get(), then the main looper is idled, because their listeners are called from that looper.
 */
package com.mivorio.dev236075.app245542;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaMetadataRetriever;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.IBinder;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.TextView;

import com.mivorio.dev236075.app245542.stub.StandInPodcastServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

@RunWith(RobolectricTestRunner.class)
public class MetadataTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private StandInPodcastServer server;
    /**
     * A one-slot array, because the anonymous listener cannot assign a local variable;
     * streamStatus clears it before each run.
     */
    private final Object[] delivered = new Object[1];

    private final MetadataListener streamListener = new MetadataListener() {
        public void onStreamInfo(StreamInfo info) { delivered[0] = info; }
    };

    @Before
    public void setUp() throws Exception
    {
        // Port 0 lets the system pick a free port; server.url builds addresses on that port.
        server = new StandInPodcastServer(tmp.newFolder("www")).start(0);
    }

    @After
    public void tearDown()
    {
        server.stop();
    }

    private StreamInfo streamStatus() throws Exception
    {
        delivered[0] = null;
        // get() waits only for the background part; the listener call stays queued on the main
        // looper until the idle below.
        new LiveStreamInfoTask(streamListener).execute(server.url("/live/Podcast3893")).get();
        shadowOf(Looper.getMainLooper()).idle();
        return (StreamInfo)delivered[0];
    }

    @Test
    public void liveStreamStatusIsReadFromTheServersStatusPage() throws Exception
    {
        // A song title keeps its own commas.
        server.setSongTitle("Artist - Song, Live");
        StreamInfo info = streamStatus();
        assertTrue(info.isAvailable());
        // Status 1, 100 maximum listeners and 32 kbps are the numbers the server's status page
        // reports.
        assertEquals(1, info.getStatus());
        assertEquals(100, info.getMaxListeners());
        assertEquals(32, info.getBitrate());
        // The title is all the text after the sixth comma, so the comma inside the title survives.
        assertEquals("Artist - Song, Live", info.getSongTitle());
        assertEquals(server.url("/live/Podcast3893"), info.getUrl());
    }

    @Test
    public void offlineStreamAndUnreachableServer() throws Exception
    {
        server.setLiveOnline(false);
        StreamInfo offline = streamStatus();
        // An offline answer is still a parsed page, with status 0 and an empty title, not the
        // shared empty value that means no answer.
        assertNotSame(StreamInfo.empty(), offline);
        assertEquals(0, offline.getStatus());
        assertEquals("", offline.getSongTitle());

        // A server that answers with an error page, or none at all, gives no information.
        server.setFailing(true);
        assertSame(StreamInfo.empty(), streamStatus());
        // The URL is read before stop, so the task then targets a port where nothing listens.
        String url = server.url("/live/Podcast3893");
        server.stop();
        delivered[0] = null;
        new LiveStreamInfoTask(streamListener).execute(url).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(StreamInfo.empty(), delivered[0]);
        assertFalse(((StreamInfo)delivered[0]).isAvailable());
    }

    @Test
    public void statusPageParse()
    {
        // 3 is the current listener count, 7 the peak, 5 the unique listeners and 128 the bitrate;
        // the text after the sixth comma, A, B, is the song title.
        StreamInfo info = LiveStreamInfoTask.parseStatusPage("u", "<html><body>3,1,7,100,5,128,A, B</body></html>");
        assertEquals(3, info.getCurrentListeners());
        assertEquals(7, info.getPeakListeners());
        assertEquals(5, info.getUniqueListeners());
        assertEquals(128, info.getBitrate());
        assertEquals("A, B", info.getSongTitle());
        // A page with no numbers, or with a non-numeric field such as x, yields the shared empty
        // value, not a partly filled one.
        assertSame(StreamInfo.empty(), LiveStreamInfoTask.parseStatusPage("u", "<html><body>Icecast</body></html>"));
        assertSame(StreamInfo.empty(), LiveStreamInfoTask.parseStatusPage("u", "<html><body>1,x,2,3,4,5,t</body></html>"));
    }

    @Test
    public void downloadedTrackTagsComeFromItsCachedCopy() throws Exception
    {
        String uri = server.url("/Podcast3893/episode1.mp3");
        File dir = tmp.newFolder("cache");
        // Points the cache at a temporary folder, so cachedCopy returns a path inside it.
        AudioCacheMap.setCacheDirectory(dir);
        File copy = FileLoadTask.cachedCopy(uri);
        copy.getParentFile().mkdirs();
        // The file only has to exist; its tags come from the shadow retriever's entries for this
        // path.
        new FileOutputStream(copy).close();
        ShadowMediaMetadataRetriever.addMetadata(copy.getPath(), MediaMetadataRetriever.METADATA_KEY_TITLE, "Episode 1");
        ShadowMediaMetadataRetriever.addMetadata(copy.getPath(), MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, "Host");
        ShadowMediaMetadataRetriever.addMetadata(copy.getPath(), MediaMetadataRetriever.METADATA_KEY_YEAR, "2012");

        final TrackInfo[] tags = new TrackInfo[1];
        new FileLoadTask(new MetadataListener3() {
            public void onTrackInfo(TrackInfo info) { tags[0] = info; }
        }).execute(uri).get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Episode 1", tags[0].getTitle());
        // No artist tag: the album artist stands in.
        assertEquals("Host", tags[0].getArtist());
        assertEquals("2012", tags[0].getYear());
        // With no album tag, the album is empty, not null.
        assertEquals("", tags[0].getAlbum());
    }
    private static void bind(Application app, Intent intent, IBinder binder)
    {
        // Makes a bind with exactly this intent return the given binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), binder);
    }

    /** A list screen, with the services it binds. */
    private static <T extends Activity> T startScreen(Class<T> screen)
    {
        // Binds the cache and player services for their START action intents before building the
        // screen, then idles the main looper so the bind callbacks and startup work run.
        Application app = RuntimeEnvironment.getApplication();
        bind(app, new Intent("com.mivorio.dev236075.app245542.AudioCache.action.START", null, app, AudioCacheService.class),
                Robolectric.buildService(AudioCacheService.class).create().get().onBind(null));
        bind(app, new Intent("com.mivorio.dev236075.app245542.audio.action.START", null, app, AudioService.class),
                Robolectric.buildService(AudioService.class).create().get().onBind(null));
        T activity = Robolectric.buildActivity(screen).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void trackInfoDialogOfAListScreenShowsADownloadedTracksTags() throws Exception
    {
        Podcast3918 screen = startScreen(Podcast3918.class);
        AudioItem item = screen.playlist.getItem(1);
        AudioCacheMap.setCacheDirectory(tmp.newFolder("cache"));
        File copy = FileLoadTask.cachedCopy(item.getUri());
        copy.getParentFile().mkdirs();
        new FileOutputStream(copy).close();
        ShadowMediaMetadataRetriever.addMetadata(copy.getPath(), MediaMetadataRetriever.METADATA_KEY_ARTIST, "Host");
        ShadowMediaMetadataRetriever.addMetadata(copy.getPath(), MediaMetadataRetriever.METADATA_KEY_ALBUM, "Season 1");

        // Group 6 on row 1 asks for track info. The dialog appears only after trackLoader
        // finishes, so the test waits on that task.
        RoboMenuItem trackInfo = new RoboMenuItem(1);
        trackInfo.setGroupId(6);
        screen.onContextItemSelected(trackInfo);
        ((AsyncTask)screen.trackLoader).get();
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        // No title tag was registered, so the title shown is the playlist item's own.
        assertEquals(item.getTitle(), ((TextView)dialog.findViewById(R.id.title_text)).getText().toString());
        assertEquals("Host", ((TextView)dialog.findViewById(R.id.artist_text)).getText().toString());
        assertEquals("Season 1", ((TextView)dialog.findViewById(R.id.album_text)).getText().toString());
    }
    @Test
    public void trackInfoDialogOfAListScreenShowsALiveStreamsStatus() throws Exception
    {
        // The screen's live track is on the stand-in server's usual port.
        server.stop();
        // The new server on DEFAULT_PORT replaces the per-test one, and tearDown stops it.
        server = new StandInPodcastServer().start(StandInPodcastServer.DEFAULT_PORT);
        server.setSongTitle("Artist - Song");
        Podcast3907 screen = startScreen(Podcast3907.class);
        // The dialog joins its parts with the platform line separator, so the expected text uses
        // it too.
        String newLine = System.getProperty("line.separator");

        RoboMenuItem trackInfo = new RoboMenuItem(2);
        trackInfo.setGroupId(6);
        screen.onContextItemSelected(trackInfo);
        ((AsyncTask)screen.pendingTrackInfoTask).get();
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        AudioItem item = screen.playlist.getItem(2);
        // The item title, a blank line, then the current song title from the status page.
        assertEquals(item.getTitle() + newLine + newLine + "Artist - Song",
                ((TextView)dialog.findViewById(R.id.title_text)).getText().toString());
        String status = ((TextView)dialog.findViewById(R.id.shoutcast_text)).getText().toString();
        // The status text must begin with an Online line and end with the bitrate line.
        assertTrue(status, status.startsWith("Online" + newLine));
        assertTrue(status, status.endsWith("Bitrate: 32 kbps"));
    }
}
