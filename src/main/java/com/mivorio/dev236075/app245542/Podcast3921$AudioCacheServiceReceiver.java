/*
 * Routes audio cache broadcasts to the Podcast3921 activity it was built with. Status changes and
 * a loaded cache file redraw the list. A finished or already cached download of a track in the
 * current playlist may start playback. Deletions and errors become toasts. The activity registers
 * it in onStart and unregisters it in onStop, so it only sees broadcasts between those calls. It
 * reads the activity's playlist, audioService and list adapter fields directly, and checks each
 * for null before use.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

/** A receiver for audio cache service broadcasts */
public class Podcast3921$AudioCacheServiceReceiver extends BroadcastReceiver
{
	
	/**
	 * Keeps the activity whose fields each broadcast reads and updates; onStart passes the
	 * activity itself here.
	 */
	public Podcast3921$AudioCacheServiceReceiver(Podcast3921 podcast)
	{
		super();
		this.podcast = podcast;
	}

	final Podcast3921 podcast;

	@Override
    public void onReceive(Context context, Intent intent)
    {
        Podcast3921.isUserInvoked();
        // Get the action
        String action = intent.getAction();
        // A status change touches no playlist data; it only asks the list to redraw its rows.
        if("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE".equals(action))
        {
            BaseAdapter adapter = (BaseAdapter)podcast.getListAdapter();
            if(adapter != null)
            {
                adapter.notifyDataSetChanged();
            }
        }
        else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                 "com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
        {
            String uri = intent.getStringExtra(
                    "com.mivorio.dev236075.app245542.extra.FROM_URI");
            // A missing or empty uri is ignored, and so is a uri the playlist does not contain,
            // because index then stays at -1.
            if(uri != null && uri.length() > 0)
            {
                int index = -1;
                if(podcast.playlist != null)
                {
                    index = podcast.playlist.indexOfUri(uri);
                }
                if(index != -1)
                {
                    boolean autoPlay = 
                        intent.getBooleanExtra(
                                "com.mivorio.dev236075.app245542.extra.AUTOPLAY",
                                false);
                    // Playback starts only when the download was requested with AUTOPLAY true, as
                    // the activity's download-and-play intent does; otherwise the broadcast
                    // changes nothing.
                    if(autoPlay)
                    {
                        // The service first receives the activity's playlist, so TRACK_INDEX,
                        // which was looked up in that playlist, names the same track inside the
                        // service.
                        if(podcast.audioService != null)
                        {
                            // Set the playlist in the service
                            podcast.audioService.setPlaylist(podcast.playlist);
                            podcast.audioService.syncPlaylist();
                            // Podcast3921.isUserInvoked returns true, so playback that starts
                            // after a download is flagged as user invoked.
                            podcast.audioService.setUserInvoked(Podcast3921.isUserInvoked());
                        }
                        // Start the service & play the track
                        Intent track = new Intent(
                        		"com.mivorio.dev236075.app245542.audio.action.PLAY",
                                null,
                                podcast,
                                AudioService.class);
                        track.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", index);
                        track.putExtra(
                        		"com.mivorio.dev236075.app245542.extra.PLAYER_TYPE",
                        		2);
                        // startService delivers the play intent. startAudioService then binds the
                        // activity only if it is neither bound nor binding, so later calls on
                        // audioService can reach the service.
                        podcast.startService(track);
                        podcast.startAudioService();
                    }
                }
            }
        }
        else if("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED".equals(action))
        {
            String uri = intent.getStringExtra(
                    "com.mivorio.dev236075.app245542.extra.FROM_URI");
            if(uri != null && uri.length() > 0)
            {
                int index = -1;
                if(podcast.playlist != null)
                {
                    index = podcast.playlist.indexOfUri(uri);
                }
                // A deletion is reported only for uris found in the current playlist; deletions of
                // other files stay silent.
                if(index != -1)
                {
                    // Notify user
                    Toast.makeText(podcast, R.string.downloaded_file_deleted,
                        Toast.LENGTH_LONG).show();
                }
            }
        }
        else if("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED".equals(action))
        {
            String saveFileName =
                intent.getStringExtra(
                    "com.mivorio.dev236075.app245542.extra.FILENAME");
            // Only a LOADED broadcast for this cache file name starts a reload; LOADED broadcasts
            // for any other file name, or with no name, are ignored.
            if(saveFileName != null &&
               saveFileName.equals("Podcast3921_cache.dat"))
            {
                // Load the cache
                Podcast3921.startCacheLoad(podcast);
                // The list is redrawn as soon as the load has been started, so rows show whatever
                // cache state is known at that moment.
                BaseAdapter adapter = (BaseAdapter)podcast
                    .getListAdapter();
                if(adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
        }
        else if("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED".equals(action))
        {
            // Nothing to do
        }
        else if("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR".equals(action))
        {
            String errorText =
                intent.getStringExtra(
                    "com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
            // An error with a null or empty message shows no toast.
            if(errorText != null && errorText.length() > 0)
            {
                Toast.makeText(podcast, errorText, Toast.LENGTH_LONG).show();
            }
        }
    }
}
