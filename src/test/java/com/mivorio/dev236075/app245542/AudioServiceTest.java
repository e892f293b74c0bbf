/*
 * Drives AudioService through its intents under Robolectric, with ShadowMediaPlayer answering for
 * registered data sources and the main looper clock advanced by hand through idle. setUp wires a
 * real AudioCacheService into the bind the service makes, reaches the service through its
 * LocalBinder and loads a two-track REMOTE playlist. Each test sends start commands through play
 * or explicit action intents and advances time. It then checks the service's getters and the
 * broadcasts it sent, which Robolectric keeps in order for the whole test.
 */
package com.mivorio.dev236075.app245542;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import com.mivorio.dev236075.app245542.stub.StandInPodcastServer;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest
{
    private static final String FIRST = "http://127.0.0.1:8080/first.mp3";
    private static final String SECOND = "http://127.0.0.1:8080/second.mp3";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private AudioService service;
    private AudioCacheService cache;
    private Playlist playlist;

    @Before
    public void setUp()
    {
        app = RuntimeEnvironment.getApplication();
        // Each track lasts 5 s; the player prepares at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(FIRST), new ShadowMediaPlayer.MediaInfo(5000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SECOND), new ShadowMediaPlayer.MediaInfo(5000, 0));
        // The service binds the cache service as it starts.
        cache = Robolectric.buildService(AudioCacheService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(AudioService.PACKAGE + ".AudioCache.action.START", null, app, AudioCacheService.class),
                new ComponentName(app, AudioCacheService.class), cache.onBind(null));

        AudioService created = Robolectric.buildService(AudioService.class).create().get();
        // onBind with the start action returns a LocalBinder, and getService gives the instance
        // the tests call directly.
        service = ((AudioService.LocalBinder)created.onBind(
                new Intent(AudioService.ACTION_START, null, app, AudioService.class))).getService();
        playlist = new Playlist();
        playlist.items.add(new AudioItem(FIRST, "First", "", "", "", "", "", "", "", "", 5, SourceType.REMOTE));
        playlist.items.add(new AudioItem(SECOND, "Second", "", "", "", "", "", "", "", "", 5, SourceType.REMOTE));
        // Both calls come before the first play command, so the indices 0 and 1 used by the tests
        // refer to these two items.
        service.setPlaylist(playlist);
        service.updatePlaylist();
    }

    /**
     * Sends a play command for the given index with player type 2, a value that comes back on the
     * state broadcasts. idle(0) then runs what is already due, so with zero preparation delay the
     * track is playing when play returns.
     */
    private void play(int index)
    {
        Intent intent = new Intent(service.getPlayAction(), null, app, AudioService.class);
        intent.putExtra(AudioService.EXTRA_TRACK_INDEX, index);
        intent.putExtra(AudioService.EXTRA_PLAYER_TYPE, 2);
        service.onStartCommand(intent, 0, 1);
        idle(0);
    }

    /**
     * Moves the main looper clock forward by millis and runs every task due by then, including the
     * player's completion at the 5000 ms mark.
     */
    private static void idle(long millis)
    {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Robolectric records every broadcast since the test began, so lists grow across steps and
     * tests read the last entry for the newest value.
     */
    private List<Intent> broadcasts(String action)
    {
        List<Intent> found = new ArrayList<Intent>();
        for(Intent intent : shadowOf(app).getBroadcastIntents())
        {
            if(action.equals(intent.getAction()))
                found.add(intent);
        }
        return found;
    }

    private List<String> states()
    {
        List<String> states = new ArrayList<String>();
        for(Intent intent : broadcasts(AudioService.BROADCAST_STATE_CHANGED))
            states.add(intent.getStringExtra(AudioService.EXTRA_STATE));
        return states;
    }

    @Test
    public void playsTheChosenTrackThenTheNextOne()
    {
        play(0);

        assertEquals(PlayerState.Playing, service.getPlayerState());
        assertTrue(service.isStreaming());
        assertEquals(5000, service.getDuration());
        // Index 1 is used because the first state broadcast is Preparing, as the full sequence
        // below shows.
        Intent playing = broadcasts(AudioService.BROADCAST_STATE_CHANGED).get(1);
        assertEquals("Playing", playing.getStringExtra(AudioService.EXTRA_STATE));
        assertEquals(2, playing.getIntExtra(AudioService.EXTRA_PLAYER_TYPE, 0));
        assertEquals(FIRST, ((AudioItem)playing.getParcelableExtra(AudioService.EXTRA_CURRENT_ITEM)).getUri());
        assertTrue(playing.hasCategory(Intent.CATEGORY_DEFAULT));
        // The broadcast is limited to the app's own package.
        assertEquals(app.getPackageName(), playing.getPackage());

        // About a second in, the position goes out with the file it belongs to.
        idle(1100);
        Intent position = broadcasts(AudioService.BROADCAST_POSITION_CHANGED).get(0);
        assertEquals(FIRST, position.getStringExtra(AudioService.EXTRA_FILE));
        assertTrue(position.getIntExtra(AudioService.EXTRA_SEEK_POSITION, -1) >= 1000);

        // seekTo sends a position broadcast at once, so the last one must carry 3000 without any
        // time passing.
        service.seekTo(3000);
        List<Intent> positions = broadcasts(AudioService.BROADCAST_POSITION_CHANGED);
        assertEquals(3000, positions.get(positions.size() - 1).getIntExtra(AudioService.EXTRA_SEEK_POSITION, -1));

        // The first track ends: the second one plays.
        idle(2500);
        // After the seek to 3000, 2500 ms more reaches 5500, past the 5000 ms length, so the first
        // track has completed and the second has started.
        List<Intent> tracks = broadcasts(AudioService.BROADCAST_TRACK_CHANGED);
        assertEquals(1, tracks.get(tracks.size() - 1).getIntExtra(AudioService.EXTRA_TRACK_INDEX, -1));
        assertEquals(1, playlist.getCurrentIndex());
        assertEquals(1, service.getCurrentIndex());
        assertEquals("Second", service.getNowPlayingText());
        assertEquals(PlayerState.Playing, service.getPlayerState());
        assertEquals(PlayerState.Playing, playlist.getPlayerState());
        // Each track passes through Preparing then Playing, and no other state is sent across the
        // change.
        assertEquals(List.of("Preparing", "Playing", "Preparing", "Playing"), states());

        Intent pause = new Intent(service.getPauseAction(), null, app, AudioService.class);
        service.onStartCommand(pause, 0, 2);
        // Pause is checked through the state field and stop through playerState.
        assertEquals(PlayerState.Paused, service.state);
        service.onStartCommand(new Intent(service.getStopAction(), null, app, AudioService.class), 0, 3);
        assertEquals(PlayerState.Stopped, service.playerState);
        assertEquals(app.getString(R.string.no_track), service.getNowPlayingText());
    }

    @Test
    public void endOfTrackFollowsRepeatAndShuffleModes()
    {
        // OFF: the last track ends playback.
        play(1);
        // 5100 ms passes the 5000 ms track length, so completion has fired.
        idle(5100);
        assertEquals(PlayerState.Stopped, service.getPlayerState());
        assertEquals(1, service.getCurrentIndex());

        // ONE_TRACK: the same track plays again.
        service.setRepeatMode(RepeatMode.ONE_TRACK);
        play(1);
        idle(5100);
        assertEquals(PlayerState.Playing, service.getPlayerState());
        assertEquals(1, service.getCurrentIndex());

        // ALL_TRACKS: from the last track back to the first.
        service.setRepeatMode(RepeatMode.ALL_TRACKS);
        // There is no new play command: the ONE_TRACK replay is still playing, and its end under
        // ALL_TRACKS wraps from index 1 to 0.
        idle(5100);
        assertEquals(PlayerState.Playing, service.getPlayerState());
        assertEquals(0, service.getCurrentIndex());

        // SHUFFLE: another track, even after the last one with OFF.
        service.setRepeatMode(RepeatMode.OFF);
        service.setShuffleMode(ShuffleMode.SHUFFLE);
        play(1);
        idle(5100);
        assertEquals(PlayerState.Playing, service.getPlayerState());
        // With two tracks, the only other one is index 0, which keeps the shuffle result fixed.
        assertEquals(0, service.getCurrentIndex());
    }

    @Test
    public void nextAndPreviousMoveThroughThePlaylist()
    {
        play(0);
        service.onStartCommand(new Intent(service.getNextAction(), null, app, AudioService.class), 0, 2);
        // idle(0) lets the newly chosen track prepare before the checks.
        idle(0);
        assertEquals(1, service.getCurrentIndex());
        assertEquals(SECOND, service.getCurrentItem().getUri());
        assertEquals(PlayerState.Playing, service.getPlayerState());
        service.onStartCommand(new Intent(service.getPrevAction(), null, app, AudioService.class), 0, 3);
        idle(0);
        assertEquals(0, service.getCurrentIndex());
        assertEquals(FIRST, service.getCurrentItem().getUri());
    }

    @Test
    public void playsTheDownloadedCopyRatherThanTheUrl() throws IOException
    {
        cache.putString(SECOND, "second.mp3");
        cache.setCached(SECOND, true);
        // putString ties the URL to a file name and setCached marks it, so getFilePath yields
        // where the copy must be. An empty file is enough because ShadowMediaPlayer answers from
        // the registered media info.
        File copy = new File(cache.getFilePath(SECOND));
        copy.getParentFile().mkdirs();
        copy.createNewFile();
        // The copy gets a 4000 ms length, unlike the URL's 5000 ms, so getDuration shows which
        // source was opened.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(copy.getPath()), new ShadowMediaPlayer.MediaInfo(4000, 0));

        play(1);
        assertEquals(PlayerState.Playing, service.getPlayerState());
        assertTrue(service.isPlayingFromCache());
        assertEquals(4000, service.getDuration());
    }

    @Test
    public void focusLossPausesOrDucksAndGainResumes()
    {
        play(0);
        // A duck request keeps playback going; only the transient loss pauses, and regaining focus
        // resumes.
        service.focusHelper.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertEquals(PlayerState.Playing, service.getPlayerState());
        service.focusHelper.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertEquals(PlayerState.Paused, service.getPlayerState());
        service.focusHelper.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(PlayerState.Playing, service.getPlayerState());
    }

    @Test
    public void unreadableTrackStopsWithAnError()
    {
        // addException makes opening SECOND throw the IOException, so preparation fails.
        ShadowMediaPlayer.addException(DataSource.toDataSource(SECOND), new IOException("unreadable"));
        play(1);

        assertEquals(PlayerState.Stopped, service.getPlayerState());
        List<Intent> errors = broadcasts(AudioService.BROADCAST_ERROR);
        // Exactly one error broadcast shows the failure is reported once.
        assertEquals(1, errors.size());
        assertEquals(app.getString(R.string.error_accessing_audio_file),
                errors.get(0).getStringExtra(AudioService.EXTRA_ERROR_MESSAGE));
        List<String> states = states();
        assertEquals("Stopped", states.get(states.size() - 1));
    }

    private List<Intent> awaitErrors(int count) throws InterruptedException
    {
        // Runs up to 250 rounds of a real 20 ms sleep plus 200 ms of looper time. The sleep gives
        // work on other threads time to finish, and idle delivers what it posts back. Whatever has
        // arrived is returned, so callers assert the count themselves.
        for(int i = 0; i < 250 && broadcasts(AudioService.BROADCAST_ERROR).size() < count; i++)
        {
            Thread.sleep(20);
            idle(200);
        }
        return broadcasts(AudioService.BROADCAST_ERROR);
    }

    @Test
    public void failedLiveStreamIsCheckedOnItsStatusPage() throws Exception
    {
        // The server serves a fresh temporary folder, and the finally block stops it even when an
        // assertion fails.
        StandInPodcastServer server = new StandInPodcastServer(tmp.newFolder("www")).start(0);
        try
        {
            String live = server.url("/live/Podcast3893");
            ShadowMediaPlayer.addException(DataSource.toDataSource(live), new IOException("no stream"));
            // Added as the third item, index 2, as a STREAM with length 0. It is registered to
            // fail on open, so every play of it fails and the outcome depends on the server's live
            // flag.
            playlist.items.add(new AudioItem(live, "Live", "", "", "", "", "", "", "", "", 0, SourceType.STREAM));

            // Offline: the stream is reported offline.
            server.setLiveOnline(false);
            play(2);
            assertEquals(app.getString(R.string.shoutcast_stream_offline),
                    awaitErrors(1).get(0).getStringExtra(AudioService.EXTRA_ERROR_MESSAGE));
            assertEquals(PlayerState.Stopped, service.getPlayerState());

            // Online: one more try, then the file is taken to be unreadable.
            server.setLiveOnline(true);
            play(2);
            // The broadcast list still holds the earlier offline error, so two errors in total
            // mean one new one, read at index 1.
            List<Intent> errors = awaitErrors(2);
            assertEquals(2, errors.size());
            assertEquals(app.getString(R.string.error_accessing_audio_file),
                    errors.get(1).getStringExtra(AudioService.EXTRA_ERROR_MESSAGE));
            assertEquals(PlayerState.Stopped, service.getPlayerState());
        }
        finally
        {
            server.stop();
        }
    }
}
