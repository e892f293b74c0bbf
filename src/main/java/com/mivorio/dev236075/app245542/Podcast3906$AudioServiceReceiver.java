/*
 * Updates the Podcast3906 activity's playback UI from audio service broadcasts. It does this only
 * while isPlayingPlaylist() holds, so broadcasts about another playlist leave the screen alone.
 * State changes redraw the list. Position changes move the seek bar and the elapsed-time text.
 * Errors replace the status text.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Receive intents broadcast by the audio service.
 */
public class Podcast3906$AudioServiceReceiver extends BroadcastReceiver {
    final Podcast3906 podcast;

    public Podcast3906$AudioServiceReceiver(final Podcast3906 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String intentName = intent.getAction();

        // Just respond if the player for this intent is the current player.
        if (podcast.isPlayingPlaylist()) {
            // The STATE and PLAYER_TYPE extras are read but not used, so every state change
            // redraws the list whatever the new state is.
            if ("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED".equals(intentName)) {
                intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATE");
                intent.getIntExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 0);

                // Get the list adapter, and notify the list that the data set has changed. This
                // will cause the list to update the play icons.
                BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED".equals(intentName)) {
                // The activity sets seekBar to null in onStop, so position updates are dropped
                // while it is null. The same integer drives both the bar's progress and the text
                // produced by formatTime, and it defaults to 0 when the extra is missing.
                if (podcast.seekBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.SEEK_POSITION", 0);
                    podcast.seekBar.setProgress(position);
                    podcast.setCurrentTimeText(Podcast3906.formatTime(position));
                }
            }
            else if ("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(intentName)) {
            }
            else if ("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED".equals(intentName)) {
            }
            else if ("com.mivorio.dev236075.app245542.broadcast.ERROR".equals(intentName)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
                // A missing message leaves the existing status text unchanged. An empty message is
                // still shown.
                if (errorMessage != null) {
                    podcast.setStatusText(errorMessage);
                }
            }
        }
    }
}
