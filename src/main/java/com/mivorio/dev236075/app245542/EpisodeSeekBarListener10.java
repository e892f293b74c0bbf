/*
 * Seek bar listener on the episode screen. It turns user drags into seeks in the player service,
 * shows the dragged time, and saves the position in the cache service.
 */
package com.mivorio.dev236075.app245542;

import android.widget.SeekBar;

/**
 * Seek bar listener used for seeking in the currently playing audio stream.
 */
final class EpisodeSeekBarListener10 implements SeekBar.OnSeekBarChangeListener
{
    final Podcast3900_Episode episode;

    EpisodeSeekBarListener10(Podcast3900_Episode episode)
    {
        this.episode = episode;
    }

    @Override
    public final void onProgressChanged(SeekBar s, int progress, boolean fromTouch)
    {
        // Only changes made by the user are handled. Progress set by code, such as the periodic
        // updater, does not trigger a seek.
        if (fromTouch && episode.m_audioService != null) {
            boolean matchingPlaylist = episode.m_playlist != null && episode.m_playlist.matches(episode.m_audioService.getPlaylist());
            boolean matchingTrack = matchingPlaylist && (episode.m_audioService.getCurrentIndex() == episode.m_currentTrack);
            // The player seeks only if it is on this playlist and track. The time text and saved
            // position still follow the drag either way.
            if (matchingTrack) {
                episode.m_audioService.seekTo(progress);
            }
            episode.setCurrentTimeText(TimeFormatter.format(progress));

            if (episode.m_cacheService != null) {
                // The position is stored under the current file name, so dragging a track that is
                // not playing still records where to resume.
                episode.m_cacheService.putInt(episode.getCurrentFile(), progress);
            }
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar s)
    {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar s)
    {
    }
}
