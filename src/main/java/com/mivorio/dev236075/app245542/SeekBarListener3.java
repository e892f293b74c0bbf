package com.mivorio.dev236075.app245542;

import android.widget.SeekBar;

// Updates the time text and the saved position while the user moves the
// seek bar
final class SeekBarListener3
        implements SeekBar.OnSeekBarChangeListener {
    /** The parent activity. */
    final Podcast3931_Episode episode;

    /**
     * Instantiates a new listener for the seekbar.
     * 
     * @param parent
     *            the parent
     */
    SeekBarListener3(final Podcast3931_Episode parent) {
        episode = parent;
    }

    /* (non-Javadoc)
     * @see android.widget.SeekBar.OnSeekBarChangeListener#onProgressChanged
     *  (android.widget.SeekBar, int, boolean) */
    @Override
    public final void onProgressChanged(final SeekBar seekBar,
                                  final int progress,
                                  final boolean fromUser) {
        // Only moves by the user count. Progress set by code never seeks or saves.
        if (fromUser && episode.audioService
            != null) {
            // Do not update when not playing the same file
            boolean isCurrent = false;
            if (episode.playlist
                != null) {
                isCurrent =
                        episode.playlist.isSameAs(episode.audioService
                                .getPlaylist());
            }

            // Seeks only when the player holds this playlist and is on the shown track. Otherwise
            // only the text and the saved value change.
            if (isCurrent && episode.audioService
                    .getCurrentIndex() == episode.currentTrack) {
                episode.audioService.seekTo(progress);
            }
            episode.setCurrentTimeText(TimeFormatter.format(progress));
            // Save the progress so it can be retrieved later
            if (episode.cacheService
                != null) {
                // The position is stored per track URI, so a later visit can restore it without
                // the player.
                episode.cacheService
                .putInt(episode.getCurrentUri(),
                        progress);
            }
        }
    }

    /* (non-Javadoc)
     * @see
     * android.widget.SeekBar.OnSeekBarChangeListener#onStartTrackingTouch
     * (android.widget.SeekBar) */
    @Override
    public final void onStartTrackingTouch(final SeekBar seekBar) {
        // Do nothing
    }

    /* (non-Javadoc)
     * @see
     * android.widget.SeekBar.OnSeekBarChangeListener#onStopTrackingTouch
     * (android.widget.SeekBar) */
    @Override
    public final void onStopTrackingTouch(final SeekBar seekBar) {
        // Do nothing
    }
}
