package com.mivorio.dev236075.app245542;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * One run per podcast of 3917-3928 for each job of its list and episode screens: the list shows its
 * tracks and opens the episode screen, which plays and pauses; download, cancel and delete; the
 * context menu's and the buttons' playback; repeat; go to current track; refresh of a feed.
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
     * Runs the playlist manager requests the screen started (load, then expand of a feed), as the
     * service would.
     */
    private void runPlaylistManager(Activity list) throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 4; i++) {
            Intent request = shadowOf(app).getNextStartedService();
            while (request != null && !request.getComponent().getClassName().endsWith("_PlaylistManager")) {
                request = shadowOf(app).getNextStartedService();
            }
            if (request == null) {
                return;
            }
            startServer();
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
        android.view.MenuItem trackInfo = contextMenuItem(list, 0, 6);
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

    private FileDownloader downloader;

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

    /** Delivers what the screens started to the player, the cache and the downloader until the condition holds. */
    private void runUntil(java.util.function.BooleanSupplier condition) throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 300; i++) {
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                String service = intent.getComponent().getClassName();
                if (service.equals(AudioService.class.getName())) {
                    audio.onStartCommand(intent, 0, ++startId);
                } else if (service.equals(AudioCacheService.class.getName())) {
                    cache.onStartCommand(intent, 0, ++startId);
                } else if (service.equals(FileDownloader.class.getName())) {
                    if (downloader == null) {
                        downloader = Robolectric.buildService(FileDownloader.class, intent).create().get();
                    }
                    downloader.onStartCommand(intent, 0, ++startId);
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

    private static boolean option(Activity screen, int id) throws Exception
    {
        return (Boolean) screen.getClass().getMethod("onOptionsItemSelected", com.actionbarsherlock.view.MenuItem.class)
                .invoke(screen, new ActionMenuItem(screen, 0, id, 0, 0, ""));
    }

    private static MenuBuilder optionsMenu(Activity screen) throws Exception
    {
        MenuBuilder menu = new MenuBuilder(screen);
        screen.getClass().getMethod("onCreateOptionsMenu", com.actionbarsherlock.view.Menu.class).invoke(screen, menu);
        screen.getClass().getMethod("onPrepareOptionsMenu", com.actionbarsherlock.view.Menu.class).invoke(screen, menu);
        return menu;
    }

    /** The list screen with its playlist loaded (and a feed expanded), the stand-in server running. */
    private Activity startList() throws Exception
    {
        startServer();
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        Activity list = Robolectric.buildActivity(screen("")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        runPlaylistManager(list);
        return list;
    }

    private static boolean offers(Activity list, int row, int group)
    {
        return contextMenuItem(list, row, group) != null;
    }

    private static android.view.MenuItem contextMenuItem(Activity list, int row, int group)
    {
        ListView listView = (ListView) list.findViewById(android.R.id.list);
        ContextMenuBuilder menu = new ContextMenuBuilder(list);
        AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(
                listView.getAdapter().getView(row, null, listView), row, row);
        menu.setCurrentMenuInfo(info);
        list.onCreateContextMenu(menu, listView, info);
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getGroupId() == group) {
                return menu.getItem(i);
            }
        }
        return null;
    }

    /**
     * A remote track downloaded and then deleted from the list's context menu is offered for
     * download again by the list and by its episode screen. Six screens of this range asked the
     * cache whether it held an entry for the track, which a deleted track still has.
     */
    @Test
    public void aDeletedDownloadIsOfferedForDownloadAgainOnBothScreens() throws Exception
    {
        Activity list = startList();
        ListView listView = (ListView) list.findViewById(android.R.id.list);
        final String uri = ((AudioItem) listView.getAdapter().getItem(1)).getUri();
        list.onContextItemSelected(contextItem(12, 1));
        runUntil(() -> cache.isReady(uri));
        list.onContextItemSelected(contextItem(19, 1));
        runUntil(() -> !cache.isReady(uri));
        assertTrue(offers(list, 1, 12));

        listView.performItemClick(null, 1, 1);
        Activity episode = Robolectric.buildActivity(screen("_Episode"), shadowOf(list).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(optionsMenu(episode).findItem(R.id.download).isVisible());
    }

    /** A downloaded track plays, pauses, plays on and stops from its row's context menu. */
    @Test
    public void contextMenuPlaysPausesAndStopsADownloadedTrack() throws Exception
    {
        Activity list = startList();
        final String uri = ((AudioItem) ((ListView) list.findViewById(android.R.id.list)).getAdapter().getItem(1)).getUri();
        list.onContextItemSelected(contextItem(12, 1));
        runUntil(() -> cache.isReady(uri));

        list.onContextItemSelected(contextItem(15, 1));
        runUntil(() -> audio.getPlayerState() == PlayerState.Playing);
        assertEquals(uri, audio.getCurrentItem().getUri());
        list.onContextItemSelected(contextItem(16, 1));
        runUntil(() -> audio.getPlayerState() == PlayerState.Paused);
        list.onContextItemSelected(contextItem(15, 1));
        runUntil(() -> audio.getPlayerState() == PlayerState.Playing);
        list.onContextItemSelected(contextItem(17, 1));
        runUntil(() -> audio.getPlayerState() == PlayerState.Stopped);
    }

    /**
     * While a track downloads, Cancel on its list row and on its episode screen asks the downloader
     * to cancel it. The screens that asked the cache for an entry instead of a downloaded copy
     * offered no Cancel then.
     */
    @Test
    public void cancelOnBothScreensCancelsTheTracksDownload() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        Activity list = startList();
        String uri = ((AudioItem) ((ListView) list.findViewById(android.R.id.list)).getAdapter().getItem(1)).getUri();
        ((ListView) list.findViewById(android.R.id.list)).performItemClick(null, 1, 1);
        Activity episode = Robolectric.buildActivity(screen("_Episode"), shadowOf(list).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        cache.setState(uri, CacheStatus.DOWNLOADING);
        while (shadowOf(app).getNextStartedService() != null) {
        }

        assertTrue(offers(list, 1, 13));
        list.onContextItemSelected(contextItem(13, 1));
        Intent cancel = shadowOf(app).getNextStartedService();
        assertEquals("com.mivorio.dev236075.app245542.FileDownloader.action.CANCEL", cancel.getAction());
        assertEquals(uri, cancel.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI"));

        assertTrue(optionsMenu(episode).findItem(R.id.cancel_download).isVisible());
        option(episode, R.id.cancel_download);
        cancel = shadowOf(app).getNextStartedService();
        assertEquals("com.mivorio.dev236075.app245542.FileDownloader.action.CANCEL", cancel.getAction());
        assertEquals(uri, cancel.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI"));
    }

    /**
     * Next and previous from the list's buttons move the player through the list; "go to current
     * track" on an episode screen of another track then shows the playing track.
     */
    @Test
    public void nextAndPreviousMoveThePlayerAndGoToCurrentTrackShowsIt() throws Exception
    {
        Activity list = startList();
        String[] titles = new String[3];
        for (int i = 0; i < 3; i++) {
            titles[i] = ((AudioItem) ((ListView) list.findViewById(android.R.id.list)).getAdapter().getItem(i)).getTitle();
        }
        list.onContextItemSelected(contextItem(14, 1));
        runUntil(() -> audio.getPlayerState() == PlayerState.Playing);
        list.findViewById(R.id.next).performClick();
        runUntil(() -> audio.getPlayerState() == PlayerState.Playing);
        assertEquals(titles[2], audio.getCurrentItem().getTitle());
        list.findViewById(R.id.prev).performClick();
        runUntil(() -> audio.getPlayerState() == PlayerState.Playing);
        assertEquals(titles[1], audio.getCurrentItem().getTitle());

        ((ListView) list.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
        Activity episode = Robolectric.buildActivity(screen("_Episode"), shadowOf(list).getNextStartedActivity()).setup().get();
        runUntil(() -> true);
        assertTrue(optionsMenu(episode).findItem(R.id.goto_current_track).isVisible());
        option(episode, R.id.goto_current_track);
        runUntil(() -> true);
        assertEquals(titles[1], ((TextView) episode.findViewById(R.id.title_text)).getText().toString());
    }

    /** The repeat entries of the list's options menu set the player's repeat mode. */
    @Test
    public void repeatMenuSetsThePlayersRepeatMode() throws Exception
    {
        Activity list = startList();
        assertTrue(option(list, R.id.repeat_mode_single));
        assertEquals(RepeatMode.ONE_TRACK, audio.getRepeatMode());
        assertTrue(option(list, R.id.repeat_mode_all));
        assertEquals(RepeatMode.ALL_TRACKS, audio.getRepeatMode());
        assertTrue(option(list, R.id.repeat_mode_off));
        assertEquals(RepeatMode.OFF, audio.getRepeatMode());
    }

    /**
     * Refresh is offered only by a feed podcast (3917, 3923) and re-expands its playlist through
     * its PlaylistManager: the list shows the feed's episodes again and keeps the playing track.
     */
    @Test
    public void refreshReExpandsAFeedPodcastsPlaylist() throws Exception
    {
        Activity list = startList();
        com.actionbarsherlock.view.MenuItem refresh = optionsMenu(list).findItem(R.id.refresh);
        boolean feed = number == 3917 || number == 3923;
        assertEquals(feed, refresh != null && refresh.isVisible());
        if (feed) {
            list.onContextItemSelected(contextItem(14, 1));
            runUntil(() -> audio.getPlayerState() == PlayerState.Playing);
            option(list, R.id.refresh);
            assertTrue(shadowOf(list).peekNextStartedService().getAction().endsWith(".PlaylistManager.action.EXPAND"));
            runPlaylistManager(list);
            ListView listView = (ListView) list.findViewById(android.R.id.list);
            assertEquals(3, listView.getAdapter().getCount());
            assertEquals("Episode 3", ((AudioItem) listView.getAdapter().getItem(2)).getTitle());
            assertTrue(optionsMenu(list).findItem(R.id.goto_current_track).isVisible());
        }
    }

    /**
     * The list's shuffle indicator toggles the player's shuffle mode and the shuffle entries of the
     * options menu set it. Most lists of this range only computed the new mode into a local, and
     * read the current one as always sequential.
     */
    @Test
    public void shuffleIndicatorAndMenuSetThePlayersShuffleMode() throws Exception
    {
        Activity list = startList();
        list.onContextItemSelected(contextItem(14, 1));
        runUntil(() -> audio.getPlayerState() == PlayerState.Playing);
        View shuffle = list.findViewById(R.id.indicator_shuffle_box);
        shuffle.performClick();
        assertEquals(ShuffleMode.SHUFFLE, audio.getShuffleMode());
        shuffle.performClick();
        assertEquals(ShuffleMode.SEQUENTIAL, audio.getShuffleMode());
        assertTrue(option(list, R.id.shuffle_mode_on));
        assertEquals(ShuffleMode.SHUFFLE, audio.getShuffleMode());
        assertTrue(option(list, R.id.shuffle_mode_off));
        assertEquals(ShuffleMode.SEQUENTIAL, audio.getShuffleMode());
    }

    /**
     * Each tap on the list's repeat indicator steps the player's repeat mode from off to one track,
     * to all tracks and back to off. The lists took the current mode as always off, so every tap
     * set repeat of one track.
     */
    @Test
    public void repeatIndicatorCyclesThePlayersRepeatMode() throws Exception
    {
        Activity list = startList();
        View repeat = list.findViewById(R.id.indicator_repeat_box);
        repeat.performClick();
        assertEquals(RepeatMode.ONE_TRACK, audio.getRepeatMode());
        repeat.performClick();
        assertEquals(RepeatMode.ALL_TRACKS, audio.getRepeatMode());
        repeat.performClick();
        assertEquals(RepeatMode.OFF, audio.getRepeatMode());
    }

    /**
     * An episode screen opened without a track index, with the playlist loaded and the cache
     * bound, builds its options menu and its play button's context menu. The screens read the URL
     * of the item at index -1, which does not exist, and crashed.
     */
    @Test
    public void episodeWithoutATrackIndexBuildsItsMenus() throws Exception
    {
        Activity list = startList();
        ((ListView) list.findViewById(android.R.id.list)).performItemClick(null, 1, 1);
        shadowOf(list).getNextStartedActivity();
        Activity episode = Robolectric.buildActivity(screen("_Episode"), new Intent(list, screen("_Episode"))).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(optionsMenu(episode).findItem(R.id.delete).isVisible());
        episode.onCreateContextMenu(new ContextMenuBuilder(episode), episode.findViewById(R.id.play), null);
    }

    /**
     * The episode screen of a downloaded track offers Delete, which removes the download. The
     * screens required the track to be both not downloaded and downloaded, so Delete never showed.
     */
    @Test
    public void episodeMenuOffersDeleteForADownloadedTrack() throws Exception
    {
        Activity list = startList();
        ListView listView = (ListView) list.findViewById(android.R.id.list);
        final String uri = ((AudioItem) listView.getAdapter().getItem(1)).getUri();
        list.onContextItemSelected(contextItem(12, 1));
        runUntil(() -> cache.isReady(uri));

        listView.performItemClick(null, 1, 1);
        Activity episode = Robolectric.buildActivity(screen("_Episode"), shadowOf(list).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(optionsMenu(episode).findItem(R.id.delete).isVisible());
        option(episode, R.id.delete);
        runUntil(() -> !cache.isReady(uri));
    }

    /**
     * The episode screen of a feed episode (3917, 3923) shows the episode's artist (the feed's
     * itunes:author); the bundled tracks of the other podcasts have none. The screens never filled
     * in the artist, so it was always hidden.
     */
    @Test
    public void aFeedEpisodeShowsItsArtist() throws Exception
    {
        Activity list = startList();
        ((ListView) list.findViewById(android.R.id.list)).performItemClick(null, 1, 1);
        Activity episode = Robolectric.buildActivity(screen("_Episode"), shadowOf(list).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView artist = (TextView) episode.findViewById(R.id.artist_text);
        if (number == 3917 || number == 3923) {
            assertEquals("Host", artist.getText().toString());
            assertEquals(View.VISIBLE, artist.getVisibility());
        } else {
            assertEquals(View.GONE, artist.getVisibility());
        }
    }

    /**
     * An episode screen moved to a track with no saved position plays it from the start, not from
     * where the bar stood for the track shown before. The episode screens left the bar as it was
     * while the player was not on the new track, and Play sent that position as its start.
     */
    @Test
    public void episodeMovedToAnotherTrackPlaysItFromTheStart() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        Activity list = startList();
        shadowOf(app).declareActionUnbindable("com.mivorio.dev236075.app245542.audio.action.START");
        ListView listView = (ListView) list.findViewById(android.R.id.list);
        cache.putInt(((AudioItem) listView.getAdapter().getItem(2)).getUri(), 50);
        listView.performItemClick(null, 2, 2);
        ActivityController<? extends Activity> episode =
                Robolectric.buildActivity(screen("_Episode"), shadowOf(list).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(50, ((SeekBar) episode.get().findViewById(R.id.seekbar)).getProgress());

        listView.performItemClick(null, 1, 1);
        episode.newIntent(shadowOf(list).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        while (shadowOf(app).getNextStartedService() != null) {
        }
        episode.get().findViewById(R.id.play).performClick();
        Intent play = shadowOf(app).getNextStartedService();
        assertEquals(1, play.getIntExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", -1));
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
        runPlaylistManager(list.get());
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
