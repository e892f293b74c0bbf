/*
 * Handles user drags on the Podcast3939_Episode seek bar. A drag seeks the audio service only for
 * this screen's active track, shows the new time, and records the value for the current URL in the
 * cache service.
 */
package com.mivorio.dev236075.app245542;

import android.widget.SeekBar;

final class EpisodeSeekListener3 implements android.widget.SeekBar.OnSeekBarChangeListener {

    EpisodeSeekListener3(Podcast3939_Episode podcast3939episode)
    {
        episode = podcast3939episode;
    }
	
    public final void onProgressChanged(SeekBar seekbar, int i, boolean fromUser)
    {
        // Programmatic progress updates are skipped, which stops the progress updater's
        // setProgress calls from feeding back into seeks.
        if (fromUser && episode.audioService != null)
        {
            boolean currentTrack;
            // The same check as the progress updater uses: same playlist instance and the player
            // at currentTrack.
            if (episode.playlist != null && episode.playlist.isSameAs(episode.audioService.getPlaylist()) && episode.audioService.getCurrentIndex() == episode.currentTrack)
                currentTrack = true;
            else
                currentTrack = false;
            if (currentTrack)
                episode.audioService.seekTo(i);
            episode.setCurrentTime(TimeFormatter.formatTime(i));
            // The value is recorded whether or not a seek happened.
            if (episode.cacheService != null)
                episode.cacheService.putInt(episode.getCurrentUrl(), i);
        }
    }
	
    /**
     * Only per-step changes matter, so touch start and end do nothing.
     */
    public final void onStartTrackingTouch(SeekBar seekbar)
    {
    }
	
    public final void onStopTrackingTouch(SeekBar seekbar)
    {
    }
	
    final Podcast3939_Episode episode;
}
