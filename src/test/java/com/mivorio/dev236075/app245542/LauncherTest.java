/*
 * Checks the launcher screen: it lists the podcasts, and choosing one starts that podcast's own
 * screen with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.mivorio.dev236075.app245542;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest
{
    @Test
    public void listsThePodcastsAndOpensTheChosenOne()
    {
        SoundBoardActivity launcher = Robolectric.buildActivity(SoundBoardActivity.class).setup().get();
        ListView list = launcher.getListView();
        assertEquals(48, list.getAdapter().getCount());
        assertEquals("Podcast 3895", list.getAdapter().getItem(2));

        list.performItemClick(null, 2, 2);

        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Podcast3895.class.getName(), started.getComponent().getClassName());
        // Masks the flags, so the check passes whatever other flags are set, as long as CLEAR_TOP
        // is among them.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }
}
