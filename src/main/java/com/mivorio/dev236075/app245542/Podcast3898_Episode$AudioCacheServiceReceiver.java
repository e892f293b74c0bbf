/*
 * Broadcast receiver for the episode screen that turns AudioCache broadcasts into status text,
 * download bar and menu changes. Every action except LOADED is filtered to the track now shown by
 * comparing a URI extra with getCurrentUri; LOADED is filtered by cache file name instead. A
 * finished download also records the new cache state and, when AUTOPLAY is set, starts
 * AudioService to play the shown track.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

/**
 * Reacts to cache broadcasts only for the URI of the track currently shown.
 */
public class Podcast3898_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
	final Podcast3898_Episode episode;

	public Podcast3898_Episode$AudioCacheServiceReceiver(Podcast3898_Episode episode) {
		this.episode = episode;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String intentAction = intent.getAction();
		if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED".equals(intentAction)) {
			String filename = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILENAME");
			// Only the load of this screen's own cache file matters; LOADED broadcasts for other
			// files are ignored.
			if ((filename != null) && (filename.equals("Podcast3898_cache.dat"))) {
				episode.updateMenuItemVisibility();
			}
		} else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADING".equals(intentAction)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			// Null or empty URIs never match, so broadcasts without a FROM_URI extra are dropped.
			if ((fromUri != null) && (fromUri.length() > 0) && (fromUri.equals(episode.getCurrentUri()))) {
				episode.updateMenuItemVisibility();
			}
		} else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED".equals(intentAction) || "com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE".equals(intentAction)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if ((fromUri != null) && (fromUri.length() > 0) && (fromUri.equals(episode.getCurrentUri()))) {
				// The bar is looked up once and kept on the episode; if the layout has no such
				// view, the hiding step is skipped.
				if (episode.downloadProgress == null) episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
				if (episode.downloadProgress != null) {
					episode.downloadProgress.setVisibility(View.GONE);
				}
				episode.updateMenuItemVisibility();
				// With AUTOPLAY the finished download starts playing this screen's track. The
				// cache state is recorded at the service position when bound, else without a
				// position.
				if (intent.getBooleanExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false)) {
					// The intent targets AudioService explicitly, and PLAYER_TYPE 2 is the type
					// that the episode's service receiver accepts when it updates the controls.
					Intent playIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, episode.getApplicationContext(), AudioService.class);
					episode.updateStatusText(CacheStatus.PLAYING);
					if ((fromUri != null) && (episode.audioCache != null) && (episode.playlist != null)) {
						// playPos is -1 when no service is bound, and also when getPosition itself
						// returns -1; either way setState records the state without a position.
						int playPos = (episode.audioService != null ? episode.audioService.getPosition() : -1);
						if (playPos != -1)
							episode.audioCache.setStateAt(fromUri, playPos, CacheStatus.PLAYING);
						else
							episode.audioCache.setState(fromUri, CacheStatus.PLAYING);
					}
					// trackIndex tells the service which item of the playlist to play.
					playIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", episode.trackIndex);
					playIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
					episode.startAndBindService(playIntent);
				} else {
					// Without AUTOPLAY, the same state recording runs with DOWNLOADED in place of
					// PLAYING, and nothing is started.
					episode.updateStatusText(CacheStatus.DOWNLOADED);
					if ((fromUri != null) && (episode.audioCache != null) && (episode.playlist != null)) {
						int playPos = (episode.audioService != null ? episode.audioService.getPosition() : -1);
						if (playPos != -1)
							episode.audioCache.setStateAt(fromUri, playPos, CacheStatus.DOWNLOADED);
						else
							episode.audioCache.setState(fromUri, CacheStatus.DOWNLOADED);
					}
				}
			}
		} else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED".equals(intentAction)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if ((fromUri != null) && (fromUri.length() > 0) && (fromUri.equals(episode.getCurrentUri()))) {
				episode.setStatusText(context.getString(R.string.status_deleted));
				// The deleted status is cleared again after 4.5 seconds.
				if (episode.handler != null) episode.handler.postDelayed(new EpisodeCacheStatusUpdater2(this), 4500);
				// The toast appears on every delete of the shown track, while the status text is
				// cleared by the delayed updater.
				Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
			}
		} else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED".equals(intentAction)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if ((fromUri != null) && (fromUri.length() > 0) && (fromUri.equals(episode.getCurrentUri()))) {
				episode.updateStatusText(CacheStatus.CANCELLED);
				episode.updateMenuItemVisibility();
			}
		} else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR".equals(intentAction)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if ((fromUri != null) && (fromUri.length() > 0) && (fromUri.equals(episode.getCurrentUri()))) {
				String error = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
				// A non-empty ERROR_MESSAGE is shown in the formatted error string; otherwise the
				// generic ERROR status text is used.
				if ((error != null) && (error.length() > 0))
					episode.setStatusText(context.getString(R.string.error_message, error));
				else
					episode.updateStatusText(CacheStatus.ERROR);
				episode.updateMenuItemVisibility();
			}
		} else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE".equals(intentAction)) {
			// STATUS_CHANGE carries the URI in the FILE extra, not FROM_URI.
			String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILE");
			if ((fromUri != null) && (fromUri.length() > 0) && (fromUri.equals(episode.getCurrentUri()))) {
				// A missing STATUS extra leaves the screen unchanged.
				String status = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATUS");
				if (status != null) {
					CacheStatus st;
					try {
						// Unknown status names are ignored without touching the UI.
						st = CacheStatus.valueOf(status);
					} catch (IllegalArgumentException e) {
						return;
					}
					episode.updateStatusText(st);
					episode.updateMenuItemVisibility();
				}
			}
		}
	}
}
