/*
 * Relays the audio cache service's broadcasts to the episode screen it was built with. Each
 * handler first compares the broadcast's URI extra with the screen's current file, so news about
 * other episodes is dropped. It then updates the status line, the download bar, the cached item
 * state and the options menu through the screen's package-visible fields and methods. A finished
 * download can also start playback, and a deletion schedules a delayed refresh.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast3928_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
	
	/**
	 * Screen whose views, bound services and track index every branch reads and writes; the
	 * receiver keeps no state of its own.
	 */
	final Podcast3928_Episode episode;

	public Podcast3928_Episode$AudioCacheServiceReceiver(Podcast3928_Episode ctx) {
		super();
		this.episode = ctx;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED".equals(action)) {
			String file = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILENAME");
			// The name matches the file onStop saves the cache to, so a reload of that cache
			// refreshes the menu; loads of other files are ignored.
			if (file != null && file.equals("Podcast3928_cache.dat")) {
				episode.updateMenuItems();
			}
		} else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADING".equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			// getCurrentFile returns an empty string when no track is loaded, and the length check
			// keeps an empty or missing extra from matching it.
			if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentFile())) {
				episode.updateMenuItems();
			}
		} else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED".equals(action)
				|| "com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentFile())) {
				// The bar is looked up lazily because no earlier progress broadcast may have
				// fetched it; if the layout lacks the view it stays null and hiding is skipped.
				if (episode.downloadProgress == null)
					episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
				if (episode.downloadProgress != null) {
					episode.downloadProgress.setVisibility(View.GONE);
				}
				episode.updateMenuItems();
				if (intent.getBooleanExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false)) {
					Intent play = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, episode.getApplicationContext(), AudioService.class);
					episode.updateStatus(CacheStatus.PLAYING);
					if (episode.audioCache != null && episode.playlist != null) {
						// position stays -1 when the audio service is unbound, which selects the
						// whole-item setState instead of setStateAt.
						int position = -1;

						if (episode.audioService != null)
							position = episode.audioService.getPosition();
						if (position != -1)
							episode.audioCache.setStateAt(uri, position, CacheStatus.PLAYING);
						else 
							episode.audioCache.setState(uri, CacheStatus.PLAYING);
					}
					// The request carries the screen's track index and player type 2, the type
					// AudioServiceReceiver requires before it applies state broadcasts to this
					// screen.
					play.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", episode.trackIndex);
					play.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
					episode.startAudioService(play);
				} else {
					episode.updateStatus(CacheStatus.DOWNLOADED);
					if (episode.audioCache != null && episode.playlist != null) {
						int position = -1;

						if (episode.audioService != null)
							position = episode.audioService.getPosition();
						if (position != -1)
							episode.audioCache.setStateAt(uri, position, CacheStatus.DOWNLOADED);
						else
							episode.audioCache.setState(uri, CacheStatus.DOWNLOADED);
					}
				}
			}
		} else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED".equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentFile())) {
				episode.setStatusMessage(context.getString(R.string.status_deleted));
				// The deleted message shows at once, and a refresher built from this receiver is
				// posted to run 4500 ms later; without a handler the message just stays.
				if (episode.handler != null)
					episode.handler.postDelayed(new EpisodeStateRefresher(this), 4500);
				Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
			}
		} else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED".equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentFile())) {
				episode.updateStatus(CacheStatus.CANCELLED);
				episode.updateMenuItems();
			}
		} else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR".equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentFile())) {
				String message = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
				// A non-empty error text is shown inside the error_message template; otherwise the
				// generic ERROR label is used.
				if (message != null && message.length() > 0)
					episode.setStatusMessage(context.getString(R.string.error_message, message));
				else
					episode.updateStatus(CacheStatus.ERROR);
				episode.updateMenuItems();
			}
		} else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILE");
			if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentFile())) {
				String state = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATUS");
				if (state != null) {
					// The STATUS extra must be the exact name of a CacheStatus constant; valueOf
					// throws IllegalArgumentException for any other string.
					CacheStatus status = CacheStatus.valueOf(state);
					episode.updateStatus(status);
					episode.updateMenuItems();
				}
			}
		}
	}
}
