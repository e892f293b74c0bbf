/*
 * Turns the audio cache service's broadcasts into updates on the podcast list activity passed to
 * the constructor. A status change redraws the list through its adapter. A restored cache file
 * named Podcast3897_cache.dat also redraws it, after starting a fresh cache check task on the
 * activity. A finished or already-cached download whose URI is in the current playlist starts
 * playing that track, but only when the intent's AUTOPLAY extra is true. Deleting a playlist file,
 * or any non-empty error message, is shown to the user as a long toast.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast3897$AudioCacheServiceReceiver extends BroadcastReceiver {

  final Podcast3897 podcast;

  public Podcast3897$AudioCacheServiceReceiver(Podcast3897 podcast) {
    this.podcast = podcast;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    final String action = intent.getAction();
    if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
      // Update the list view of the playlist
      final BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
      // The adapter stays null until the activity's updateListView has set one, so status changes
      // that arrive before the playlist is shown redraw nothing.
      if (adapter != null) {
        adapter.notifyDataSetChanged();
      }
    } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED".equals(action) ||
        "com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
      final String fromUri =
              intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
      if (fromUri != null && fromUri.length() > 0) {
        // index stays -1 when there is no playlist or the URI is not one of its files. That rules
        // out autoplay, so a download that belongs to another list never starts playback here.
        int index = -1;
        if (podcast.playlist != null) {
          index = podcast.playlist.indexOfFile(fromUri);
        }
        final boolean canPlay = index != -1;

        // If there is a flag to autoplay on download set, then start playing
        if (canPlay
                && intent.getBooleanExtra(
                "com.mivorio.dev236075.app245542.extra.AUTOPLAY", false)) {
          // When the service is bound, it is first handed this playlist and told a play was
          // requested, so TRACK_INDEX in the PLAY intent below refers to the same list the
          // activity shows.
          if (podcast.audioService != null) {
            podcast.audioService.setPlaylist(podcast.playlist);
            podcast.audioService.updatePlaylist();
            podcast.audioService.setPlayRequested(true);
          }
          // The PLAY intent goes out whether or not a binding exists yet. bindAudioService
          // afterwards connects the activity, unless it is already bound or a bind is pending.
          final Intent action2 =
                  new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null,
                          podcast, AudioService.class);
          action2.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", index);
          action2.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
          podcast.startService(action2);
          podcast.bindAudioService();
        }
      }
    } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED".equals(action)) {
      final String fromUri =
              intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
      // The toast appears only when the deleted file belongs to the list being shown. Deletions of
      // files from other lists are ignored.
      if (fromUri != null && fromUri.length() > 0 && podcast.playlist != null) {
        if (podcast.playlist.indexOfFile(fromUri) != -1) {
          Toast.makeText(podcast, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
        }
      }
    } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED".equals(action)) {
      final String filename =
              intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILENAME");
      // Only this list's cache file starts the check task. A LOADED broadcast naming any other
      // file is ignored entirely.
      if (filename != null && filename.equals("Podcast3897_cache.dat")) {
        podcast.cacheLoadTask = new com.mivorio.dev236075.app245542.Podcast3897CacheCheckTask(podcast);
        if (podcast.cacheLoadTask != null) {
          podcast.cacheLoadTask.execute(new Void[0]);
        }
        // Download status might change on the strength of the restored
        // file
        final BaseAdapter adapter =
                (BaseAdapter) podcast.getListAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      }
    } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR".equals(action)) {
      final String errorMessage =
              intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
      if (errorMessage != null && errorMessage.length() > 0) {
        Toast.makeText(podcast, errorMessage, Toast.LENGTH_LONG).show();
      }
    }
  }
}
