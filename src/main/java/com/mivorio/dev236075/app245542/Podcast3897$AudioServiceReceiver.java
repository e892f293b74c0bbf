/*
 * Passes playback service broadcasts to the podcast list activity, and only while the activity's
 * playlist matches the one the service holds, so events about another list are dropped. A state
 * change redraws the list rows. A position change moves the seek bar and the current-time label.
 * An error message replaces the track title, which setTrackTitle also stores so that it survives
 * recreation.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class Podcast3897$AudioServiceReceiver extends BroadcastReceiver {

  final Podcast3897 podcast;

  public Podcast3897$AudioServiceReceiver(Podcast3897 podcast) {
    this.podcast = podcast;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    final String action = intent.getAction();
    if (podcast.isCurrentPlaylistPlaying()) {
      if ("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED".equals(action)) {
        intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATE");
        intent.getIntExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 0);
        final BaseAdapter adapter =
                (BaseAdapter) podcast.getListAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      } else if ("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED".equals(action)) {
        // The activity nulls seekBar in onStop, so position updates that arrive after that are
        // skipped. The time label is looked up on first use and cached on the activity.
        if (podcast.seekBar != null) {
          int pos = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.SEEK_POSITION", 0);
          podcast.seekBar.setProgress(pos);
          if (podcast.timeCurrentView == null) {
            podcast.timeCurrentView = (TextView) podcast.findViewById(R.id.time_current);
          }
          if (podcast.timeCurrentView != null) {
            podcast.timeCurrentView.setText(TimeFormatter.formatTime(pos));
          }
        }
      } else if ("com.mivorio.dev236075.app245542.broadcast.ERROR".equals(action)) {
        final String error = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
        if (error != null) {
          podcast.setTrackTitle(error);
        }
      }
    }
  }
}
