/*
 * Drives one AudioService and one AudioCacheService, bound in setUp, with every media source
 * lasting 5 s and preparing at once. The tests click through the screens and call runServices,
 * which hands the started intents to those two services and advances the main looper's clock. Then
 * they check the player's state and the views. The clock moves only inside runServices, so
 * playback positions follow the millis passed to it; startId counts deliveries within a test.
 */
package com.mivorio.dev236075.app245542;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.IOException;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Through the screens: the buttons of a list screen and of an episode screen drive
 * AudioService, and the episode screen follows its broadcasts (state, time, track); the list's
 * rows and the episode's status follow the track status that the player writes to the cache.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerScreenTest
{
    private Application app;
    private AudioService audio;
    private AudioCacheService cache;
    /**
     * Grows with each delivery, so every onStartCommand call gets its own start id.
     */
    private int startId;

    @Before
    public void setUp()
    {
        app = RuntimeEnvironment.getApplication();
        // Every track, bundled or remote, lasts 5 s and prepares at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        cache = Robolectric.buildService(AudioCacheService.class).create().get();
        Intent cacheStart = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.START", null, app, AudioCacheService.class);
        // The cache service answers only binds made with its START action intent.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(cacheStart, cacheStart.getComponent(), cache.onBind(null));
        audio = Robolectric.buildService(AudioService.class).create().get();
        // Any other bind (START, or a PLAY intent the screens also bind with) reaches the player.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), audio.onBind(null));
    }

    /** Delivers the intents the screens started to the services, then runs the main looper. */
    private void runServices(long millis)
    {
        Intent intent;
        // Only the player and cache services are served here; starts for any other service are
        // taken off the queue and dropped.
        while ((intent = shadowOf(app).getNextStartedService()) != null)
        {
            String service = intent.getComponent().getClassName();
            if (service.equals(AudioService.class.getName()))
                audio.onStartCommand(intent, 0, ++startId);
            else if (service.equals(AudioCacheService.class.getName()))
                cache.onStartCommand(intent, 0, ++startId);
        }
        // With 0, only tasks already due run. A positive value moves the looper's clock forward,
        // which advances the playback position and the service's position broadcasts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String text(android.app.Activity screen, int id)
    {
        return ((TextView)screen.findViewById(id)).getText().toString();
    }

    /** The status that a list's row shows now. */
    private static String rowStatus(Podcast3918 list, int row)
    {
        ListView rows = list.getListView();
        // ListView children are only the rows on screen, so the list position is made relative to
        // the first visible one.
        View view = rows.getChildAt(row - rows.getFirstVisiblePosition());
        return ((TextView)view.findViewById(R.id.status_text)).getText().toString();
    }

    @Test
    public void episodeScreenPlaysItsTrackFollowsTimeAndMovesOnToTheNextTrack()
    {
        Podcast3918 list = Robolectric.buildActivity(Podcast3918.class).setup().get();
        runServices(0);
        list.getListView().performItemClick(null, 1, 1);
        Intent open = shadowOf(list).getNextStartedActivity();
        Podcast3918_Episode episode = Robolectric.buildActivity(Podcast3918_Episode.class, open).setup().get();
        // Opening the episode screen binds the player but must not start playback.
        runServices(0);
        assertEquals(PlayerState.Stopped, audio.getPlayerState());
        assertEquals("Episode 2", text(episode, R.id.title_text));
        // The track text is the 1-based position out of the playlist's 3 tracks.
        assertEquals("2 of 3", text(episode, R.id.track_text));

        episode.findViewById(R.id.play).performClick();
        runServices(0);
        assertEquals(PlayerState.Playing, audio.getPlayerState());
        assertEquals("http://127.0.0.1:8089/Podcast3918/episode2.mp3", audio.getCurrentItem().getUri());
        assertEquals(View.VISIBLE, episode.findViewById(R.id.pause).getVisibility());
        assertEquals(View.GONE, episode.findViewById(R.id.play).getVisibility());

        // The time follows the service's position broadcasts; dragging the bar seeks the player.
        runServices(1100);
        SeekBar bar = (SeekBar)episode.findViewById(R.id.seekbar);
        // After 1100 ms the position is at least 1000 ms, shown as 0:01 because partial seconds
        // are dropped.
        assertTrue(bar.getProgress() >= 1000);
        assertEquals("0:01", text(episode, R.id.time_current));
        // fromUser true marks the change as a drag, which must seek the player to 3000 ms.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 3000, true);
        runServices(0);
        assertEquals(3000, audio.getPosition());

        episode.findViewById(R.id.pause).performClick();
        runServices(0);
        assertEquals(PlayerState.Paused, audio.getPlayerState());
        assertEquals(View.VISIBLE, episode.findViewById(R.id.play).getVisibility());
        assertEquals("Paused", text(episode, R.id.status_text));
        episode.findViewById(R.id.play).performClick();
        runServices(0);
        // Resumed with no cached copy, the track is reported as streaming.
        assertEquals("Streaming", text(episode, R.id.status_text));

        // Played on, the track ends and the screen follows the service to the next one.
        episode.findViewById(R.id.play).performClick();
        // The position was 3000 ms when paused and did not move during the runServices(0) calls.
        // 2500 ms more brings it to 5500 ms, past the 5000 ms end, so the service moves on to
        // index 2 and keeps playing.
        runServices(2500);
        assertEquals(2, audio.getCurrentIndex());
        assertEquals("Episode 3", text(episode, R.id.title_text));
        assertEquals("3 of 3", text(episode, R.id.track_text));
        assertEquals(PlayerState.Playing, audio.getPlayerState());

        assertTrue(episode.onOptionsItemSelected(new com.actionbarsherlock.internal.view.menu.ActionMenuItem(episode, 0, R.id.stop, 0, 0, "")));
        runServices(0);
        assertEquals(PlayerState.Stopped, audio.getPlayerState());
        // Stopping resets the shown time to the start.
        assertEquals("0:00", text(episode, R.id.time_current));
    }

    @Test
    public void episodeScreenShowsThePlayersError()
    {
        // Setting the third track as a data source will throw an IOException, so playing that
        // track fails before any playback starts.
        ShadowMediaPlayer.addException(DataSource.toDataSource("http://127.0.0.1:8089/Podcast3918/episode3.mp3"), new IOException("unreadable"));
        Podcast3918 list = Robolectric.buildActivity(Podcast3918.class).setup().get();
        runServices(0);
        list.getListView().performItemClick(null, 2, 2);
        Podcast3918_Episode episode = Robolectric.buildActivity(Podcast3918_Episode.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        runServices(0);

        episode.findViewById(R.id.play).performClick();
        runServices(0);

        // The failure leaves the player stopped, the status at ERROR and the play button shown
        // again.
        assertEquals(PlayerState.Stopped, audio.getPlayerState());
        assertEquals(CacheStatus.ERROR.getLabel(episode), text(episode, R.id.status_text));
        assertEquals(View.VISIBLE, episode.findViewById(R.id.play).getVisibility());
    }

    @Test
    public void listScreenButtonsPlayPauseSkipAndStop()
    {
        Podcast3918 list = Robolectric.buildActivity(Podcast3918.class).setup().get();
        runServices(0);
        // Play with no track chosen starts at the first, bundled one.
        list.findViewById(R.id.play).performClick();
        runServices(0);
        assertEquals(0, audio.getCurrentIndex());
        assertEquals(PlayerState.Playing, audio.getPlayerState());
        // The row's context menu streams the second track; the buttons then act on the service.
        RoboMenuItem stream = new RoboMenuItem(1);
        // Group 14 on row 1 streams that row's track; the list's buttons then act on it.
        stream.setGroupId(14);
        assertTrue(list.onContextItemSelected(stream));
        runServices(0);
        assertEquals(PlayerState.Playing, audio.getPlayerState());
        assertTrue(list.isPlayingThisPlaylist());
        int first = audio.getCurrentIndex();
        assertEquals(1, first);
        // The rows follow the player: the bundled track stopped, the remote one streams.
        assertEquals("Stopped", rowStatus(list, 0));
        assertEquals("Streaming", rowStatus(list, 1));

        list.findViewById(R.id.next).performClick();
        runServices(0);
        assertEquals(first + 1, audio.getCurrentIndex());
        // The list's own playlist must report the same state as the service.
        assertEquals(PlayerState.Playing, list.playlist.getPlayerState());
        assertEquals("Stopped", rowStatus(list, 1));
        assertEquals("Streaming", rowStatus(list, 2));

        list.findViewById(R.id.prev).performClick();
        runServices(0);
        assertEquals(first, audio.getCurrentIndex());

        list.findViewById(R.id.pause).performClick();
        runServices(0);
        assertEquals(PlayerState.Paused, audio.getPlayerState());
        // The paused row shows Paused, and play then resumes the same index.
        assertEquals("Paused", rowStatus(list, first));
        list.findViewById(R.id.play).performClick();
        runServices(0);
        assertEquals(PlayerState.Playing, audio.getPlayerState());
        assertEquals(first, audio.getCurrentIndex());

        list.findViewById(R.id.stop).performClick();
        runServices(0);
        assertEquals(PlayerState.Stopped, audio.getPlayerState());
        assertEquals("Stopped", rowStatus(list, first));
    }

    @Test
    public void aPausedTrackStaysPausedWhenTheListScreenComesBack()
    {
        // Podcast3934's first track is played and paused with the list screen's own buttons.
        ActivityController<Podcast3934> screen = Robolectric.buildActivity(Podcast3934.class).setup();
        runServices(0);
        screen.get().findViewById(R.id.play).performClick();
        runServices(0);
        screen.get().findViewById(R.id.pause).performClick();
        runServices(0);
        assertEquals(PlayerState.Paused, audio.getPlayerState());

        // Left and opened again, the screen binds the player anew; that starts nothing.
        screen.pause().stop().restart().start().resume();
        runServices(0);
        assertEquals(PlayerState.Paused, audio.getPlayerState());
    }
}
