/*
 * Handles seek bar drags on the Podcast3940_Episode screen. Each drag seeks the player only when
 * it is on this screen's track, always updates the time text, and stores the value in the cache
 * under the current URI.
 */
package com.mivorio.dev236075.app245542;

import android.widget.SeekBar;

final class EpisodeSeekBarListenerAlt implements android.widget.SeekBar.OnSeekBarChangeListener {

    EpisodeSeekBarListenerAlt(Podcast3940_Episode podcast3940episode)
    {
        episode = podcast3940episode;
    }
	
    public final void onProgressChanged(SeekBar seekbar, int i, boolean fromUser)
    {
        // Changes made by code (fromUser false) are ignored, as are drags while no service is
        // bound, so nothing is stored then either.
        if (fromUser && episode.service != null)
        {
            boolean currentTrack;
            if (episode.playlist != null && episode.playlist.isSameAs(episode.service.getPlaylist()) && episode.service.getCurrentIndex() == episode.trackIndex)
                currentTrack = true;
            else
                currentTrack = false;
            if (currentTrack)
                episode.service.seekTo(i);
            episode.setCurrentTime(TimeFormatter.formatTime(i));
            // The value is cached even when the player is on another track, so it is kept for this
            // URI without a seek.
            if (episode.cache != null)
                episode.cache.putInt(episode.getCurrentUri(), i);
        }
    }
	
    /**
     * Touch start and stop need no handling; all work happens per progress change.
     */
    public final void onStartTrackingTouch(SeekBar seekbar)
    {
    }
	
    public final void onStopTrackingTouch(SeekBar seekbar)
    {
    }
	
    final Podcast3940_Episode episode;
}
