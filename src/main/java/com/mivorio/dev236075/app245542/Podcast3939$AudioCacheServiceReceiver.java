/*
 * Applies the audio cache service's broadcasts to the Podcast3939 list screen, which registers
 * this receiver in onStart and unregisters it in onStop. Status changes and a finished load of the
 * playlist's cache file redraw the list. A download that finished, or was already cached, can
 * start playback of its track. Deletions and errors surface as toasts. Every branch reads or
 * writes the activity's playlist, audioService and cacheLoadTask fields directly.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast3939$AudioCacheServiceReceiver extends BroadcastReceiver {

    final Podcast3939 activity;

    public Podcast3939$AudioCacheServiceReceiver(Podcast3939 podcast3939) {
        super();
        this.activity = podcast3939;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // DOWNLOADED and ALREADY_IN_CACHE fail the negated test below and land in the final else
        // branch; CANCELLED matches nothing and is ignored.
        if("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            // Any status change may alter how rows look, so the whole list is redrawn whenever an
            // adapter is set.
            BaseAdapter listAdapter = (BaseAdapter)this.activity.getListAdapter();
            if(listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }else if(!"com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED".equals(action) && !"com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            if("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
                if(fromUri != null && fromUri.length() > 0) {
                    int position = -1;
                    if(this.activity.playlist != null) {
                        position = this.activity.playlist.indexOfUri(fromUri);
                    }

                    // A deletion is reported only when its URI belongs to the playlist on screen;
                    // deletions of other files pass silently.
                    if(position != -1) {
                        Toast.makeText(this.activity, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                    }
                }
            }else if("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED".equals(action)) {
                String fileName = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILENAME");
                if(fileName != null && fileName.equals("Podcast3939_cache.dat")) {
                    // Stored in cacheLoadTask so that onStop can cancel the scan.
                    this.activity.cacheLoadTask = new PlaylistCacheSyncTask(this.activity);
                    if(this.activity.cacheLoadTask != null) {
                        this.activity.cacheLoadTask.execute(new Void[0]);
                    }

                    BaseAdapter listAdapter = (BaseAdapter)this.activity.getListAdapter();
                    if(listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                }
            }else if(!"com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED".equals(action)) {
                if("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR".equals(action)) {
                    String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
                    if(errorMessage != null && errorMessage.length() > 0) {
                        Toast.makeText(this.activity, errorMessage, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }else{
            String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
            if(fromUri != null && fromUri.length() > 0) {
                int position = -1;
                if (this.activity.playlist != null) {
                    position = this.activity.playlist.indexOfUri(fromUri);
                }

                // Playback starts only when the sender set AUTOPLAY and the URI is in the current
                // playlist, and that position becomes TRACK_INDEX; a URI found at index 4 plays
                // track 4.
                if (position != -1 && intent.getBooleanExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false)) {
                    if (this.activity.audioService != null) {
                        // The service gets this playlist before the PLAY intent is sent, so the
                        // index refers to the same list.
                        this.activity.audioService.setPlaylist(this.activity.playlist);
                        this.activity.audioService.updatePlaylist();
                        AudioService service = this.activity.audioService;
                        service.setUserInitiated(true);
                    }

                    Intent playIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, this.activity, AudioService.class);
                    playIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", position);
                    playIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
                    this.activity.startService(playIntent);
                    // Binds the service if it is not yet bound; when it is already bound or
                    // binding, this call does nothing.
                    this.activity.startAudioService();
                }
            }
        }
    }
}
