/*
 * Translates broadcasts from the audio cache service into updates on the episode screen it was
 * built with. Every branch except LOADED acts only when the broadcast's URI extra is non-empty and
 * equals the episode's current file, so events for other tracks are ignored. Matching events
 * change the status text, the download progress bar and the menu items. A finished download that
 * asked for autoplay starts playback through the episode's startAndBind.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast3893_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
	final Podcast3893_Episode episode;
	public Podcast3893_Episode$AudioCacheServiceReceiver(Podcast3893_Episode pEpisodeActivity) {
		super();
		episode = pEpisodeActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// LOADED is matched against the cache file name that the episode saves its cache under,
		// not against a track URI.
		if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED".equals(action)) {
			String filename = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILENAME");

			if ((filename != null) &&
					filename.equals(Podcast3893_Episode.cacheFilename)) {
				episode.updateMenuItems();
			}
		} else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADING".equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");

			if ((uri != null) && (uri.length() > 0)
					&& uri.equals(episode.getCurrentFile())) {
				episode.updateMenuItems();
			}
		} else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED".equals(action) ||
				"com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");

			if ((uri != null) && (uri.length() > 0)
					&& uri.equals(episode.getCurrentFile())) {
				// The progress bar is looked up once and cached on the episode. If the layout has
				// no such view it stays null, and hiding it is skipped.
				if (episode.downloadProgress == null) {
					episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
				}

				if (episode.downloadProgress != null) {
					episode.downloadProgress.setVisibility(View.GONE);
				}

				episode.updateMenuItems();

				boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);

				// With AUTOPLAY the current track is sent to the audio service as a PLAY request
				// with player type 2, the same extras startPlayback uses. Without it the track is
				// only marked DOWNLOADED. In both cases the shown status and the cache entry get
				// the same value.
				if (autoPlay) {
					Intent playIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null,
							episode.getApplicationContext(), AudioService.class);

					episode.setStatus(CacheStatus.PLAYING);
					setCacheStatus(uri, CacheStatus.PLAYING);
					playIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", episode.currentTrack);
					playIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
					episode.startAndBind(playIntent);
				} else {
					episode.setStatus(CacheStatus.DOWNLOADED);
					setCacheStatus(uri, CacheStatus.DOWNLOADED);
				}
			}
		} else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED".equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");

			if ((uri != null) && (uri.length() > 0)
					&& uri.equals(episode.getCurrentFile())) {
				episode.setStatusText(context.getString(R.string.status_deleted));
				// StateRefreshRunnable runs on the episode's handler after 4.5 seconds, so the
				// deleted text stays visible until then.
				if (episode.handler != null) {
					episode.handler.postDelayed(new StateRefreshRunnable(this), 4500);
				}

				Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted),
						Toast.LENGTH_LONG).show();
			}
		} else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED".equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");

			if ((uri != null) && (uri.length() > 0) && uri.equals(episode.getCurrentFile())) {
				episode.setStatus(CacheStatus.CANCELLED);
				episode.updateMenuItems();
			}
		} else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR".equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");

			if ((uri != null) && (uri.length() > 0)
					&& uri.equals(episode.getCurrentFile())) {
				String errorString = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");

				// A non-empty message is shown inside the error_message template; an empty or
				// absent one falls back to the generic ERROR label.
				if ((errorString != null) && (errorString.length() > 0)) {
					episode.setStatusText(context.getString(R.string.error_message, errorString));
				} else {
					episode.setStatus(CacheStatus.ERROR);
				}

				episode.updateMenuItems();
			}
		} else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			String from = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILE");

			if ((from != null) && (from.length() > 0)
					&& from.equals(episode.getCurrentFile())) {
				String state = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATUS");

				if (state != null) {
					// The STATUS extra must be the exact name of a CacheStatus constant; any other
					// text makes Enum.valueOf throw IllegalArgumentException.
					CacheStatus status = Enum.valueOf(CacheStatus.class, state);
					episode.setStatus(status);
					episode.updateMenuItems();
				}
			}
		}
	}

	/**
	 * Records state in the cache service for uri, and does nothing if the uri, the cache service
	 * or the playlist is missing. When the audio service reports a position, that position is
	 * passed along through setStateAt. A position of -1, or no bound audio service, falls back to
	 * setState.
	 */
	private void setCacheStatus(final String uri, final CacheStatus state) {
		if ((uri != null) && (episode.cacheService != null) && (episode.playlist != null)) {
			int current = (episode.audioService != null) ? episode.audioService.getCurrentPosition() : -1;

			if (current != -1) {
				episode.cacheService.setStateAt(uri, current, state);
			} else {
				episode.cacheService.setState(uri, state);
			}
		}
	}
}
