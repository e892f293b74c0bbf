/*
 * Relays audio-cache broadcasts into the episode screen it was built with. It refreshes that
 * activity's status text, menu items and download bar. Every branch except LOADED compares an
 * extra with the activity's current URL, so events about other episodes are dropped. When a
 * finished or already-cached download carries the autoplay flag, it records PLAYING in the cache
 * and starts the audio service on the shown track; otherwise it records DOWNLOADED. It works on
 * the activity's package-private fields directly, in onReceive, which runs on the main thread for
 * receivers registered without a handler as onStart does.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast3930_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {

	/**
	 * The screen this receiver updates. Every branch reads or writes its fields directly, so the
	 * receiver only makes sense while that activity has it registered, between its onStart and
	 * onStop.
	 */
	final Podcast3930_Episode activity;
  
	public Podcast3930_Episode$AudioCacheServiceReceiver(Podcast3930_Episode activity) {
		this.activity = activity;
	}
	
  /**
   * The URL checks test length as well as null because getCurrentUrl() returns an empty string
   * when there is no playlist or item, so an empty extra would otherwise count as a match.
   */
  @Override
  public void onReceive(final Context context, final Intent intent) {
    final String action = intent.getAction();
    if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED".equals(action)) {
      final String filename = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILENAME");
      // Matches the file name that the activity's onStop saves the cache under.
      if (filename != null && filename.equals("Podcast3930_cache.dat")) {
        activity.updateMenuItems();
      }
    } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADING".equals(action)) {
      String uri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
      if (uri != null && uri.length() > 0 && uri.equals(activity.getCurrentUrl())) {
        activity.updateMenuItems();
      }
    } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED".equals(action) ||
        "com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
      final String uri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
      if (uri != null && uri.length() > 0 && uri.equals(activity.getCurrentUrl())) {
        // The bar is found lazily and stored back into the activity, where the downloader receiver
        // also reads it. The second null check covers a layout without that view.
        if (activity.downloadProgress == null) {
          activity.downloadProgress = (ProgressBar) activity.findViewById(R.id.download_progress);
        }
        if (activity.downloadProgress != null) {
          activity.downloadProgress.setVisibility(View.GONE);
        }
        activity.updateMenuItems();
        // A missing AUTOPLAY extra counts as false, so only downloads requested with autoplay
        // start playback here.
        if (intent.getBooleanExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false)) {
          Intent playIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null,
              activity.getApplicationContext(), AudioService.class);
          activity.updateStatus(CacheStatus.PLAYING);
          if (uri != null && activity.cacheService != null && activity.playlist != null) {

            int currentPosition = -1;
            // -1 marks an unknown position. With the service bound and at 42000, the state is
            // stored as setStateAt(uri, 42000, PLAYING); with it unbound, plain setState is used.
            if (activity.audioService != null) {
              currentPosition = activity.audioService.getPosition();
            }
            if (currentPosition != -1) {
              activity.cacheService.setStateAt(uri, currentPosition, CacheStatus.PLAYING);
            } else {
              activity.cacheService.setState(uri, CacheStatus.PLAYING);
            }
          }
          playIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", activity.currentTrack);
          // Player type 2 is the value the activity's play() and its onStart bind use, and the
          // only one the audio receiver fully handles for STATE_CHANGED.
          playIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
          // startAudioService also binds the service if the activity is not yet bound to it.
          activity.startAudioService(playIntent);
        } else {
          activity.updateStatus(CacheStatus.DOWNLOADED);

          if (uri != null && activity.cacheService != null && activity.playlist != null) {

            int currentPosition = -1;
            if (activity.audioService != null) {
              currentPosition = activity.audioService.getPosition();
            }
            if (currentPosition != -1) {
              activity.cacheService.setStateAt(uri, currentPosition, CacheStatus.DOWNLOADED);
            } else {
              activity.cacheService.setState(uri, CacheStatus.DOWNLOADED);
            }
          }
        }
      }
    } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED".equals(action)) {
      final String uri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
      if (uri != null && uri.length() > 0 && uri.equals(activity.getCurrentUrl())) {
        activity.setStatusText(context.getString(R.string.status_deleted));
        if (activity.handler != null) {
          // After 4500 ms an EpisodeCacheStateRunnable built with this receiver runs on the
          // activity's handler; the deleted text stays visible until then.
          activity.handler.postDelayed(new EpisodeCacheStateRunnable(this), 4500);
        }
        String label = context.getString(R.string.downloaded_file_deleted);
        Toast.makeText(activity, label, Toast.LENGTH_LONG).show();
      }
    } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED".equals(action)) {
      final String uri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
      if (uri != null && uri.length() > 0 && uri.equals(activity.getCurrentUrl())) {
        activity.updateStatus(CacheStatus.CANCELLED);
        activity.updateMenuItems();
      }
    } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR".equals(action)) {
      final String uri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
      if (uri != null && uri.length() > 0 && uri.equals(activity.getCurrentUrl())) {
        final String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
        // A non-empty message is formatted into the error_message string; a missing or empty one
        // falls back to the generic ERROR label.
        if (errorMessage != null && errorMessage.length() > 0) {
          activity.setStatusText(context.getString(R.string.error_message, errorMessage));
        } else {
          activity.updateStatus(CacheStatus.ERROR);
        }
        activity.updateMenuItems();
      }
    } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
      String filename = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILE");
      // This action carries the URL in the FILE extra rather than FROM_URI.
      if (filename != null && filename.length() > 0 && filename.equals(activity.getCurrentUrl())) {
        String status = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATUS");
        if (status != null) {
          CacheStatus cacheStatus;
          try {
            // valueOf needs the exact constant name. An unknown name ends the handler without
            // touching the status or menus.
            cacheStatus = CacheStatus.valueOf(status);
          } catch (IllegalArgumentException e) {
            return;
          }
          activity.updateStatus(cacheStatus);
          activity.updateMenuItems();
        }
      }
    }
  }

}
