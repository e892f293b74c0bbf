/*
 * Mirrors audio cache service broadcasts onto the episode screen it was built with. Every action
 * except the cache-load notice is ignored unless its URL extra equals the episode's current URL,
 * so broadcasts about other tracks leave the screen untouched. The handlers set the status line,
 * hide the download bar and refresh the options menu. When a download finishes, they also record
 * the new cache state and may start playback. The receiver reads and writes the episode's
 * package-private fields (downloadProgress, audioCache, audioService, playlist, handler) directly,
 * so what it can do depends on which of them the activity has set at that moment.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast3894_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
  public Podcast3894_Episode$AudioCacheServiceReceiver(Podcast3894_Episode episode) {
    this.episode = episode;
  }

  /** The Podcast3894_Episode. */
  final Podcast3894_Episode episode;

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED".equals(action)) {
      String filename = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILENAME");
      // Only a load of the file named "Podcast3894_cache.dat" refreshes the menu. The episode
      // saves under that same name in onStop, so loads of other caches are ignored.
      if (filename != null && filename.equals("Podcast3894_cache.dat")) {
        episode.updateMenuItems();
      }
    } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADING".equals(action)) {
      String url = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
      // The length check is needed because getCurrentUrl returns "" when no track is loaded.
      // Without it, a broadcast with an empty URL would match a screen that has no track.
      if (url != null && url.length() > 0 && url.equals(episode.getCurrentUrl())) {
        episode.updateMenuItems();
      }
    } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED".equals(action) ||
               "com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
      String url = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
      if (url != null && url.length() > 0 && url.equals(episode.getCurrentUrl())) {
        // The bar is looked up lazily. The field stays null until a progress broadcast or one of
        // these handlers has needed it.
        if (episode.downloadProgress == null) {
          episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
        }
        if (episode.downloadProgress != null) {
          episode.downloadProgress.setVisibility(View.GONE);
        }

        episode.updateMenuItems();

        // AUTOPLAY defaults to false. A download that was not started as "download then play"
        // therefore only marks the item DOWNLOADED.
        if (intent.getBooleanExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false)) {
          Intent playIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, episode.getApplicationContext(), AudioService.class);
          String url2 = url;
          episode.setStatusText(CacheStatus.PLAYING);
          if (url2 != null && episode.audioCache != null && episode.playlist != null) {
            int position = -1;
            // Position stays -1 when no audio service is bound. In that case the state is stored
            // without a position through setState instead of setStateAt.
            if (episode.audioService != null) {
              position = episode.audioService.getPosition();
            }
            if (position != -1) {
              episode.audioCache.setStateAt(url2, position, CacheStatus.PLAYING);
            } else {
              episode.audioCache.setState(url2, CacheStatus.PLAYING);
            }
          }

          // The play request carries the shown track index and player type 2. The audio service
          // receiver requires that same type before it treats later state changes as belonging to
          // this screen.
          playIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", episode.trackIndex);
          playIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
          episode.startAudioService(playIntent);
        } else {
          episode.setStatusText(CacheStatus.DOWNLOADED);
          String url2 = url;
          if (url2 != null && episode.audioCache != null && episode.playlist != null) {
            int position = -1;
            if (episode.audioService != null) {
              position = episode.audioService.getPosition();
            }
            if (position != -1) {
              episode.audioCache.setStateAt(url2, position, CacheStatus.DOWNLOADED);
            } else {
              episode.audioCache.setState(url2, CacheStatus.DOWNLOADED);
            }
          }
        }
      }
    } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED".equals(action)) {
      String url = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
      if (url != null && url.length() > 0 && url.equals(episode.getCurrentUrl())) {
        episode.setStatusMessage(context.getString(R.string.status_deleted));
        if (episode.handler != null) {
          // After 4500 ms (4.5 seconds), the StatusResetRunnable runs on the episode's handler.
          // The "deleted" message therefore shows only briefly, while the toast repeats it.
          episode.handler.postDelayed(new StatusResetRunnable(this), 4500);
        }
        Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
      }
    } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED".equals(action)) {
      String url = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
      if (url != null && url.length() > 0 && url.equals(episode.getCurrentUrl())) {
        episode.setStatusText(CacheStatus.CANCELLED);
        episode.updateMenuItems();
      }
    } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR".equals(action)) {
      String url = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
      if (url != null && url.length() > 0 && url.equals(episode.getCurrentUrl())) {
        String error = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
        // A non-empty error text is inserted into the error_message format string through
        // String.format. An empty or missing one falls back to the generic ERROR label.
        if (error != null && error.length() > 0) {
          String format = context.getString(R.string.error_message);
          String msg = String.format(format, error);
          episode.setStatusMessage(msg);
        } else {
          episode.setStatusText(CacheStatus.ERROR);
        }
        episode.updateMenuItems();
      }
    } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
      // Unlike the other actions, STATUS_CHANGE names its track in the FILE extra rather than
      // FROM_URI.
      String url = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILE");
      if (url != null && url.length() > 0 && url.equals(episode.getCurrentUrl())) {
        String status = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATUS");
        if (status != null) {
          // The STATUS extra must be the exact name of a CacheStatus constant. Enum valueOf throws
          // IllegalArgumentException for any other string, and nothing here catches it.
          CacheStatus initialStatus = CacheStatus.valueOf(status);
          episode.setStatusText(initialStatus);
          episode.updateMenuItems();
        }
      }
    }
  }
}
