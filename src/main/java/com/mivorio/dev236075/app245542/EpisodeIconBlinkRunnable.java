/*
 * Toggles the episode's current-time text between visible and invisible on each run, so repeated
 * runs make it blink.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

/**
 * Runnable that toggles the visibility of the current time view.
 */
final class EpisodeIconBlinkRunnable implements Runnable
{
    final Podcast3900_Episode episode;

    EpisodeIconBlinkRunnable(Podcast3900_Episode episode)
    {
        this.episode = episode;
    }

    @Override
    public final void run()
    {
        if (episode.m_currentTimeText != null) {
            if (episode.cacheReady) {
                episode.m_currentTimeText.setVisibility(View.VISIBLE);
            } else {
                episode.m_currentTimeText.setVisibility(View.INVISIBLE);
            }
            // The flag is flipped only when the view exists. The runnable does not reschedule
            // itself, so its caller must post it again for each blink.
            episode.cacheReady = !episode.cacheReady;
        }
    }
}
