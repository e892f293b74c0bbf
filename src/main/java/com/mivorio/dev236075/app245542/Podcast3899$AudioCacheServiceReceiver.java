/*
 * Turns audio cache broadcasts into updates on the podcast list screen it was created for. Status
 * changes and the load of the cache index file redraw the list, and the cache index load also
 * starts a CacheSyncTask3. A finished or already cached download of a track in the current
 * playlist starts playback when its intent carries the autoplay flag, and deletions and errors
 * show toasts. It reads and writes the activity's package-visible fields playlist, audioService
 * and loadTask directly; the activity registers it in onStart and unregisters it in onStop.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast3899$AudioCacheServiceReceiver extends BroadcastReceiver
{
    final Podcast3899 activity;

    public Podcast3899$AudioCacheServiceReceiver(final Podcast3899 activity)
    {
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        Podcast3899 activity = this.activity;
        final String action = intent.getAction();
        if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE".equals(action))
        {
            // Redrawing lets each row re-read its cache status; the adapter is null until
            // populateList has set one, and then the update is skipped.
            final BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
            if (null != adapter)
            {
                adapter.notifyDataSetChanged();
            }
        }
        else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED".equals(action) ||
            "com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
        {
            // The extra names the track by URI; a missing or empty value ends the handling here.
            final String filename = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
            if ((null != filename) && (filename.length() > 0))
            {
                // A URI outside the current playlist gives -1, and a missing playlist is treated
                // the same way, so downloads of other tracks are ignored.
                final int index = (null != this.activity.playlist)
                        ? this.activity.playlist.indexOfUri(filename)
                        : -1;
                if (index != -1)
                {
                    // The flag defaults to false, so only downloads requested with autoplay start
                    // playing.
                    if (intent.getBooleanExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false))
                    {
                        if (null != this.activity.audioService)
                        {
                            // The playlist is handed to the service first so the TRACK_INDEX sent
                            // next refers to this playlist's order.
                            this.activity.audioService.setPlaylist(this.activity.playlist);
                            this.activity.audioService.applyPlaylist();
                            this.activity.audioService.setActive(true);
                        }

                        final Intent playIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY",
                                                              null,
                                                              this.activity,
                                                              AudioService.class);
                        playIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", index);
                        playIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
                        this.activity.startService(playIntent);
                        // startAudioService binds only when the activity is neither bound nor
                        // binding, so repeated downloads do not stack bindings.
                        this.activity.startAudioService();
                    }
                }
            }
        }
        else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED".equals(action))
        {
            final String filename = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
            if ((null != filename) && (filename.length() > 0))
            {
                if (null != this.activity.playlist)
                {
                    final int index = this.activity.playlist.indexOfUri(filename);
                    if (index != -1)
                    {
                        Toast.makeText(this.activity,
                            R.string.downloaded_file_deleted,
                            Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED".equals(action))
        {
            String filename = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILENAME");
            // Only the load of the cache index file named here triggers a resync; other file names
            // are ignored.
            if ((null != filename) && filename.equals("Podcast3899_cache.dat"))
            {
                // The new task replaces the reference in loadTask without cancelling an earlier
                // one; onStop cancels whichever task the field holds at that time.
                this.activity.loadTask = new CacheSyncTask3(this.activity);
                if (null != this.activity.loadTask)
                {
                    this.activity.loadTask.execute();
                }

                BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
                if (null != adapter)
                {
                    adapter.notifyDataSetChanged();
                }
            }
        }
        else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED".equals(action))
        {
            // Do nothing.
        }
        else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR".equals(action))
        {
            final String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
            // A null or empty message shows nothing; otherwise the text is shown as given.
            if ((null != errorMessage) && (errorMessage.length() > 0))
            {
                Toast.makeText(this.activity, errorMessage, Toast.LENGTH_LONG).show();
            }
        }
    }
}
