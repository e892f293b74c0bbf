/*
 * Listens for the audio cache service's broadcasts and mirrors them onto the owning episode
 * screen. LOADED is matched against a fixed cache file name. Every other branch compares a URI
 * extra with the episode's current file URI and drops events for other tracks. That extra is
 * FROM_URI, or FILE for STATUS_CHANGE. Matching events update the status line, the download
 * progress bar and the options menu through the episode's package-private fields and methods. A
 * finished download that carries the autoplay flag starts playback through the episode's
 * startAudioService.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast3923_Episode$AudioCacheServiceReceiver extends BroadcastReceiver
{
  /**
   * Screen whose views and cache state this receiver changes; its fields are read and written
   * directly, so the receiver must stay in the episode's package.
   */
  final Podcast3923_Episode episode;

  public Podcast3923_Episode$AudioCacheServiceReceiver(Podcast3923_Episode episode)
  {
    this.episode = episode;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    // LOADED concerns the cache file rather than a track: only the file name the episode passes to
    // saveCache in onStop triggers a menu refresh.
    if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED".equals(action))
    {
      String filename = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILENAME");
      if (filename != null && filename.equals("Podcast3923_cache.dat"))
      {
        episode.updateMenuVisibility();
      }
    }
    else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADING".equals(action))
    {
      String uri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
      // The non-empty check matters because getCurrentFileUri returns an empty string when no
      // track is shown; without it an empty extra would match.
      if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentFileUri()))
      {
        episode.updateMenuVisibility();
      }
    }
    else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
    {
      String uri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
      if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentFileUri()))
      {
        // The progress bar is looked up lazily and cached on the episode, since that field can
        // still be null when the first broadcast arrives.
        if (episode.downloadProgress == null)
        {
          episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
        }
        if (episode.downloadProgress != null)
        {
          episode.downloadProgress.setVisibility(View.GONE);
        }
        episode.updateMenuVisibility();
        boolean autoplay = intent.getBooleanExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
        if (autoplay)
        {
          // The play intent carries the episode's trackIndex and player type 2, the same type
          // AudioServiceReceiver requires before it treats a state change as belonging to this
          // screen.
          Intent playIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, episode.getApplicationContext(), AudioService.class);
          episode.setStatus(CacheStatus.PLAYING);
          if (episode.audioCache != null && episode.playlist != null)
          {
            // With a bound service its current position is stored together with the state through
            // setStateAt; a -1, from a missing service or from getPosition itself, records the
            // state alone.
            int position = (episode.audioService != null) ? episode.audioService.getPosition() : -1;
            if (position != -1)
            {
              episode.audioCache.setStateAt(uri, position, CacheStatus.PLAYING);
            }
            else
            {
              episode.audioCache.setState(uri, CacheStatus.PLAYING);
            }
          }
          playIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", episode.trackIndex);
          playIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
          // startAudioService both starts the service and binds to it when no binding exists, so
          // autoplay works even before the connection is set up.
          episode.startAudioService(playIntent);
        }
        else
        {
          // Without autoplay the screen and the cache both record DOWNLOADED, using the same
          // position rule as the autoplay branch.
          episode.setStatus(CacheStatus.DOWNLOADED);
          if (episode.audioCache != null && episode.playlist != null)
          {
            int position = (episode.audioService != null) ? episode.audioService.getPosition() : -1;
            if (position != -1)
            {
              episode.audioCache.setStateAt(uri, position, CacheStatus.DOWNLOADED);
            }
            else
            {
              episode.audioCache.setState(uri, CacheStatus.DOWNLOADED);
            }
          }
        }
      }
    }
    else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED".equals(action))
    {
      String uri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
      if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentFileUri()))
      {
        episode.setStatusText(context.getString(R.string.status_deleted));
        if (episode.handler != null)
        {
          // A ClearStatusRunnable built from this receiver runs on the episode's handler 4500 ms
          // later; if the handler is missing only the status text and the Toast are shown.
          episode.handler.postDelayed(new ClearStatusRunnable(this), 4500L);
        }
        Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
      }
    }
    else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED".equals(action))
    {
      String uri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
      if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentFileUri()))
      {
        episode.setStatus(CacheStatus.CANCELLED);
        episode.updateMenuVisibility();
      }
    }
    else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR".equals(action))
    {
      String uri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
      if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentFileUri()))
      {
        String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
        // A non-empty message is shown inside the error_message string; a missing or empty one
        // falls back to the generic ERROR status text.
        if (errorMessage != null && errorMessage.length() > 0)
        {
          episode.setStatusText(context.getString(R.string.error_message, errorMessage));
        }
        else
        {
          episode.setStatus(CacheStatus.ERROR);
        }
        episode.updateMenuVisibility();
      }
    }
    else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE".equals(action))
    {
      String from = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILE");
      if (from != null && from.length() > 0 && from.equals(episode.getCurrentFileUri()))
      {
        String statusString = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATUS");
        if (statusString != null)
        {
          // valueOf throws for any name that is not a CacheStatus constant, so the sender must put
          // an exact enum name in the STATUS extra.
          CacheStatus status = CacheStatus.valueOf(statusString);
          episode.setStatus(status);
          episode.updateMenuVisibility();
        }
      }
    }
  }
}
