/*
 * Robolectric tests for the screens' shared helpers. A menu click must open the About dialog with
 * its title and version. ProgressTicker2 must run its task on the main looper while started and
 * never after stop. UiHelper's catalogue must map index, class name and title both ways, and give
 * -1 for classes outside it.
 */
package com.mivorio.dev236075.app245542;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The screens' shared helpers: the About item of the common menu, the timers, the podcast
 * catalogue.
 */
@RunWith(RobolectricTestRunner.class)
public class UiHelperTest
{
    @Test
    public void aboutItemOfTheCommonMenuOpensTheAboutDialog()
    {
        SoundBoardActivity activity = Robolectric.buildActivity(SoundBoardActivity.class).setup().get();

        // clickMenuItem returns true only when the activity handled the item.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.about));

        AlertDialog dialog = (AlertDialog)ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("About Podcasts", shadowOf(dialog).getTitle().toString());
        assertEquals("Version 4.5.1", ((TextView)dialog.findViewById(R.id.app_version)).getText().toString());
    }

    @Test
    public void timerRunsItsTaskOnTheMainThreadUntilStopped()
    {
        // A one-element array lets the anonymous Runnable count runs, since it can only use final
        // locals.
        final int[] runs = new int[1];
        ProgressTicker2 ticker = new ProgressTicker2(new Runnable() {
            @Override
            public void run() {
                runs[0]++;
            }
        });

        ticker.start();
        // idleFor advances the paused main looper's clock by 1600 ms and runs what falls due in
        // that time; exactly three runs are expected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertEquals(3, runs[0]);

        ticker.stop();
        // Two more seconds bring no run, so stop must also remove the run already scheduled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(3, runs[0]);
    }

    @Test
    public void catalogueMapsIndexClassAndTitle()
    {
        Context context = RuntimeEnvironment.getApplication();
        String last = "com.mivorio.dev236075.app245542.Podcast3940";

        // 48 entries, indices 0 to 47, so 47 is the last, Podcast3940.
        assertEquals(48, UiHelper.getCount());
        assertEquals(last, UiHelper.getClassName(47));
        assertEquals(47, UiHelper.getThemeId(context, last));
        assertEquals("Podcast 3940", UiHelper.getThemeName(context, 47));
        // An episode screen or another class is no list screen of the catalogue.
        assertEquals(-1, UiHelper.getThemeId(context, last + "_Episode"));
        // A fresh application has no default list screen, so -1; for index -1 the name is the
        // app's general title "Podcasts".
        assertEquals(-1, UiHelper.getDefaultThemeIndex(context));
        assertEquals("Podcasts", UiHelper.getThemeName(context, -1));
    }
}
