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
import android.media.MediaMetadataRetriever;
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
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * One run per podcast of 3893-3904: the list shows its tracks, a click opens the episode screen
 * with the track's index, and the episode screen shows that track's title.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class Podcasts3893to3904Test
{
    @ParameterizedRobolectricTestRunner.Parameters(name = "Podcast{0}")
    public static Collection<Object[]> podcasts()
    {
        List<Object[]> list = new ArrayList<Object[]>();
        for (int n = 3893; n <= 3904; n++) {
            list.add(new Object[] { Integer.valueOf(n) });
        }
        return list;
    }

    private final int number;

    public Podcasts3893to3904Test(Integer number)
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
    private FileDownloader downloader;

    @After
    public void stopServer()
    {
        if (server != null) {
            server.stop();
        }
        DataSource.setFileDescriptorTransform((fd, offset) -> fd.toString() + offset);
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
        for (int i = 0; server == null && i < 100; i++) {
            try {
                server = new StandInPodcastServer().start(StandInPodcastServer.DEFAULT_PORT);
            } catch (java.net.BindException e) {
                // Another run on this machine serves the same folder on that port: wait a little.
                Thread.sleep(200);
            }
        }
        Application app = RuntimeEnvironment.getApplication();
        cache = Robolectric.buildService(AudioCacheService.class).create().get();
        bind(app, new Intent("com.mivorio.dev236075.app245542.AudioCache.action.START", null, app, AudioCacheService.class),
                cache.onBind(null));
        audio = Robolectric.buildService(AudioService.class).create().get();
        // Any bind (START, or the PLAY intents the screens also bind with) reaches the player.
        shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app, AudioService.class), audio.onBind(null));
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
     * Track info of the bundled first track from the list's context menu: the dialog shows the
     * item's own title and description, and the year from the file's tags.
     */
    @Test
    public void trackInfoOfABundledTrackShowsItsTitleAndDescription() throws Exception
    {
        DataSource.setFileDescriptorTransform((fd, offset) -> "bundled");
        ShadowMediaMetadataRetriever.addMetadata("bundled", MediaMetadataRetriever.METADATA_KEY_YEAR, "2011");
        Activity list = Robolectric.buildActivity(screen("")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        runPlaylistManager(list);
        android.view.MenuItem trackInfo = offeredItem(list, 0, 6);
        assertNotNull(trackInfo);
        list.onContextItemSelected(trackInfo);
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        String[] descriptions = list.getResources().getStringArray(
                list.getResources().getIdentifier("Podcast" + number + "_track_descriptions", "array", list.getPackageName()));
        AudioItem first = (AudioItem) ((ListView) list.findViewById(android.R.id.list)).getAdapter().getItem(0);
        assertEquals(first.getTitle(), ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
        assertEquals(descriptions[0], ((TextView) dialog.findViewById(R.id.description_text)).getText().toString());
        assertEquals("2011", ((TextView) dialog.findViewById(R.id.year_text)).getText().toString());
    }

    /**
     * Once the list has its playlist and the player is bound, an idle player holds that playlist,
     * so a track chosen later plays from it.
     */
    @Test
    public void boundPlayerHoldsTheListsPlaylist() throws Exception
    {
        Activity list = Robolectric.buildActivity(screen("")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        runPlaylistManager(list);
        shadowOf(Looper.getMainLooper()).idle();
        AudioItem first = (AudioItem) ((ListView) list.findViewById(android.R.id.list)).getAdapter().getItem(0);
        assertNotNull(audio.getPlaylist());
        assertEquals(first.getTitle(), audio.getPlaylist().getItem(0).getTitle());
    }

    /**
     * The episode screen's play button plays the shown track and its pause button pauses it.
     * Podcast3893_Episode had the two listeners swapped.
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

    /** Delivers what the screens started to the player, the cache services and the downloader until the condition holds. */
    private void runServicesUntil(java.util.function.BooleanSupplier condition) throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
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
                } else if (service.equals(AudioCacheSaver.class.getName())) {
                    Robolectric.buildService(AudioCacheSaver.class, intent).create().get().onHandleIntent(intent);
                } else if (service.endsWith("_PlaylistManager")) {
                    Class<? extends IntentService> manager = Class.forName(service).asSubclass(IntentService.class);
                    java.lang.reflect.Method handle = manager.getDeclaredMethod("onHandleIntent", Intent.class);
                    handle.setAccessible(true);
                    handle.invoke(Robolectric.buildService(manager, intent).create().get(), intent);
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue("timed out: " + audio.getPlayerState() + " at " + audio.getCurrentIndex() + " pos " + audio.getPosition(), condition.getAsBoolean());
    }

    private static boolean offers(Activity list, int row, int group)
    {
        return offeredItem(list, row, group) != null;
    }

    private static android.view.MenuItem offeredItem(Activity list, int row, int group)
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

    private static RoboMenuItem contextItem(int row, int group)
    {
        RoboMenuItem item = new RoboMenuItem(row);
        item.setGroupId(group);
        return item;
    }

    /**
     * A remote track downloaded and then deleted from the list's context menu is offered for
     * download again by the list and by its episode screen. The lists of 3893, 3894, 3897, 3899,
     * 3902 and the episode screen of 3895 asked the cache whether it held an entry for the track,
     * which a deleted track still has.
     */
    @Test
    public void aDeletedDownloadIsOfferedForDownloadAgainOnBothScreens() throws Exception
    {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        Activity list = Robolectric.buildActivity(screen("")).setup().get();
        final ListView rows = (ListView) list.findViewById(android.R.id.list);
        runServicesUntil(() -> rows.getAdapter() != null);
        ListView listView = (ListView) list.findViewById(android.R.id.list);
        final String uri = ((AudioItem) listView.getAdapter().getItem(1)).getUri();
        list.onContextItemSelected(contextItem(1, 12));
        runServicesUntil(() -> cache.isReady(uri));
        list.onContextItemSelected(contextItem(1, 19));
        runServicesUntil(() -> !cache.isReady(uri));
        assertTrue(offers(list, 1, 12));

        listView.performItemClick(null, 1, 1);
        Activity episode = Robolectric.buildActivity(screen("_Episode"), shadowOf(list).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        MenuBuilder menu = new MenuBuilder(episode);
        episode.getClass().getMethod("onCreateOptionsMenu", com.actionbarsherlock.view.Menu.class).invoke(episode, menu);
        episode.getClass().getMethod("onPrepareOptionsMenu", com.actionbarsherlock.view.Menu.class).invoke(episode, menu);
        assertTrue(menu.findItem(R.id.download).isVisible());
    }

    /** The list's next and previous buttons move the playing track on and back. */
    @Test
    public void nextAndPreviousButtonsOfTheListMoveThePlayingTrack() throws Exception
    {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        Activity list = Robolectric.buildActivity(screen("")).setup().get();
        final ListView rows = (ListView) list.findViewById(android.R.id.list);
        runServicesUntil(() -> rows.getAdapter() != null);
        list.onContextItemSelected(contextItem(0, 15));
        runServicesUntil(() -> audio.getPlayerState() == PlayerState.Playing && audio.getCurrentIndex() == 0);

        list.findViewById(R.id.next).performClick();
        runServicesUntil(() -> audio.getPlayerState() == PlayerState.Playing && audio.getCurrentIndex() == 1);
        list.findViewById(R.id.prev).performClick();
        runServicesUntil(() -> audio.getPlayerState() == PlayerState.Playing && audio.getCurrentIndex() == 0);
    }

    /** Dragging the episode screen's seek bar moves the playing track there; the time follows. */
    @Test
    public void draggingTheSeekBarMovesThePlayerAndTheTimeFollows() throws Exception
    {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        Activity list = Robolectric.buildActivity(screen("")).setup().get();
        final ListView rows = (ListView) list.findViewById(android.R.id.list);
        runServicesUntil(() -> rows.getAdapter() != null);
        ((ListView) list.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
        Activity episode = Robolectric.buildActivity(screen("_Episode"), shadowOf(list).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        episode.findViewById(R.id.play).performClick();
        runServicesUntil(() -> audio.getPlayerState() == PlayerState.Playing);

        SeekBar bar = (SeekBar) episode.findViewById(R.id.seekbar);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        bar.setProgress(30000);
        drag.onProgressChanged(bar, 30000, true);
        drag.onStopTrackingTouch(bar);
        runServicesUntil(() -> audio.getPosition() >= 30000);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
        assertTrue(audio.getPosition() < 33000);
        assertTrue(((TextView) episode.findViewById(R.id.time_current)).getText().toString().startsWith("0:3"));
    }

    private Activity loadedList() throws Exception
    {
        Activity list = Robolectric.buildActivity(screen("")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        runPlaylistManager(list);
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    private static MenuBuilder preparedOptionsMenu(Activity episode) throws Exception
    {
        MenuBuilder menu = new MenuBuilder(episode);
        episode.getClass().getMethod("onCreateOptionsMenu", com.actionbarsherlock.view.Menu.class).invoke(episode, menu);
        episode.getClass().getMethod("onPrepareOptionsMenu", com.actionbarsherlock.view.Menu.class).invoke(episode, menu);
        return menu;
    }

    /**
     * Each tap on the list's repeat indicator moves on from the current mode: off, one track, all
     * tracks. The lists read the mode as always off, so every tap set one track.
     */
    @Test
    public void repeatIndicatorCyclesThePlayersRepeatMode() throws Exception
    {
        Activity list = loadedList();
        list.findViewById(R.id.indicator_repeat_box).performClick();
        assertEquals(RepeatMode.ONE_TRACK, audio.getRepeatMode());
        list.findViewById(R.id.indicator_repeat_box).performClick();
        assertEquals(RepeatMode.ALL_TRACKS, audio.getRepeatMode());
    }

    /**
     * The shuffle menu entry and the shuffle indicator change the playlist's order, and the
     * indicator turns the current mode over. Both only set a local, and the lists read the mode as
     * always sequential.
     */
    @Test
    public void shuffleIndicatorAndMenuSetThePlayersShuffleMode() throws Exception
    {
        Activity list = loadedList();
        MenuBuilder menu = new MenuBuilder(list);
        list.getClass().getMethod("onCreateOptionsMenu", com.actionbarsherlock.view.Menu.class).invoke(list, menu);
        list.getClass().getMethod("onOptionsItemSelected", com.actionbarsherlock.view.MenuItem.class)
                .invoke(list, menu.findItem(R.id.shuffle_mode_on));
        assertEquals(ShuffleMode.SHUFFLE, audio.getShuffleMode());
        list.findViewById(R.id.indicator_shuffle_box).performClick();
        assertEquals(ShuffleMode.SEQUENTIAL, audio.getShuffleMode());
        list.findViewById(R.id.indicator_shuffle_box).performClick();
        assertEquals(ShuffleMode.SHUFFLE, audio.getShuffleMode());
    }

    /**
     * The episode screen opened without a track index, with the playlist and the cache at hand,
     * builds its menus and offers no delete. getItem gives null for index -1, and the screens
     * read its URI.
     */
    @Test
    public void episodeWithoutATrackIndexBuildsItsMenus() throws Exception
    {
        Activity list = loadedList();
        Activity episode = Robolectric.buildActivity(screen("_Episode"), new Intent(list, screen("_Episode"))).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(preparedOptionsMenu(episode).findItem(R.id.delete).isVisible());
        ContextMenuBuilder context = new ContextMenuBuilder(episode);
        episode.onCreateContextMenu(context, episode.findViewById(R.id.play), null);
    }

    /**
     * An episode downloaded into the cache is offered for deletion on its screen. The screens
     * asked for an item both not cached and cached.
     */
    @Test
    public void episodeMenuOffersDeleteForADownloadedTrack() throws Exception
    {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        Activity list = Robolectric.buildActivity(screen("")).setup().get();
        final ListView rows = (ListView) list.findViewById(android.R.id.list);
        runServicesUntil(() -> rows.getAdapter() != null);
        final String uri = ((AudioItem) rows.getAdapter().getItem(1)).getUri();
        list.onContextItemSelected(contextItem(1, 12));
        runServicesUntil(() -> cache.isReady(uri));

        rows.performItemClick(null, 1, 1);
        Activity episode = Robolectric.buildActivity(screen("_Episode"), shadowOf(list).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(preparedOptionsMenu(episode).findItem(R.id.delete).isVisible());
    }

    /**
     * Play on the episode screen of a bundled track starts it even while the cache service has
     * not connected. Podcast3893_Episode stored the position in the missing cache and crashed.
     */
    @Test
    public void playButtonOfABundledTrackWorksBeforeTheCacheConnects() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).declareActionUnbindable("com.mivorio.dev236075.app245542.AudioCache.action.START");
        Activity list = loadedList();
        ((ListView) list.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
        Activity episode = Robolectric.buildActivity(screen("_Episode"), shadowOf(list).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        while (shadowOf(app).getNextStartedService() != null) {
        }

        episode.findViewById(R.id.play).performClick();
        Intent play = shadowOf(app).getNextStartedService();
        assertEquals("com.mivorio.dev236075.app245542.audio.action.PLAY", play.getAction());
        assertEquals(0, play.getIntExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", -1));
    }

    /**
     * The episode screen of a feed episode (3893, 3899) shows the episode's artist (the feed's
     * itunes:author); the bundled tracks of the other podcasts have none. The screens never filled
     * in the artist, so it was always hidden.
     */
    @Test
    public void aFeedEpisodeShowsItsArtist() throws Exception
    {
        Activity list = loadedList();
        ((ListView) list.findViewById(android.R.id.list)).performItemClick(null, 1, 1);
        Activity episode = Robolectric.buildActivity(screen("_Episode"), shadowOf(list).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView artist = (TextView) episode.findViewById(R.id.artist_text);
        if (number == 3893 || number == 3899) {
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
        Activity list = loadedList();
        shadowOf(app).declareComponentUnbindable(new android.content.ComponentName(app, AudioService.class));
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

    /**
     * Without the player, the list's Next moves the list's own current track (Podcast3903 called
     * an overload that only compared the playlist with the advance mode).
     */
    @Test
    public void nextOfTheListWithoutThePlayerMovesItsCurrentTrack() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).declareComponentUnbindable(new android.content.ComponentName(app, AudioService.class));
        Activity list = loadedList();
        java.lang.reflect.Field field = list.getClass().getDeclaredField("playlist");
        field.setAccessible(true);
        Playlist playlist = (Playlist) field.get(list);
        int before = playlist.getCurrentIndex();
        list.findViewById(R.id.next).performClick();
        assertEquals(before + 1, playlist.getCurrentIndex());
    }
}
