/*
 * Checks under Robolectric that the DEFAULT_PLAY_MODE list preference on PodcastPreferences and
 * PodcastPreferences.getDefaultPlayMode agree. The first test reads the summary and the mode
 * before and after choosing DOWNLOAD. The second sets each entry value in turn and requires it to
 * match a PlayMode constant's name.
 */
package com.mivorio.dev236075.app245542;

import static org.junit.Assert.assertEquals;

import android.preference.ListPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The preferences screen and the default play mode the screens read from it.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest
{
    @SuppressWarnings("deprecation")
    @Test
    public void chosenPlayModeIsTheDefaultPlayMode()
    {
        PodcastPreferences activity = Robolectric.buildActivity(PodcastPreferences.class).setup().get();
        ListPreference playMode = (ListPreference)activity.findPreference("DEFAULT_PLAY_MODE");

        // The preference starts on Stream in a fresh test, so getDefaultPlayMode must also give
        // STREAM.
        assertEquals("Stream", playMode.getSummary().toString());
        assertEquals(PlayMode.STREAM, PodcastPreferences.getDefaultPlayMode(activity));

        playMode.setValue("DOWNLOAD");

        assertEquals("Download, then play", playMode.getSummary().toString());
        assertEquals(PlayMode.DOWNLOAD, PodcastPreferences.getDefaultPlayMode(activity));
    }

    @SuppressWarnings("deprecation")
    @Test
    public void everyChoiceIsAPlayModeName()
    {
        PodcastPreferences activity = Robolectric.buildActivity(PodcastPreferences.class).setup().get();
        ListPreference playMode = (ListPreference)activity.findPreference("DEFAULT_PLAY_MODE");

        for (CharSequence value : playMode.getEntryValues())
        {
            playMode.setValue(value.toString());
            // The stored value must equal the enum name exactly, so any list entry without a
            // PlayMode constant of the same spelling fails here.
            assertEquals(value.toString(), PodcastPreferences.getDefaultPlayMode(activity).name());
        }
    }
}
