/*
 * Supplies one list row per track of the current playlist, filling the title, date, cache status
 * and download bar from the item and the cache. Rows are recycled, so each optional view is
 * explicitly shown or hidden every time. The playlist and cache can be swapped later, and the
 * setters only replace references.
 */
package com.mivorio.dev236075.app245542;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Date;

/**
 * One row per playlist item in the row layout the screen passes: the title, the date (relative
 * when it can be parsed), the cache status and, while the item is queued or downloading, a
 * progress bar. The row layout may leave out any of these views.
 */
class PlaylistAdapter extends PodcastAdapter
{
    private final Context context;
    private final LayoutInflater inflater;
    private final int rowLayoutId;
    private Playlist playlist;
    private AudioCache cache;
    private PlaylistAdapterListener listener;
    private PlaylistItemListener itemListener;

    PlaylistAdapter(Context context, Playlist playlist, AudioCache cache, int rowLayoutId)
    {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.playlist = playlist;
        this.cache = cache;
        this.rowLayoutId = rowLayoutId;
    }

    @Override
    public int getCount()
    {
        // A null playlist shows an empty list rather than failing.
        return this.playlist != null ? this.playlist.size() : 0;
    }

    @Override
    public Object getItem(int position)
    {
        return this.playlist != null ? this.playlist.getItem(position) : null;
    }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the id, so ids follow the row's place in the list, not the
        // track.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A previously used row is reused when the list offers one. Only otherwise is the layout
        // inflated, without attaching it to parent, since the list adds the row itself.
        View row = convertView != null ? convertView : this.inflater.inflate(this.rowLayoutId, parent, false);
        AudioItem item = (AudioItem)getItem(position);
        // An out-of-range position yields null here, and the row is returned without being filled.
        if (item == null) {
            return row;
        }

        TextView titleView = (TextView)row.findViewById(R.id.title_text);
        if (titleView != null) {
            String title = item.getTitle();
            // A null or empty title shows the track_has_no_title string instead.
            titleView.setText(title != null && title.length() > 0 ? title : this.context.getString(R.string.track_has_no_title));
        }

        TextView dateView = (TextView)row.findViewById(R.id.date_text);
        if (dateView != null) {
            String date = item.getDate();
            if (date != null && date.length() > 0) {
                Date d = DateParser.parse(date);
                // A parsable date is shown relative to now, with minute resolution and abbreviated
                // units. A date that DateParser cannot read is shown exactly as written.
                dateView.setText(d != null
                    ? DateUtils.getRelativeTimeSpanString(d.getTime(), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS,
                        DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH)
                    : date);
                dateView.setVisibility(View.VISIBLE);
            } else {
                // Hiding matters on recycled rows, which would otherwise keep the previous track's
                // date.
                dateView.setVisibility(View.GONE);
            }
        }

        // With no cache, status stays null, which hides both the status text and the progress bar
        // below.
        CacheStatus status = this.cache != null ? this.cache.getState(item.getUri()) : null;
        TextView statusView = (TextView)row.findViewById(R.id.status_text);
        if (statusView != null) {
            // NONE counts as no status, so only real cache states get a label.
            if (status != null && status != CacheStatus.NONE) {
                statusView.setText(status.getLabel(this.context));
                statusView.setVisibility(View.VISIBLE);
            } else {
                statusView.setVisibility(View.GONE);
            }
        }

        ProgressBar progress = (ProgressBar)row.findViewById(R.id.download_progress);
        if (progress != null) {
            // The cache keeps no byte counts, so the bar only shows that a download is under way.
            if (status == CacheStatus.DOWNLOADING || status == CacheStatus.QUEUED) {
                // Indeterminate because no fraction is available; the bar only animates.
                progress.setIndeterminate(true);
                progress.setVisibility(View.VISIBLE);
            } else {
                progress.setVisibility(View.GONE);
            }
        }
        return row;
    }

    @Override
    void setPlaylist(Playlist playlist)
    {
        // Only the reference changes; no redraw is requested here.
        this.playlist = playlist;
    }


    @Override
    void setCache(AudioCache cache)
    {
        this.cache = cache;
    }

    /**
     * All of these names store the cache through setCache.
     */
    void setAudioCache(AudioCache cache) { setCache(cache); }
    void setCacheService(AudioCache cache) { setCache(cache); }
    void setAudioCacheService(AudioCache cache) { setCache(cache); }
    void setCacheProvider(AudioCache cache) { setCache(cache); }
    void setItemSource(AudioCache cache) { setCache(cache); }
    void setFilter(AudioCache cache) { setCache(cache); }
    void setCallback(AudioCache cache) { setCache(cache); }

    void setListener(PlaylistAdapterListener listener)
    {
        this.listener = listener;
    }

    void setPlaybackListener(PlaylistAdapterListener listener) { setListener(listener); }
    void setAdapterListener(PlaylistAdapterListener listener) { setListener(listener); }

    void setItemListener(PlaylistItemListener listener)
    {
        this.itemListener = listener;
    }
}
