/*
 * Opens the Podcast3918 list screen and the Podcast3918_Episode screen under Robolectric and
 * checks their rows, titles, menus and About dialog. It also checks that a DOWNLOAD play mode set
 * in PodcastPreferences makes the episode screen's play button queue a download, and that the
 * share context item sends a row's title and address. setUp builds AudioCacheService and
 * AudioService and wires bindService to them, so the screens connect to these instances. The cache
 * field is the instance whose status the play-mode test reads. openEpisode and optionsMenu hold
 * the shared steps of clicking a row and building a menu.
 */
package com.mivorio.dev236075.app245542;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.ListPreference;
import android.view.Menu;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import com.actionbarsherlock.ActionBarSherlock;
import com.actionbarsherlock.internal.view.menu.MenuWrapper;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Through the screens: a list screen and an episode screen open with their views, menus
 * and titles; About; the play mode chosen in the preferences is the one the episode screen then
 * uses; sharing a row.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest
{
    private Application app;
    private AudioCacheService cache;

    @Before
    public void setUp()
    {
        app = RuntimeEnvironment.getApplication();
        cache = Robolectric.buildService(AudioCacheService.class).create().get();
        Intent cacheStart = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.START", null, app, AudioCacheService.class);
        // The cache service is matched on its START action intent, while AudioService below is
        // matched by component name alone.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(cacheStart, cacheStart.getComponent(), cache.onBind(null));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
                Robolectric.buildService(AudioService.class).create().get().onBind(null));
    }

    private Podcast3918_Episode openEpisode(Podcast3918 list, int row)
    {
        // Clicking the row makes the list start the episode activity; that started intent builds
        // the episode screen so it gets the row's extras, and idling runs posted work before views
        // are read.
        list.getListView().performItemClick(null, row, row);
        Podcast3918_Episode episode = Robolectric.buildActivity(Podcast3918_Episode.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return episode;
    }

    /** The options menu as the screen builds and prepares it. */
    private static Menu optionsMenu(android.app.Activity screen)
    {
        // The screens build menus through the ActionBarSherlock listener interfaces, so a plain
        // menu is wrapped in MenuWrapper and passed through create and then prepare. The inner
        // menu is returned so findItem reads the resulting items directly.
        Menu menu = new com.android.internal.view.menu.MenuBuilder(screen);
        MenuWrapper wrapper = new MenuWrapper(menu);
        assertTrue(((ActionBarSherlock.OnCreatePanelMenuListener)screen).onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, wrapper));
        ((ActionBarSherlock.OnPreparePanelListener)screen).onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, wrapper);
        return menu;
    }

    @Test
    public void listAndEpisodeScreensOpenWithViewsMenusTitlesAndAbout()
    {
        Podcast3918 list = Robolectric.buildActivity(Podcast3918.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView rows = list.getListView();
        // Three rows; index 2 is the third episode, since positions are zero-based.
        assertEquals(3, rows.getAdapter().getCount());
        assertEquals("Episode 3", ((TextView)rows.getAdapter().getView(2, null, rows).findViewById(R.id.title_text)).getText().toString());
        assertNotNull(list.findViewById(R.id.play));
        assertEquals("Podcast 3918", list.getSupportActionBar().getTitle().toString());
        Menu menu = optionsMenu(list);
        assertNotNull(menu.findItem(R.id.preferences));
        assertNotNull(menu.findItem(R.id.about));
        // A playlist without a feed has nothing to refresh; nothing is playing to go to.
        assertNull(menu.findItem(R.id.refresh));
        assertTrue(!menu.findItem(R.id.goto_current_track).isVisible());

        assertTrue(shadowOf(list).clickMenuItem(R.id.about));
        // getLatestDialog gives the most recently created dialog, which is the About dialog just
        // opened by the menu click.
        AlertDialog about = (AlertDialog)ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        assertEquals("About Podcasts", shadowOf(about).getTitle().toString());

        // Row 1 is the second episode, so its title and description are checked.
        Podcast3918_Episode episode = openEpisode(list, 1);
        assertEquals("Podcast 3918", episode.getSupportActionBar().getTitle().toString());
        assertEquals("Episode 2", ((TextView)episode.findViewById(R.id.title_text)).getText().toString());
        assertEquals("The second episode, downloaded or streamed.",
                ((TextView)episode.findViewById(R.id.description_text)).getText().toString());
        menu = optionsMenu(episode);
        // A remote track not yet downloaded can be downloaded, not cancelled or deleted.
        assertTrue(menu.findItem(R.id.download).isVisible());
        assertTrue(!menu.findItem(R.id.cancel_download).isVisible());
        assertTrue(!menu.findItem(R.id.delete).isVisible());
        assertNotNull(menu.findItem(R.id.about));
    }

    @SuppressWarnings("deprecation")
    @Test
    public void playModeChosenInThePreferencesIsWhatTheEpisodeScreenUses()
    {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Podcast3918 list = Robolectric.buildActivity(Podcast3918.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Podcast3918_Episode episode = openEpisode(list, 1);

        assertTrue(shadowOf(episode).clickMenuItem(R.id.preferences));
        Intent prefs = shadowOf(episode).getNextStartedActivity();
        assertEquals(PodcastPreferences.class.getName(), prefs.getComponent().getClassName());
        PodcastPreferences screen = Robolectric.buildActivity(PodcastPreferences.class, prefs).setup().get();
        ((ListPreference)screen.findPreference("DEFAULT_PLAY_MODE")).setValue("DOWNLOAD");

        // Back on the episode screen, play downloads the track first instead of streaming it.
        shadowOf(app).clearStartedServices();
        // A fresh episode activity built from the same intent reads the preference now stored, as
        // returning to the screen would.
        Podcast3918_Episode again = Robolectric.buildActivity(Podcast3918_Episode.class, episode.getIntent()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        again.findViewById(R.id.play).performClick();
        String uri = again.playlist.getItem(1).getUri();
        // The cache instance bound in setUp must report the episode's URI as QUEUED after the
        // click.
        assertEquals(CacheStatus.QUEUED, cache.getStatus(uri));
        Intent started;
        boolean downloading = false;
        // Drains every started service: at least one must be FileDownloader, and none may carry
        // AudioService.ACTION_PLAY, because DOWNLOAD mode must not stream.
        while ((started = shadowOf(app).getNextStartedService()) != null)
        {
            downloading |= started.getComponent().getClassName().equals(FileDownloader.class.getName());
            assertTrue(!AudioService.ACTION_PLAY.equals(started.getAction()));
        }
        assertTrue(downloading);
    }

    @Test
    public void shareOfARowSendsItsTitleAndAddress()
    {
        Podcast3918 list = Robolectric.buildActivity(Podcast3918.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // With item id 1 and group id 4, the screen must answer with row 1's data, the second
        // episode, as the assertion below expects.
        RoboMenuItem share = new RoboMenuItem(1);
        share.setGroupId(4);

        assertTrue(list.onContextItemSelected(share));

        Intent sent = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        // The expected text is the listening_to string formatted with the row's title, a space and
        // the track's server address.
        assertEquals(app.getString(R.string.listening_to, "Episode 2 http://127.0.0.1:8089/Podcast3918/episode2.mp3"),
                sent.getStringExtra(Intent.EXTRA_TEXT));
    }
}
