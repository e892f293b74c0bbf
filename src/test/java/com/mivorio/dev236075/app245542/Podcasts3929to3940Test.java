package com.mivorio.dev236075.app245542;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.IBinder;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.mivorio.dev236075.app245542.stub.StandInPodcastServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.android.internal.view.menu.ContextMenuBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * One run per podcast of 3929-3940: the list shows its tracks, a click opens the episode screen
 * with the track's index, and the episode screen shows that track's title and plays it; then the
 * jobs of both screens: play, pause, stop, next and previous, seek and time, download, cancel and
 * delete, track info, repeat and shuffle, go to current track, and refresh of the feed podcast.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class Podcasts3929to3940Test
{
    @ParameterizedRobolectricTestRunner.Parameters(name = "Podcast{0}")
    public static Collection<Object[]> podcasts()
    {
        List<Object[]> list = new ArrayList<Object[]>();
        for (int n = 3929; n <= 3940; n++) {
            list.add(new Object[] { Integer.valueOf(n) });
        }
        return list;
    }

    private final int number;

    public Podcasts3929to3940Test(Integer number)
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
        server.stop();
        DataSource.setFileDescriptorTransform((fd, offset) -> fd.toString() + offset);
    }

    /**
     * Runs the playlist manager requests the screen started (load, then expand of a feed) until the
     * list has its adapter, as the service would.
     */
    private void runPlaylistManager(Activity list) throws Exception
    {
        for (int i = 0; i < 4 && ((ListView) list.findViewById(android.R.id.list)).getAdapter() == null; i++) {
            if (!runNextManagerRequest()) {
                return;
            }
        }
    }

    /** Runs the next request started for a playlist manager, if any. */
    private static boolean runNextManagerRequest() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        Intent request = shadowOf(app).getNextStartedService();
        while (request != null && !request.getComponent().getClassName().endsWith("_PlaylistManager")) {
            request = shadowOf(app).getNextStartedService();
        }
        if (request == null) {
            return false;
        }
        Class<? extends IntentService> manager = Class.forName(request.getComponent().getClassName()).asSubclass(IntentService.class);
        IntentService service = Robolectric.buildService(manager, request).create().get();
        java.lang.reflect.Method handle = manager.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(service, request);
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }

    @Before
    public void bindServices() throws Exception
    {
        server = new StandInPodcastServer().start(StandInPodcastServer.DEFAULT_PORT);
        Application app = RuntimeEnvironment.getApplication();
        bind(app, new Intent("com.mivorio.dev236075.app245542.AudioCache.action.START", null, app, AudioCacheService.class),
                (cache = Robolectric.buildService(AudioCacheService.class).create().get()).onBind(null));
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
     * Track info of the bundled first track from the list's context menu: the title and
     * description are the playlist's, artist, album and year the file's tags (each podcast copies
     * them into its own fields).
     */
    @Test
    public void trackInfoOfABundledTrackShowsItsTitleDescriptionAndTags() throws Exception
    {
        DataSource.setFileDescriptorTransform((fd, offset) -> "bundled");
        ShadowMediaMetadataRetriever.addMetadata("bundled", MediaMetadataRetriever.METADATA_KEY_ARTIST, "The Artist");
        ShadowMediaMetadataRetriever.addMetadata("bundled", MediaMetadataRetriever.METADATA_KEY_ALBUM, "The Album");
        ShadowMediaMetadataRetriever.addMetadata("bundled", MediaMetadataRetriever.METADATA_KEY_YEAR, "2011");
        Activity list = Robolectric.buildActivity(screen("")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        runPlaylistManager(list);
        MenuItem trackInfo = contextItem(list, 0, 6);
        assertNotNull(trackInfo);
        list.onContextItemSelected(trackInfo);
        runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.title_text) != null);

        Dialog dialog = ShadowDialog.getLatestDialog();
        String[] descriptions = list.getResources().getStringArray(
                list.getResources().getIdentifier("Podcast" + number + "_track_descriptions", "array", list.getPackageName()));
        AudioItem first = (AudioItem) ((ListView) list.findViewById(android.R.id.list)).getAdapter().getItem(0);
        assertEquals(first.getTitle(), ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
        assertEquals(descriptions[0], ((TextView) dialog.findViewById(R.id.description_text)).getText().toString());
        assertEquals("The Artist", ((TextView) dialog.findViewById(R.id.artist_text)).getText().toString());
        assertEquals("The Album", ((TextView) dialog.findViewById(R.id.album_text)).getText().toString());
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

    /** Delivers the intents the screens started to the services, then runs the main looper. */
    private void runServices()
    {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String service = intent.getComponent().getClassName();
            if (service.equals(AudioService.class.getName())) {
                audio.onStartCommand(intent, 0, ++startId);
            } else if (service.equals(AudioCacheService.class.getName())) {
                cache.onStartCommand(intent, 0, ++startId);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The episode screen's play and pause buttons (each podcast's own click listeners) drive the
     * player on the shown track.
     */
    @Test
    public void episodePlayAndPauseButtonsDriveThePlayer() throws Exception
    {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), audio.onBind(null));
        Activity list = Robolectric.buildActivity(screen("")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        runPlaylistManager(list);
        ListView listView = (ListView) list.findViewById(android.R.id.list);
        // The second row is a remote episode (the first is a bundled asset).
        AudioItem second = (AudioItem) listView.getAdapter().getItem(1);
        listView.performItemClick(null, 1, 1);
        Activity episode = Robolectric.buildActivity(screen("_Episode"), shadowOf(list).getNextStartedActivity()).setup().get();
        runServices();

        episode.findViewById(R.id.play).performClick();
        runServices();
        assertEquals(PlayerState.Playing, audio.getPlayerState());
        assertEquals(second.getUri(), audio.getCurrentItem().getUri());

        episode.findViewById(R.id.pause).performClick();
        runServices();
        assertEquals(PlayerState.Paused, audio.getPlayerState());
    }

    /**
     * Dragging the episode screen's seek bar moves the playing track there, and the screen's time
     * follows the player.
     */
    @Test
    public void episodeSeekBarMovesThePlayerAndTheTimeFollows() throws Exception
    {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), audio.onBind(null));
        Activity list = Robolectric.buildActivity(screen("")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        runPlaylistManager(list);
        Activity episode = openEpisode(list, 1);
        runServices();
        episode.findViewById(R.id.play).performClick();
        runServices();

        SeekBar bar = (SeekBar) episode.findViewById(R.id.seekbar);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(3000);
        listener.onProgressChanged(bar, 3000, true);
        listener.onStopTrackingTouch(bar);
        runServices();
        assertTrue(audio.getPosition() >= 3000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("0:04", ((TextView) episode.findViewById(R.id.time_current)).getText().toString());
        assertEquals("0:05", ((TextView) episode.findViewById(R.id.time_total)).getText().toString());
    }

    /** Delivers what the screens started to the services and the downloader until the condition holds. */
    private void runUntil(BooleanSupplier condition) throws Exception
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
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static MenuItem contextItem(Activity list, int row, int group)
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

    private static boolean option(Activity screen, int id) throws Exception
    {
        com.actionbarsherlock.view.MenuItem item = new ActionMenuItem(screen, 0, id, 0, 0, "");
        return (Boolean) screen.getClass().getMethod("onOptionsItemSelected", com.actionbarsherlock.view.MenuItem.class).invoke(screen, item);
    }

    private static MenuBuilder optionsMenu(Activity screen) throws Exception
    {
        MenuBuilder menu = new MenuBuilder(screen);
        screen.getClass().getMethod("onCreateOptionsMenu", com.actionbarsherlock.view.Menu.class).invoke(screen, menu);
        screen.getClass().getMethod("onPrepareOptionsMenu", com.actionbarsherlock.view.Menu.class).invoke(screen, menu);
        return menu;
    }

    private Activity openEpisode(Activity list, int row) throws Exception
    {
        ((ListView) list.findViewById(android.R.id.list)).performItemClick(null, row, row);
        Activity episode = Robolectric.buildActivity(screen("_Episode"), shadowOf(list).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return episode;
    }

    /**
     * The episode screen's play button asks the player for the shown track whatever its kind: the
     * bundled first track and the last one (a live stream in 3932 and 3937). Podcast3935's episode
     * screen let a bundled track, and Podcast3937's a live stream, fall through every branch.
     */
    @Test
    public void episodePlayButtonPlaysABundledTrackAndTheLastTrack() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        Activity list = Robolectric.buildActivity(screen("")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        runPlaylistManager(list);
        for (int row : new int[] { 0, 2 }) {
            Activity episode = openEpisode(list, row);
            while (shadowOf(app).getNextStartedService() != null) {
            }
            episode.findViewById(R.id.play).performClick();
            Intent play = shadowOf(app).getNextStartedService();
            assertEquals("com.mivorio.dev236075.app245542.audio.action.PLAY", play.getAction());
            assertEquals(row, play.getIntExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", -1));
        }
    }

    /**
     * A remote track downloaded from the list and deleted from its episode screen's context menu is
     * offered for download again by both screens. Seven list and three episode screens of this
     * range asked the cache whether it held an entry for the track, which a deleted track keeps;
     * Podcast3940's episode screen deleted through Context.deleteFile.
     */
    @Test
    public void aTrackDeletedOnTheEpisodeScreenIsOfferedForDownloadAgainOnBothScreens() throws Exception
    {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        Activity list = Robolectric.buildActivity(screen("")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        runPlaylistManager(list);
        final String uri = ((AudioItem) ((ListView) list.findViewById(android.R.id.list)).getAdapter().getItem(1)).getUri();
        list.onContextItemSelected(contextItem(list, 1, 12));
        runUntil(() -> cache.isReady(uri));

        Activity episode = openEpisode(list, 1);
        ContextMenuBuilder menu = new ContextMenuBuilder(episode);
        episode.onCreateContextMenu(menu, episode.findViewById(R.id.play), null);
        MenuItem delete = null;
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equals(episode.getString(R.string.audio_context_menu_delete))) {
                delete = menu.getItem(i);
            }
        }
        episode.onContextItemSelected(delete);
        runUntil(() -> !cache.isReady(uri));
        assertTrue(optionsMenu(episode).findItem(R.id.download).isVisible());
        assertNotNull(contextItem(list, 1, 12));
    }

    /**
     * Cancel on either screen sends the downloader a CANCEL for the track it is downloading. The
     * screens that took a cache entry for a download offered no Cancel while it ran.
     */
    @Test
    public void cancelOnBothScreensStopsTheTracksDownload() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        Activity list = Robolectric.buildActivity(screen("")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        runPlaylistManager(list);
        String uri = ((AudioItem) ((ListView) list.findViewById(android.R.id.list)).getAdapter().getItem(1)).getUri();
        Activity episode = openEpisode(list, 1);
        cache.setState(uri, CacheStatus.DOWNLOADING);
        while (shadowOf(app).getNextStartedService() != null) {
        }

        list.onContextItemSelected(contextItem(list, 1, 13));
        Intent cancel = shadowOf(app).getNextStartedService();
        assertEquals(FileDownloader.ACTION_CANCEL, cancel.getAction());
        assertEquals(uri, cancel.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI"));

        assertTrue(optionsMenu(episode).findItem(R.id.cancel_download).isVisible());
        option(episode, R.id.cancel_download);
        cancel = shadowOf(app).getNextStartedService();
        assertEquals(FileDownloader.ACTION_CANCEL, cancel.getAction());
        assertEquals(uri, cancel.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI"));
    }

    /**
     * Next and previous from the list's buttons move the player through the list, and "go to
     * current track" opens the playing track's episode screen.
     */
    @Test
    public void nextAndPreviousMoveThePlayerAndGoToCurrentTrackOpensIt() throws Exception
    {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), audio.onBind(null));
        Activity list = Robolectric.buildActivity(screen("")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        runPlaylistManager(list);
        list.onContextItemSelected(contextItem(list, 1, 14));
        runUntil(() -> audio.getPlayerState() == PlayerState.Playing);

        list.findViewById(R.id.next).performClick();
        runUntil(() -> audio.getCurrentIndex() == 2 && audio.getPlayerState() == PlayerState.Playing);
        list.findViewById(R.id.prev).performClick();
        runUntil(() -> audio.getCurrentIndex() == 1 && audio.getPlayerState() == PlayerState.Playing);

        assertTrue(optionsMenu(list).findItem(R.id.goto_current_track).isVisible());
        option(list, R.id.goto_current_track);
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals("com.mivorio.dev236075.app245542.Podcast" + number + "_Episode", opened.getComponent().getClassName());
        assertEquals(1, opened.getIntExtra("TRACK_INDEX", -1));
    }

    /** The list's play, pause and stop buttons and its context menu's play, pause and stop drive the player. */
    @Test
    public void listButtonsAndContextMenuPlayPauseAndStop() throws Exception
    {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), audio.onBind(null));
        Activity list = Robolectric.buildActivity(screen("")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        runPlaylistManager(list);
        list.onContextItemSelected(contextItem(list, 0, 15));
        runUntil(() -> audio.getPlayerState() == PlayerState.Playing);
        list.onContextItemSelected(contextItem(list, 0, 16));
        runUntil(() -> audio.getPlayerState() == PlayerState.Paused);
        list.onContextItemSelected(contextItem(list, 0, 15));
        runUntil(() -> audio.getPlayerState() == PlayerState.Playing);
        list.onContextItemSelected(contextItem(list, 0, 17));
        runUntil(() -> audio.getPlayerState() == PlayerState.Stopped);

        list.findViewById(R.id.play).performClick();
        runUntil(() -> audio.getPlayerState() == PlayerState.Playing);
        list.findViewById(R.id.pause).performClick();
        runUntil(() -> audio.getPlayerState() == PlayerState.Paused);
        list.findViewById(R.id.stop).performClick();
        runUntil(() -> audio.getPlayerState() == PlayerState.Stopped);
        assertEquals(0, audio.getCurrentIndex());
    }

    /** The repeat entries of the list's options menu set the player's repeat mode. */
    @Test
    public void repeatMenuSetsThePlayersRepeatMode() throws Exception
    {
        Activity list = Robolectric.buildActivity(screen("")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        runPlaylistManager(list);
        option(list, R.id.repeat_mode_single);
        assertEquals(RepeatMode.ONE_TRACK, audio.getRepeatMode());
        option(list, R.id.repeat_mode_all);
        assertEquals(RepeatMode.ALL_TRACKS, audio.getRepeatMode());
        option(list, R.id.repeat_mode_off);
        assertEquals(RepeatMode.OFF, audio.getRepeatMode());
    }

    /**
     * Each tap on the list's repeat indicator moves the player's repeat mode on: one track, all
     * tracks, off. The lists read no current mode, so every tap set one-track repeat.
     */
    @Test
    public void repeatIndicatorCyclesThePlayersRepeatMode() throws Exception
    {
        Activity list = Robolectric.buildActivity(screen("")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        runPlaylistManager(list);
        View repeat = list.findViewById(R.id.indicator_repeat_box);
        repeat.performClick();
        assertEquals(RepeatMode.ONE_TRACK, audio.getRepeatMode());
        repeat.performClick();
        assertEquals(RepeatMode.ALL_TRACKS, audio.getRepeatMode());
        repeat.performClick();
        assertEquals(RepeatMode.OFF, audio.getRepeatMode());
    }

    /**
     * The list's shuffle indicator toggles the player's shuffle mode, and the shuffle entries of
     * its options menu set it. Both set at most a local, and the mode read back was always
     * sequential.
     */
    @Test
    public void shuffleIndicatorAndMenuSetThePlayersShuffleMode() throws Exception
    {
        Activity list = Robolectric.buildActivity(screen("")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        runPlaylistManager(list);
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
     * An episode screen started without a track index builds its options and context menus. Nine
     * episode screens of this range read the URL of the item at index -1, which is null.
     */
    @Test
    public void episodeWithoutATrackIndexBuildsItsMenus() throws Exception
    {
        Activity list = Robolectric.buildActivity(screen("")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        runPlaylistManager(list);
        ((ListView) list.findViewById(android.R.id.list)).performItemClick(null, 1, 1);
        Intent opened = shadowOf(list).getNextStartedActivity();
        opened.removeExtra("TRACK_INDEX");
        Activity episode = Robolectric.buildActivity(screen("_Episode"), opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(optionsMenu(episode).findItem(R.id.download));
        ContextMenuBuilder menu = new ContextMenuBuilder(episode);
        episode.onCreateContextMenu(menu, episode.findViewById(R.id.play), null);
    }

    /**
     * Play on the episode screen of the bundled track asks the player for it even before the cache
     * service has connected. Eight episode screens of this range stored the start position in the
     * unbound cache.
     */
    @Test
    public void playButtonOfABundledTrackWorksBeforeTheCacheConnects() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        Activity list = Robolectric.buildActivity(screen("")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        runPlaylistManager(list);
        shadowOf(app).declareActionUnbindable("com.mivorio.dev236075.app245542.AudioCache.action.START");
        Activity episode = openEpisode(list, 0);
        while (shadowOf(app).getNextStartedService() != null) {
        }
        episode.findViewById(R.id.play).performClick();
        Intent play = shadowOf(app).getNextStartedService();
        assertEquals("com.mivorio.dev236075.app245542.audio.action.PLAY", play.getAction());
        assertEquals(0, play.getIntExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", -1));
    }

    /**
     * The episode screen's options menu offers Delete for a track downloaded from the list. The
     * episode screens of this range required the track to be not cached and cached at once.
     */
    @Test
    public void episodeMenuOffersDeleteForADownloadedTrack() throws Exception
    {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        Activity list = Robolectric.buildActivity(screen("")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        runPlaylistManager(list);
        final String uri = ((AudioItem) ((ListView) list.findViewById(android.R.id.list)).getAdapter().getItem(1)).getUri();
        list.onContextItemSelected(contextItem(list, 1, 12));
        runUntil(() -> cache.isReady(uri));

        Activity episode = openEpisode(list, 1);
        assertTrue(optionsMenu(episode).findItem(R.id.delete).isVisible());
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
        Activity list = Robolectric.buildActivity(screen("")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        runPlaylistManager(list);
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
     * Refresh is offered only by the feed podcast of this range (3929) and re-expands its playlist
     * through its PlaylistManager: the list shows the feed's episodes again and keeps the playing
     * track.
     */
    @Test
    public void refreshReExpandsTheFeedPodcastsPlaylist() throws Exception
    {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), audio.onBind(null));
        Activity list = Robolectric.buildActivity(screen("")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        runPlaylistManager(list);
        com.actionbarsherlock.view.MenuItem refresh = optionsMenu(list).findItem(R.id.refresh);
        boolean feed = number == 3929;
        assertEquals(feed, refresh != null && refresh.isVisible());
        if (feed) {
            ListView listView = (ListView) list.findViewById(android.R.id.list);
            Object before = listView.getAdapter().getItem(2);
            list.onContextItemSelected(contextItem(list, 1, 14));
            runUntil(() -> audio.getPlayerState() == PlayerState.Playing);
            option(list, R.id.refresh);
            assertEquals("com.mivorio.dev236075.app245542.Podcast3929.PlaylistManager.action.EXPAND",
                    shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService().getAction());
            assertTrue(runNextManagerRequest());
            assertEquals(3, listView.getAdapter().getCount());
            assertNotSame(before, listView.getAdapter().getItem(2));
            assertEquals("Episode 3", ((AudioItem) listView.getAdapter().getItem(2)).getTitle());
            assertTrue(optionsMenu(list).findItem(R.id.goto_current_track).isVisible());
        }
    }

    /**
     * The episode screen of a feed episode (3929) shows the episode's artist (the feed's
     * itunes:author); the bundled tracks of the other podcasts have none. The screens never filled
     * in the artist, so it was always hidden.
     */
    @Test
    public void aFeedEpisodeShowsItsArtist() throws Exception
    {
        Activity list = Robolectric.buildActivity(screen("")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        runPlaylistManager(list);
        ((ListView) list.findViewById(android.R.id.list)).performItemClick(null, 1, 1);
        Activity episode = Robolectric.buildActivity(screen("_Episode"), shadowOf(list).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView artist = (TextView) episode.findViewById(R.id.artist_text);
        if (number == 3929) {
            assertEquals("Host", artist.getText().toString());
            assertEquals(View.VISIBLE, artist.getVisibility());
        } else {
            assertEquals(View.GONE, artist.getVisibility());
        }
    }

    /**
     * Without the player, the list's Next moves the list's own current track (Podcast3930 called
     * an overload that only compared the playlist with the advance mode).
     */
    @Test
    public void nextOfTheListWithoutThePlayerMovesItsCurrentTrack() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).declareComponentUnbindable(new android.content.ComponentName(app, AudioService.class));
        Activity list = Robolectric.buildActivity(screen("")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        runPlaylistManager(list);
        shadowOf(Looper.getMainLooper()).idle();
        java.lang.reflect.Field field = list.getClass().getDeclaredField("playlist");
        field.setAccessible(true);
        Playlist playlist = (Playlist) field.get(list);
        int before = playlist.getCurrentIndex();
        list.findViewById(R.id.next).performClick();
        assertEquals(before + 1, playlist.getCurrentIndex());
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
            // Podcast3938_Episode's bind hands no playlist over.
            if (audio.getPlaylist() != null) {
                assertEquals(screen.get().getClass().getSimpleName(), PlayerState.Stopped, audio.getPlaylist().getPlayerState());
            }
        }
    }
}
