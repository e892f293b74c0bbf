/*
 * Robolectric tests that open the track-info dialog from a list screen's context menu. setUp hands
 * prebuilt binders to the application shadow, so the screens' service bindings succeed. trackInfo
 * builds the context menu and selects the item as a user would. It then blocks on the screen's
 * loading task and idles the main looper before taking the latest dialog. tearDown stops the
 * server if one was started and replaces the descriptor transform a test may have set.
 */
package com.mivorio.dev236075.app245542;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.mivorio.dev236075.app245542.stub.StandInPodcastServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/**
 * Through a list screen's context menu: the track-info dialog shows a bundled track's
 * tags, and a live stream's status read from the stand-in server's status page.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoScreenTest
{
    /**
     * Set only by the live-stream test; null in the other test, which is why tearDown checks it.
     */
    private StandInPodcastServer server;

    @Before
    public void setUp()
    {
        Application app = RuntimeEnvironment.getApplication();
        // A bindService call with an intent equal to this one receives the binder of an
        // AudioCacheService built and created here.
        Intent cacheStart = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.START", null, app, AudioCacheService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(cacheStart, cacheStart.getComponent(),
                Robolectric.buildService(AudioCacheService.class).create().get().onBind(null));
        // Any other bind gets the AudioService binder, built the same way.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
                Robolectric.buildService(AudioService.class).create().get().onBind(null));
    }

    @After
    public void tearDown()
    {
        if (server != null)
            server.stop();
        // Puts back a per-descriptor key, so the fixed "bundled" key of one test does not make
        // every later descriptor resolve to its metadata.
        DataSource.setFileDescriptorTransform((fd, offset) -> fd.toString() + offset);
    }

    /** Opens the dialog for a row through the screen's context menu, as the user does. */
    private static Dialog trackInfo(Activity screen, int row) throws Exception
    {
        ListView rows = (ListView)screen.findViewById(android.R.id.list);
        ContextMenuBuilder menu = new ContextMenuBuilder(screen);
        // The row's view, made by the list's own adapter, is passed with the row as both position
        // and id.
        AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(
                rows.getAdapter().getView(row, null, rows), row, row);
        menu.setCurrentMenuInfo(info);
        screen.onCreateContextMenu(menu, rows, info);
        MenuItem item = null;
        // Takes the item of group 6, the last one if several match; if none matches, item stays
        // null and the test fails on getTitle.
        for (int i = 0; i < menu.size(); i++)
            if (menu.getItem(i).getGroupId() == 6)
                item = menu.getItem(i);
        assertEquals("Track info", item.getTitle().toString());
        assertTrue(screen.onContextItemSelected(item));
        // Each screen type keeps its pending loader in a different field; get() blocks until the
        // task's background work is done.
        Object task = screen instanceof Podcast3918 ? ((Podcast3918)screen).trackLoader : ((Podcast3907)screen).pendingTrackInfoTask;
        ((AsyncTask)task).get();
        // Runs what the task posted to the main thread, so the dialog is showing with the loaded
        // text before it is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id)
    {
        TextView view = (TextView)dialog.findViewById(id);
        // A hidden field reads as "", so an assertion of "" accepts either a hidden or an empty
        // field.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    @Test
    public void dialogShowsABundledTracksTags() throws Exception
    {
        // The bundled file is read through its asset descriptor.
        DataSource.setFileDescriptorTransform((fd, offset) -> "bundled");
        ShadowMediaMetadataRetriever.addMetadata("bundled", MediaMetadataRetriever.METADATA_KEY_TITLE, "Test Tone");
        ShadowMediaMetadataRetriever.addMetadata("bundled", MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, "The Host");
        ShadowMediaMetadataRetriever.addMetadata("bundled", MediaMetadataRetriever.METADATA_KEY_YEAR, "2011");
        Podcast3918 screen = Robolectric.buildActivity(Podcast3918.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // Row 0 of this screen is the bundled episode.
        Dialog dialog = trackInfo(screen, 0);

        assertTrue(dialog.isShowing());
        // The title is the playlist's; artist (or album artist), album and year are the file's.
        assertEquals("Episode 1", text(dialog, R.id.title_text));
        assertEquals("The Host", text(dialog, R.id.artist_text));
        // No album was added to the metadata, so the album field is expected empty.
        assertEquals("", text(dialog, R.id.album_text));
        assertEquals("2011", text(dialog, R.id.year_text));
        assertEquals("The first episode, bundled with the app.", text(dialog, R.id.description_text));
        assertEquals("", text(dialog, R.id.shoutcast_text));
    }

    @Test
    public void dialogShowsALiveStreamsStatusOnlineThenOffline() throws Exception
    {
        // Retries a taken default port up to 100 times, 200 ms apart, about 20 s; if it never
        // binds, server stays null and setSongTitle fails.
        for (int i = 0; server == null && i < 100; i++)
        {
            try
            {
                server = new StandInPodcastServer().start(StandInPodcastServer.DEFAULT_PORT);
            }
            catch (java.net.BindException e)
            {
                Thread.sleep(200); // another run on this machine holds the port for a moment
            }
        }
        server.setSongTitle("Band - Song");
        Podcast3907 screen = Robolectric.buildActivity(Podcast3907.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = trackInfo(screen, 2);
        // The dialog's lines are expected to be joined with the platform line separator.
        String nl = System.getProperty("line.separator");
        assertEquals("Live" + nl + nl + "Band - Song", text(dialog, R.id.title_text));
        String status = text(dialog, R.id.shoutcast_text);
        assertTrue(status, status.startsWith("Online" + nl + "Listeners: "));
        // 32 is the server's LIVE_BITRATE_KBPS, reported in the status page's bitrate field.
        assertTrue(status, status.endsWith("Bitrate: 32 kbps"));

        // Robolectric prepares a managed dialog only when it creates it: let it create a new one.
        dialog.dismiss();
        // Dialog id 2 is dropped, so the next selection creates the dialog anew and it is filled
        // with the new status.
        screen.removeDialog(2);
        // With the stream offline the status page reports 0 listeners and status 0, and /live
        // answers 503.
        server.setLiveOnline(false);
        status = text(trackInfo(screen, 2), R.id.shoutcast_text);
        assertTrue(status, status.startsWith("Offline" + nl));
    }
}
