package com.mivorio.dev236075.app245542;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.android.internal.view.menu.ContextMenuBuilder;
import com.mivorio.dev236075.app245542.stub.StandInPodcastServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/**
 * One run per podcast of 3917-3928: the list shows its tracks, a click opens the episode screen
 * with the track's index, and the episode screen shows that track's title.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class Podcasts3917to3928Test
{
    @ParameterizedRobolectricTestRunner.Parameters(name = "Podcast{0}")
    public static Collection<Object[]> podcasts()
    {
        List<Object[]> list = new ArrayList<Object[]>();
        for (int n = 3917; n <= 3928; n++) {
            list.add(new Object[] { Integer.valueOf(n) });
        }
        return list;
    }

    private final int number;

    public Podcasts3917to3928Test(Integer number)
    {
        this.number = number.intValue();
    }

    private Class<? extends Activity> screen(String suffix) throws Exception
    {
        return Class.forName("com.mivorio.dev236075.app245542.Podcast" + number + suffix).asSubclass(Activity.class);
    }

    private static void bind(Application app, Intent intent, IBinder binder)
    {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), binder);
    }

    private StandInPodcastServer server;
    private AudioService audio;
    private AudioCacheService cache;
    private int startId;

    @After
    public void stopServer()
    {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Runs the playlist manager requests the screen started (load, then expand of a feed) until the
     * list has its adapter, as the service would.
     */
    private void runPlaylistManager(Activity list) throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 4 && ((ListView) list.findViewById(android.R.id.list)).getAdapter() == null; i++) {
            Intent request = shadowOf(app).getNextStartedService();
            while (request != null && !request.getComponent().getClassName().endsWith("_PlaylistManager")) {
                request = shadowOf(app).getNextStartedService();
            }
            if (request == null) {
                return;
            }
            if (server == null) {
                server = new StandInPodcastServer().start(StandInPodcastServer.DEFAULT_PORT);
            }
            Class<? extends IntentService> manager = Class.forName(request.getComponent().getClassName()).asSubclass(IntentService.class);
            IntentService service = Robolectric.buildService(manager, request).create().get();
            java.lang.reflect.Method handle = manager.getDeclaredMethod("onHandleIntent", Intent.class);
            handle.setAccessible(true);
            handle.invoke(service, request);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Before
    public void bindServices() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        cache = Robolectric.buildService(AudioCacheService.class).create().get();
        bind(app, new Intent("com.mivorio.dev236075.app245542.AudioCache.action.START", null, app, AudioCacheService.class),
                cache.onBind(null));
        audio = Robolectric.buildService(AudioService.class).create().get();
        bind(app, new Intent("com.mivorio.dev236075.app245542.audio.action.START", null, app, AudioService.class),
                audio.onBind(null));
    }

    @Test
    public void listShowsTracksAndAClickOpensTheEpisode() throws Exception
    {
        Activity list = Robolectric.buildActivity(screen("")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        runPlaylistManager(list);
        ListView listView = (ListView) list.findViewById(android.R.id.list);
        String[] titles = list.getResources().getStringArray(
                list.getResources().getIdentifier("Podcast" + number + "_track_titles", "array", list.getPackageName()));
        assertTrue(listView.getAdapter().getCount() > 0);
        AudioItem first = (AudioItem) listView.getAdapter().getItem(0);
        assertEquals(titles[0], first.getTitle());

        listView.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals("com.mivorio.dev236075.app245542.Podcast" + number + "_Episode", opened.getComponent().getClassName());
        assertEquals(0, opened.getIntExtra("TRACK_INDEX", -1));

        Activity episode = Robolectric.buildActivity(screen("_Episode"), opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView title = (TextView) episode.findViewById(R.id.title_text);
        assertEquals(titles[0], title.getText().toString());
    }

    /**
     * The episode screen's play button plays the shown track and its pause button pauses it. Two
     * screens of this range had the two listeners swapped.
     */
    @Test
    public void playButtonPlaysTheShownTrackAndPauseButtonPausesIt() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        Activity list = Robolectric.buildActivity(screen("")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        runPlaylistManager(list);
        ((ListView) list.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Activity episode = Robolectric.buildActivity(screen("_Episode"), shadowOf(list).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        while (shadowOf(app).getNextStartedService() != null) {
        }

        episode.findViewById(R.id.play).performClick();
        Intent play = shadowOf(app).getNextStartedService();
        assertEquals("com.mivorio.dev236075.app245542.audio.action.PLAY", play.getAction());
        assertEquals(0, play.getIntExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", -1));
        audio.onStartCommand(play, 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        while (shadowOf(app).getNextStartedService() != null) {
        }

        episode.findViewById(R.id.pause).performClick();
        Intent pause = shadowOf(app).getNextStartedService();
        assertEquals("com.mivorio.dev236075.app245542.audio.action.PAUSE", pause.getAction());
    }

    /**
     * Track info of the bundled first track from the list's context menu: its tags cannot be read
     * here, so the dialog falls back to the item's own title and description.
     */
    @Test
    public void trackInfoOfABundledTrackShowsItsTitleAndDescription() throws Exception
    {
        Activity list = Robolectric.buildActivity(screen("")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        runPlaylistManager(list);
        RoboMenuItem trackInfo = new RoboMenuItem(0);
        trackInfo.setGroupId(6);
        list.onContextItemSelected(trackInfo);
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        String[] descriptions = list.getResources().getStringArray(
                list.getResources().getIdentifier("Podcast" + number + "_track_descriptions", "array", list.getPackageName()));
        AudioItem first = (AudioItem) ((ListView) list.findViewById(android.R.id.list)).getAdapter().getItem(0);
        assertEquals(first.getTitle(), ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
        assertEquals(descriptions[0], ((TextView) dialog.findViewById(R.id.description_text)).getText().toString());
    }

    /** Delivers what the screens started to the cache services and the downloader until the condition holds. */
    private void runCacheUntil(java.util.function.BooleanSupplier condition) throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                String service = intent.getComponent().getClassName();
                if (service.equals(AudioCacheService.class.getName())) {
                    cache.onStartCommand(intent, 0, ++startId);
                } else if (service.equals(FileDownloader.class.getName())) {
                    Robolectric.buildService(FileDownloader.class, intent).create().startCommand(0, ++startId);
                } else if (service.equals(AudioCacheSaver.class.getName())) {
                    Robolectric.buildService(AudioCacheSaver.class, intent).create().get().onHandleIntent(intent);
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static boolean offers(Activity list, int row, int group)
    {
        ListView listView = (ListView) list.findViewById(android.R.id.list);
        ContextMenuBuilder menu = new ContextMenuBuilder(list);
        AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(
                listView.getAdapter().getView(row, null, listView), row, row);
        menu.setCurrentMenuInfo(info);
        list.onCreateContextMenu(menu, listView, info);
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getGroupId() == group) {
                return true;
            }
        }
        return false;
    }

    /**
     * A remote track downloaded and then deleted from the list's context menu is offered for
     * download again by the list and by its episode screen. Six screens of this range asked the
     * cache whether it held an entry for the track, which a deleted track still has.
     */
    @Test
    public void aDeletedDownloadIsOfferedForDownloadAgainOnBothScreens() throws Exception
    {
        server = new StandInPodcastServer().start(StandInPodcastServer.DEFAULT_PORT);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        Activity list = Robolectric.buildActivity(screen("")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        runPlaylistManager(list);
        ListView listView = (ListView) list.findViewById(android.R.id.list);
        final String uri = ((AudioItem) listView.getAdapter().getItem(1)).getUri();
        RoboMenuItem download = new RoboMenuItem(1);
        download.setGroupId(12);
        list.onContextItemSelected(download);
        runCacheUntil(() -> cache.isReady(uri));
        RoboMenuItem delete = new RoboMenuItem(1);
        delete.setGroupId(19);
        list.onContextItemSelected(delete);
        runCacheUntil(() -> !cache.isReady(uri));
        assertTrue(offers(list, 1, 12));

        listView.performItemClick(null, 1, 1);
        Activity episode = Robolectric.buildActivity(screen("_Episode"), shadowOf(list).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        MenuBuilder menu = new MenuBuilder(episode);
        episode.getClass().getMethod("onCreateOptionsMenu", com.actionbarsherlock.view.Menu.class).invoke(episode, menu);
        episode.getClass().getMethod("onPrepareOptionsMenu", com.actionbarsherlock.view.Menu.class).invoke(episode, menu);
        assertTrue(menu.findItem(R.id.download).isVisible());
    }
}
