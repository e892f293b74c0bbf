/*
 * Checks that PlaylistAdapter turns each playlist item into a row of the given layout. Title and
 * date come from the AudioItem, and the status text and progress view come from the AudioCacheMap
 * state stored under the item's URL. The second row is built into the first row's view, so every
 * field set for one cache state must be reset for the next.
 */
package com.mivorio.dev236075.app245542;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A list screen's rows: one per playlist item, in the screen's row layout.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistAdapterTest
{
    /**
     * Builds a REMOTE item keyed by url, with only title and date set, every other text blank and
     * a duration of 0.
     */
    static AudioItem item(String url, String title, String date)
    {
        return new AudioItem(url, title, "", "", "", "", "", date, "", "", 0, SourceType.REMOTE);
    }

    @Test
    public void rowsShowTitleDateCacheStatusAndDownload()
    {
        SoundBoardActivity activity = Robolectric.buildActivity(SoundBoardActivity.class).setup().get();
        Playlist playlist = new Playlist();
        playlist.items.add(item("http://localhost/1.mp3", "First", "not a date"));
        playlist.items.add(item("http://localhost/2.mp3", "", ""));
        AudioCacheMap cache = new AudioCacheMap();
        // The two URLs get different cache states, so the status text and the progress view are
        // each checked in both forms.
        cache.setState("http://localhost/1.mp3", CacheStatus.DOWNLOADING);
        cache.setState("http://localhost/2.mp3", CacheStatus.DOWNLOADED);

        PlaylistAdapter adapter = new PlaylistAdapter(activity, playlist, cache, R.layout.podcast_list_row_podcast3893);
        FrameLayout parent = new FrameLayout(activity);
        assertEquals(2, adapter.getCount());

        View row = adapter.getView(0, null, parent);
        assertEquals("First", ((TextView)row.findViewById(R.id.title_text)).getText().toString());
        // A date that cannot be parsed is shown as given rather than dropped.
        assertEquals("not a date", ((TextView)row.findViewById(R.id.date_text)).getText().toString());
        assertEquals("Downloading", ((TextView)row.findViewById(R.id.status_text)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.download_progress).getVisibility());

        // Passing the first row back as the recycled view shows that a progress view made visible
        // for a running download is hidden again for a finished one.
        row = adapter.getView(1, row, parent);
        // An empty title shows the placeholder text, and an empty date hides the date view
        // entirely.
        assertEquals("Track has no title", ((TextView)row.findViewById(R.id.title_text)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.date_text).getVisibility());
        assertEquals("Downloaded", ((TextView)row.findViewById(R.id.status_text)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.download_progress).getVisibility());
    }
}
