/*
 * Reacts to broadcasts from the audio cache service on behalf of the Podcast3928 list screen it
 * holds. A status change only redraws the list rows. A finished or already-cached download of a
 * file in the current playlist starts that track when the broadcast asked for autoplay. Deleting a
 * playlist file shows a toast, loading the cache data file starts a refresh task and redraws the
 * rows, and an error with text shows that text. The receiver reads and writes the activity's
 * package-visible fields (playlist, audioService, loadTask) directly; the activity registers it in
 * onStart and unregisters it in onStop.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast3928$AudioCacheServiceReceiver extends BroadcastReceiver
	{
	/**
	 * The screen whose fields and methods every branch uses; set once by the constructor.
	 */
	final Podcast3928 activity;

	public Podcast3928$AudioCacheServiceReceiver(Podcast3928 a)
		{
		activity = a;
		}

	@Override
	public void onReceive(Context context, Intent intent)
		{
		String action = intent.getAction();
		if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE".equals(action))
			{
			// Rows get their download state from the cache service, so a status change only needs
			// the adapter to rebuild the visible rows; the adapter is cast to BaseAdapter to reach
			// notifyDataSetChanged.
			BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
			if (adapter != null)
				adapter.notifyDataSetChanged();
			}
		else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
			{
			String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0)
				{
				// -1 is kept when no playlist is loaded and, like a -1 from indexOfFile, means the
				// file is not in this list, so nothing is played.
				int index = -1;
				if (activity.playlist != null)
					index = activity.playlist.indexOfFile(fromUri);
				if (index != -1 && intent.getBooleanExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false))
					{
					if (activity.audioService != null)
						{
						// The service gets this playlist before the play intent, so that the
						// TRACK_INDEX sent below points into the same list.
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.updateState();
						activity.audioService.setActive(true);
						}

					// The play request goes through startService and does not need a bound
					// connection; player type 2 is the same value that onClick and
					// startAudioService send.
					Intent i3 = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, activity, AudioService.class);
					i3.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", index);
					i3.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
					activity.startService(i3);

					// Binds to the audio service unless a bind is already done or pending.
					activity.startAudioService();
					}
				}
			}
		else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED".equals(action))
			{
			String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0)
				{
				int index = -1;
				if (activity.playlist != null)
					index = activity.playlist.indexOfFile(fromUri);
				// The toast appears only for files of this playlist; deletions of other files pass
				// silently.
				if (index != -1)
					{
					Toast.makeText(activity, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
					}
				}
			}
		else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED".equals(action))
			{
			String fileName = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILENAME");
			// Only the broadcast for this screen's own cache data file starts a refresh; LOADED
			// broadcasts naming other files are ignored.
			if (fileName != null && fileName.equals("Podcast3928_cache.dat"))
				{
				activity.loadTask = new PodcastCacheRefreshTask(activity);
				if (activity.loadTask != null)
					{
					activity.loadTask.execute();
					}
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null)
					{
					adapter.notifyDataSetChanged();
					}
				}
			}
		else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED".equals(action))
			{
			}
		else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR".equals(action))
			{
			// An empty or missing message shows no toast.
			String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
			if (errorMessage != null && errorMessage.length() > 0)
				{
				Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
				}
			}
		}
	}
