package com.mivorio.dev236075.app245542;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Environment;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import com.mivorio.dev236075.app245542.stub.StandInPodcastServer;

import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.android.internal.view.menu.ContextMenuBuilder;

/**
 * One run per podcast of 3905-3916: the list shows its tracks, a click opens the episode screen
 * with the track's index, and the episode screen shows that track's title. Feed podcasts (3905,
 * 3909) fill their list through their PlaylistManager, which reads the feed from the stand-in
 * server. Then the jobs of both screens: play and pause, download, cancel and delete, next and
 * previous, go to current track, repeat, refresh, track info.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class Podcasts3905to3916Test
{
    @ParameterizedRobolectricTestRunner.Parameters(name = "Podcast{0}")
    public static Collection<Object[]> podcasts()
    {
        List<Object[]> list = new ArrayList<Object[]>();
        for (int n = 3905; n <= 3916; n++) {
            list.add(new Object[] { Integer.valueOf(n) });
        }
        return list;
    }

    private final int number;

    public Podcasts3905to3916Test(Integer number)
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
    private FileDownloader downloader;
    private int startId;

    @After
    public void stopServer()
    {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Runs the PlaylistManager requests the screen started, as the system would, until none is left.
     * The stand-in server that serves the feeds runs from the first request on.
     */
    private void runManagers(Activity screen) throws Exception
    {
        Intent next;
        while ((next = shadowOf(screen).getNextStartedService()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().endsWith("_PlaylistManager")) {
                startServer();
                Class<?> type = Class.forName(next.getComponent().getClassName());
                Object manager = Robolectric.buildService(type.asSubclass(android.app.Service.class), next).create().get();
                Method handle = type.getDeclaredMethod("onHandleIntent", Intent.class);
                handle.setAccessible(true);
                handle.invoke(manager, next);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    private void startServer() throws Exception
    {
        for (int i = 0; server == null && i < 100; i++) {
            try {
                server = new StandInPodcastServer().start(StandInPodcastServer.DEFAULT_PORT);
            } catch (java.net.BindException e) {
                // Another run on this machine holds the port: wait a little.
                Thread.sleep(200);
            }
        }
    }

    /**
     * Runs what the screens started (player, cache, downloader, managers), as the system would,
     * until the condition holds.
     */
    private void runUntil(BooleanSupplier condition) throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 500; i++) {
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                String name = intent.getComponent().getClassName();
                if (name.equals(AudioService.class.getName())) {
                    audio.onStartCommand(intent, 0, ++startId);
                } else if (name.equals(AudioCacheService.class.getName())) {
                    cache.onStartCommand(intent, 0, ++startId);
                } else if (name.equals(FileDownloader.class.getName())) {
                    if (downloader == null) {
                        downloader = Robolectric.buildService(FileDownloader.class, intent).create().get();
                    }
                    downloader.onStartCommand(intent, 0, ++startId);
                } else if (name.endsWith("_PlaylistManager")) {
                    startServer();
                    Class<?> type = Class.forName(name);
                    Object manager = Robolectric.buildService(type.asSubclass(android.app.Service.class), intent).create().get();
                    Method handle = type.getDeclaredMethod("onHandleIntent", Intent.class);
                    handle.setAccessible(true);
                    handle.invoke(manager, intent);
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean() && shadowOf(app).peekNextStartedService() == null) {
                return;
            }
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static RoboMenuItem contextItem(int group, int row)
    {
        RoboMenuItem item = new RoboMenuItem(row);
        item.setGroupId(group);
        return item;
    }

    /** The list's context menu for a row, as the screen builds it. */
    private static ContextMenuBuilder contextMenu(Activity list, int row)
    {
        ListView listView = (ListView) list.findViewById(android.R.id.list);
        ContextMenuBuilder menu = new ContextMenuBuilder(list);
        AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(
                listView.getAdapter().getView(row, null, listView), row, row);
        menu.setCurrentMenuInfo(info);
        list.onCreateContextMenu(menu, listView, info);
        return menu;
    }

    /** The entry of a group in the list's context menu for a row, or null if it offers none. */
    private static MenuItem contextEntry(Activity list, int group, int row)
    {
        ContextMenuBuilder menu = contextMenu(list, row);
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getGroupId() == group) {
                return menu.getItem(i);
            }
        }
        return null;
    }

    /** The groups of the entries the list's context menu offers for a row. */
    private static List<Integer> contextGroups(Activity list, int row)
    {
        ContextMenuBuilder menu = contextMenu(list, row);
        List<Integer> groups = new ArrayList<Integer>();
        for (int i = 0; i < menu.size(); i++) {
            groups.add(Integer.valueOf(menu.getItem(i).getGroupId()));
        }
        return groups;
    }

    private static boolean option(Activity screen, int id) throws Exception
    {
        com.actionbarsherlock.view.MenuItem item = new ActionMenuItem(screen, 0, id, 0, 0, "");
        return (Boolean) screen.getClass().getMethod("onOptionsItemSelected", com.actionbarsherlock.view.MenuItem.class).invoke(screen, item);
    }

    @Before
    public void bindServices()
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
        runManagers(list);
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

    @Test
    public void stoppingTheListReleasesThePlayerAndTheCache() throws Exception
    {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen("")).setup();
        shadowOf(Looper.getMainLooper()).idle();
        runManagers(controller.get());
        controller.pause().stop();
        assertEquals(2, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
    }

    /**
     * The episode screen's play button plays the shown track and its pause button pauses it. Six
     * screens of this range built their play and pause listeners under other names.
     */
    @Test
    public void playButtonPlaysTheShownTrackAndPauseButtonPausesIt() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        Activity list = Robolectric.buildActivity(screen("")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        runManagers(list);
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
        runManagers(list);
        MenuItem trackInfo = contextEntry(list, 6, 0);
        assertNotNull(trackInfo);
        list.onContextItemSelected(trackInfo);
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        String[] descriptions = list.getResources().getStringArray(
                list.getResources().getIdentifier("Podcast" + number + "_track_descriptions", "array", list.getPackageName()));
        AudioItem first = (AudioItem) ((ListView) list.findViewById(android.R.id.list)).getAdapter().getItem(0);
        assertEquals(first.getTitle(), ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
        assertEquals(descriptions[0], ((TextView) dialog.findViewById(R.id.description_text)).getText().toString());
    }

    /**
     * A remote track from the list's context menu: streamed, it still offers Download; downloaded,
     * it offers Delete instead; deleted, Download again. Seven lists of this range told a
     * downloaded track by the cache merely knowing its address, which streaming already gives it.
     */
    @Test
    public void contextMenuOffersDownloadUntilTheTrackIsDownloadedAndAgainOnceDeleted() throws Exception
    {
        startServer();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        Activity list = Robolectric.buildActivity(screen("")).setup().get();
        runUntil(() -> true);
        String uri = ((AudioItem) ((ListView) list.findViewById(android.R.id.list)).getAdapter().getItem(1)).getUri();

        list.onContextItemSelected(contextItem(14, 1));
        runUntil(() -> audio.getPlayerState() == PlayerState.Playing);
        assertEquals(1, audio.getCurrentIndex());
        assertTrue(contextGroups(list, 1).contains(12));

        list.onContextItemSelected(contextItem(12, 1));
        runUntil(() -> cache.isReady(uri));
        assertTrue(contextGroups(list, 1).contains(19));
        assertFalse(contextGroups(list, 1).contains(12));

        list.onContextItemSelected(contextItem(19, 1));
        runUntil(() -> !cache.isReady(uri));
        assertTrue(contextGroups(list, 1).contains(12));
    }

    /**
     * While a track downloads, Cancel on its list row and on its episode screen asks the
     * downloader to cancel it. Lists that took the cache's entry for a downloaded copy offered no
     * Cancel then.
     */
    @Test
    public void cancelOnBothScreensCancelsTheTracksDownload() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        Activity list = Robolectric.buildActivity(screen("")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        runManagers(list);
        String uri = ((AudioItem) ((ListView) list.findViewById(android.R.id.list)).getAdapter().getItem(1)).getUri();
        ((ListView) list.findViewById(android.R.id.list)).performItemClick(null, 1, 1);
        Activity episode = Robolectric.buildActivity(screen("_Episode"), shadowOf(list).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        cache.setState(uri, CacheStatus.DOWNLOADING);
        while (shadowOf(app).getNextStartedService() != null) {
        }

        assertTrue(contextGroups(list, 1).contains(13));
        list.onContextItemSelected(contextItem(13, 1));
        Intent cancel = shadowOf(app).getNextStartedService();
        assertEquals("com.mivorio.dev236075.app245542.FileDownloader.action.CANCEL", cancel.getAction());
        assertEquals(uri, cancel.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI"));

        com.actionbarsherlock.internal.view.menu.MenuBuilder menu = new com.actionbarsherlock.internal.view.menu.MenuBuilder(episode);
        episode.getClass().getMethod("onCreateOptionsMenu", com.actionbarsherlock.view.Menu.class).invoke(episode, menu);
        episode.getClass().getMethod("onPrepareOptionsMenu", com.actionbarsherlock.view.Menu.class).invoke(episode, menu);
        assertTrue(menu.findItem(R.id.cancel_download).isVisible());
        option(episode, R.id.cancel_download);
        cancel = shadowOf(app).getNextStartedService();
        assertEquals("com.mivorio.dev236075.app245542.FileDownloader.action.CANCEL", cancel.getAction());
        assertEquals(uri, cancel.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI"));
    }

    /**
     * Next and previous from the list's buttons move the player through the list; "go to current
     * track" then opens the playing track's episode screen.
     */
    @Test
    public void nextAndPreviousMoveThePlayerAndGoToCurrentTrackOpensIt() throws Exception
    {
        startServer();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        Activity list = Robolectric.buildActivity(screen("")).setup().get();
        runUntil(() -> true);
        list.onContextItemSelected(contextItem(14, 1));
        runUntil(() -> audio.getPlayerState() == PlayerState.Playing);

        list.findViewById(R.id.next).performClick();
        runUntil(() -> audio.getPlayerState() == PlayerState.Playing);
        assertEquals(2, audio.getCurrentIndex());
        list.findViewById(R.id.prev).performClick();
        runUntil(() -> audio.getPlayerState() == PlayerState.Playing);
        assertEquals(1, audio.getCurrentIndex());

        assertTrue(option(list, R.id.goto_current_track));
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals("com.mivorio.dev236075.app245542.Podcast" + number + "_Episode", opened.getComponent().getClassName());
        assertEquals(1, opened.getIntExtra("TRACK_INDEX", -1));
    }

    /** The repeat entries of the list's options menu set the player's repeat mode. */
    @Test
    public void repeatMenuSetsThePlayersRepeatMode() throws Exception
    {
        Activity list = Robolectric.buildActivity(screen("")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        runManagers(list);
        assertTrue(option(list, R.id.repeat_mode_single));
        assertEquals(RepeatMode.ONE_TRACK, audio.getRepeatMode());
        assertTrue(option(list, R.id.repeat_mode_all));
        assertEquals(RepeatMode.ALL_TRACKS, audio.getRepeatMode());
        assertTrue(option(list, R.id.repeat_mode_off));
        assertEquals(RepeatMode.OFF, audio.getRepeatMode());
    }

    /**
     * The episode screen's play button streams a remote track: the service is asked to play it.
     * Podcast3911's episode screen let a remote track fall into its branch for unplayable ones.
     */
    @Test
    public void episodePlayButtonStreamsARemoteTrack() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        Activity list = Robolectric.buildActivity(screen("")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        runManagers(list);
        ((ListView) list.findViewById(android.R.id.list)).performItemClick(null, 1, 1);
        Activity episode = Robolectric.buildActivity(screen("_Episode"), shadowOf(list).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        while (shadowOf(app).getNextStartedService() != null) {
        }

        episode.findViewById(R.id.play).performClick();
        Intent play = shadowOf(app).getNextStartedService();
        assertEquals("com.mivorio.dev236075.app245542.audio.action.PLAY", play.getAction());
        assertEquals(1, play.getIntExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", -1));
    }

    /**
     * Refresh is offered only by a feed podcast (3905, 3909) and re-expands its playlist through
     * its PlaylistManager: the list shows the feed's episodes again and keeps the playing track.
     */
    @Test
    public void refreshReExpandsAFeedPodcastsPlaylist() throws Exception
    {
        Activity list = Robolectric.buildActivity(screen("")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        runManagers(list);
        com.actionbarsherlock.internal.view.menu.MenuBuilder menu = new com.actionbarsherlock.internal.view.menu.MenuBuilder(list);
        list.getClass().getMethod("onCreateOptionsMenu", com.actionbarsherlock.view.Menu.class).invoke(list, menu);
        list.getClass().getMethod("onPrepareOptionsMenu", com.actionbarsherlock.view.Menu.class).invoke(list, menu);
        com.actionbarsherlock.view.MenuItem refresh = menu.findItem(R.id.refresh);
        boolean feed = number == 3905 || number == 3909;
        assertEquals(feed, refresh != null && refresh.isVisible());
        if (feed) {
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
            list.onContextItemSelected(contextItem(14, 1));
            runUntil(() -> audio.getPlayerState() == PlayerState.Playing);
            list.getClass().getMethod("onOptionsItemSelected", com.actionbarsherlock.view.MenuItem.class).invoke(list, refresh);
            Intent expand = shadowOf(list).peekNextStartedService();
            assertEquals("com.mivorio.dev236075.app245542.Podcast" + number + ".PlaylistManager.action.EXPAND", expand.getAction());
            runUntil(() -> true);
            ListView listView = (ListView) list.findViewById(android.R.id.list);
            assertEquals(3, listView.getAdapter().getCount());
            assertEquals("Episode 3", ((AudioItem) listView.getAdapter().getItem(2)).getTitle());
            // The refreshed copy takes over the playing track (Podcast3909 took a copy with the
            // same tracks for the service's own playlist and lost it).
            assertTrue(option(list, R.id.goto_current_track));
            assertEquals(1, shadowOf(list).getNextStartedActivity().getIntExtra("TRACK_INDEX", -1));
        }
    }

    /**
     * The repeat indicator of the list steps the player from off to one track, to all tracks and
     * back to off. The lists began each tap from off, so every tap set one track.
     */
    @Test
    public void repeatIndicatorCyclesThePlayersRepeatMode() throws Exception
    {
        Activity list = Robolectric.buildActivity(screen("")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        runManagers(list);
        View repeat = list.findViewById(R.id.indicator_repeat_box);
        repeat.performClick();
        assertEquals(RepeatMode.ONE_TRACK, audio.getRepeatMode());
        repeat.performClick();
        assertEquals(RepeatMode.ALL_TRACKS, audio.getRepeatMode());
        repeat.performClick();
        assertEquals(RepeatMode.OFF, audio.getRepeatMode());
    }

    /**
     * The shuffle indicator toggles the player's shuffle mode and the shuffle menu entry sets it.
     * The lists only computed the new mode, and read the current one as always sequential.
     */
    @Test
    public void shuffleIndicatorAndMenuSetThePlayersShuffleMode() throws Exception
    {
        Activity list = Robolectric.buildActivity(screen("")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        runManagers(list);
        View shuffle = list.findViewById(R.id.indicator_shuffle_box);
        shuffle.performClick();
        assertEquals(ShuffleMode.SHUFFLE, audio.getShuffleMode());
        shuffle.performClick();
        assertEquals(ShuffleMode.SEQUENTIAL, audio.getShuffleMode());
        assertTrue(option(list, R.id.shuffle_mode_on));
        assertEquals(ShuffleMode.SHUFFLE, audio.getShuffleMode());
    }

    private static com.actionbarsherlock.internal.view.menu.MenuBuilder optionsMenu(Activity screen) throws Exception
    {
        com.actionbarsherlock.internal.view.menu.MenuBuilder menu = new com.actionbarsherlock.internal.view.menu.MenuBuilder(screen);
        screen.getClass().getMethod("onCreateOptionsMenu", com.actionbarsherlock.view.Menu.class).invoke(screen, menu);
        screen.getClass().getMethod("onPrepareOptionsMenu", com.actionbarsherlock.view.Menu.class).invoke(screen, menu);
        return menu;
    }

    /**
     * A downloaded track's episode screen offers Delete in its options menu. The screens asked
     * for a track both not yet downloaded and downloaded, so Delete never showed.
     */
    @Test
    public void episodeMenuOffersDeleteForADownloadedTrack() throws Exception
    {
        startServer();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity list = Robolectric.buildActivity(screen("")).setup().get();
        runUntil(() -> true);
        ListView listView = (ListView) list.findViewById(android.R.id.list);
        String uri = ((AudioItem) listView.getAdapter().getItem(1)).getUri();
        list.onContextItemSelected(contextItem(12, 1));
        runUntil(() -> cache.isReady(uri));

        listView.performItemClick(null, 1, 1);
        Activity episode = Robolectric.buildActivity(screen("_Episode"), shadowOf(list).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(optionsMenu(episode).findItem(R.id.delete).isVisible());
    }

    /**
     * An episode screen started without a track index shows none, and its menus still build once
     * the cache connects. The screens read the address of the item at index -1, which is null.
     */
    @Test
    public void episodeWithoutATrackIndexBuildsItsMenus() throws Exception
    {
        Activity list = Robolectric.buildActivity(screen("")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        runManagers(list);
        ((ListView) list.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Intent noIndex = new Intent(list, screen("_Episode"));
        Activity episode = Robolectric.buildActivity(screen("_Episode"), noIndex).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(optionsMenu(episode).findItem(R.id.delete).isVisible());
    }

    /**
     * The play button of a bundled track works before the cache has connected: the player is
     * asked to play it. Some screens stored the start position in the not yet connected cache.
     */
    @Test
    public void playButtonOfABundledTrackWorksBeforeTheCacheConnects() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        Activity list = Robolectric.buildActivity(screen("")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        runManagers(list);
        ((ListView) list.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(list).getNextStartedActivity();
        while (shadowOf(app).getNextStartedService() != null) {
        }

        // The cache does not connect.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, AudioCacheService.class));
        Activity episode = Robolectric.buildActivity(screen("_Episode"), opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        episode.findViewById(R.id.play).performClick();
        Intent play = null;
        Intent next;
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            if ("com.mivorio.dev236075.app245542.audio.action.PLAY".equals(next.getAction())) {
                play = next;
            }
        }
        assertNotNull(play);
        assertEquals(0, play.getIntExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", -1));
    }

    /**
     * The episode screen of a feed episode (3905, 3909) shows the episode's artist (the feed's
     * itunes:author); the bundled tracks of the other podcasts have none. The screens never filled
     * in the artist, so it was always hidden.
     */
    @Test
    public void aFeedEpisodeShowsItsArtist() throws Exception
    {
        Activity list = Robolectric.buildActivity(screen("")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        runManagers(list);
        ((ListView) list.findViewById(android.R.id.list)).performItemClick(null, 1, 1);
        Activity episode = Robolectric.buildActivity(screen("_Episode"), shadowOf(list).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView artist = (TextView) episode.findViewById(R.id.artist_text);
        if (number == 3905 || number == 3909) {
            assertEquals("Host", artist.getText().toString());
            assertEquals(View.VISIBLE, artist.getVisibility());
        } else {
            assertEquals(View.GONE, artist.getVisibility());
        }
    }

    /**
     * An episode screen moved to a track with no saved position plays it from the start, not from
     * where the bar stood for the track shown before. Without the player connected, the episode
     * screens left the bar as it was, and Play sent that position as its start.
     */
    @Test
    public void episodeMovedToAnotherTrackPlaysItFromTheStart() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        Activity list = Robolectric.buildActivity(screen("")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        runManagers(list);
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, AudioService.class));
        ListView listView = (ListView) list.findViewById(android.R.id.list);
        cache.putInt(((AudioItem) listView.getAdapter().getItem(1)).getUri(), 50);
        listView.performItemClick(null, 1, 1);
        ActivityController<? extends Activity> episode =
                Robolectric.buildActivity(screen("_Episode"), shadowOf(list).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(50, ((SeekBar) episode.get().findViewById(R.id.seekbar)).getProgress());

        listView.performItemClick(null, 0, 0);
        episode.newIntent(shadowOf(list).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        while (shadowOf(app).getNextStartedService() != null) {
        }
        episode.get().findViewById(R.id.play).performClick();
        Intent play = shadowOf(app).getNextStartedService();
        assertEquals("com.mivorio.dev236075.app245542.audio.action.PLAY", play.getAction());
        assertEquals(0, play.getIntExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", -1));
        assertEquals(0, play.getIntExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", -1));
    }

    /**
     * A list or episode screen that comes back to an idle player hands it its playlist in the
     * player's state, not in the one it was left in (Playing, as saved while a track played).
     */
    @Test
    public void aPlaylistHandedOverOnABindTakesThePlayersState() throws Exception
    {
        ActivityController<? extends Activity> list = Robolectric.buildActivity(screen("")).setup();
        shadowOf(Looper.getMainLooper()).idle();
        runManagers(list.get());
        ((ListView) list.get().findViewById(android.R.id.list)).performItemClick(null, 0, 0);
        ActivityController<? extends Activity> episode =
                Robolectric.buildActivity(screen("_Episode"), shadowOf(list.get()).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        for (ActivityController<? extends Activity> screen : java.util.Arrays.asList(list, episode)) {
            Playlist playlist = audio.getPlaylist();
            screen.pause().stop();
            playlist.setPlayerState(PlayerState.Playing);
            audio.setPlaylist(null);
            screen.restart().resume();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(screen.get().getClass().getSimpleName(), PlayerState.Stopped, audio.getPlaylist().getPlayerState());
        }
    }
}
