/*
 * Turns broadcasts from the audio cache service into updates on the list activity it was built
 * with. A status change redraws the rows. A finished or already-cached download of a playlist
 * track starts playback when the broadcast asks for autoplay. Deletions and errors show a toast,
 * and loading the activity's cache file starts a new cache scan task. Each branch reads and writes
 * the activity's playlist, audioService and cacheScanTask fields directly, and the activity
 * registers this receiver in onStart and unregisters it in onStop.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast3895$AudioCacheServiceReceiver extends BroadcastReceiver
	{
	/**
	 * Activity whose adapter, playlist and services every branch works on; set once by the
	 * constructor.
	 */
	final Podcast3895 activity;
	
	public Podcast3895$AudioCacheServiceReceiver(Podcast3895 podcast3895)
		{
		super();
		activity = podcast3895;
		}
	
	@Override
	public void onReceive(Context context, Intent intent)
		{
		Podcast3895 podcast3895 = activity;
		String action = intent.getAction();
		if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE".equals(action))
			{
			// Redraws the rows so each one shows the cache state it has now. The adapter is still
			// null until bindListAdapter has set one, so nothing happens before then.
			BaseAdapter listAdapter = (BaseAdapter)activity.getListAdapter();
			if (listAdapter!=null) listAdapter.notifyDataSetChanged();
			}
		else
			{
		if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
			{
			String downloadedUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if (downloadedUri!=null && downloadedUri.length()>0)
				{
				// Only URIs that belong to the shown playlist are acted on. The index is -1 when
				// there is no playlist or the URI is not in it, and then the broadcast is ignored.
				int trackIndex = activity.playlist!=null ? activity.playlist.indexOfFile(downloadedUri) : -1;
				if (trackIndex!=-1)
					{
					// Start playing recently downloaded track
					boolean autoplay = intent.getBooleanExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
					// AUTOPLAY defaults to false. The context menu's Download entry sends false
					// and Download and Play sends true, so only the second one ends in playback
					// here.
					if (autoplay)
						{
						// The service's playlist is replaced before the PLAY intent, so
						// TRACK_INDEX points into this activity's playlist. When the service is
						// not bound, the intent is still sent and startAudioService binds
						// afterwards.
						if (activity.audioService!=null)
							{
							activity.audioService.setPlaylist(activity.playlist);
							activity.audioService.syncPlaylist();
							activity.audioService.setPlaylistActive(true);
							}
						Intent ai=new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, activity, AudioService.class);
						ai.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", trackIndex);
						ai.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
						activity.startService(ai);
						// Binds only if the activity is neither bound nor waiting on a bind
						// request.
						activity.startAudioService();
						}
					}
				}
			}
		else
		if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED".equals(action))
			{
			String downloadedUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if (downloadedUri!=null && downloadedUri.length()>0)
				{
				int trackIndex = activity.playlist!=null ? activity.playlist.indexOfFile(downloadedUri) : -1;
				// A deleted file that is not in this playlist gives no toast.
				if (trackIndex!=-1)
					{
					Toast.makeText(activity, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
					}
				}
			}
		else
		if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED".equals(action))
			{
			String fileName = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILENAME");
			// Only the LOADED broadcast for this activity's own cache file starts a rescan. LOADED
			// broadcasts for other files are ignored.
			if (fileName!=null && fileName.equals("Podcast3895_cache.dat"))
				{
				// Replaces the stored task reference without cancelling an earlier task. onStop
				// cancels only the task held in this field.
				activity.cacheScanTask=new CacheRefreshTask9(activity);
				if (activity.cacheScanTask!=null) activity.cacheScanTask.execute(new Void[]{});
				
				BaseAdapter listAdapter = (BaseAdapter)activity.getListAdapter();
				if (listAdapter!=null) listAdapter.notifyDataSetChanged();
				}
			}
		else
		if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED".equals(action))
			{
			}
		else
		if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR".equals(action))
			{
			String error = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
			// A missing or empty message shows no toast.
			if (error!=null && error.length()>0)
				{
				Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
				}
			}
			}
		}
	}
