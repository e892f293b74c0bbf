package com.mivorio.dev236075.app245542;

final class EpisodeProgressUpdater7 implements Runnable {

    EpisodeProgressUpdater7(Podcast3939_Episode podcast3939episode)
    {
        episode = podcast3939episode;
    }
	
    public final void run()
    {
        // Runs only while isPlaying() or isPaused() holds; otherwise the bar is left as is and the loop stops.
        if (episode.seekBar != null && episode.audioService != null && (episode.audioService.isPlaying() || episode.audioService.isPaused()))
        {
            boolean currentTrack;
            if (episode.playlist != null && episode.playlist.isSameAs(episode.audioService.getPlaylist()) && episode.audioService.getCurrentIndex() == episode.currentTrack)
                currentTrack = true;
            else
                currentTrack = false;
            if (currentTrack)
            {
                int i = episode.audioService.getPosition();
                // Zero or negative positions show as 0 and "0:00".
                if (i > 0)
                {
                    episode.seekBar.setProgress(i);
                    episode.setCurrentTime(TimeFormatter.formatTime(i));
                } else
                {
                    episode.seekBar.setProgress(0);
                    episode.setCurrentTime("0:00");
                }
            }
            // Reposts itself every second only while isPlaying() holds, so once isPaused() holds, one last update
            // is shown and the loop ends.
            if (episode.audioService.isPlaying())
                episode.seekBar.postDelayed(episode.progressUpdater, 1000L);
        }
    }
	
    final Podcast3939_Episode episode;
}
