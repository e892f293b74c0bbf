/*
 * Copies the audio service's position into the episode's seek bar and time text, but only when the
 * service is on this episode's playlist and track. It reposts itself every second while playing.
 */
package com.mivorio.dev236075.app245542;

final class EpisodeProgressUpdater14 implements Runnable {
    final Podcast3909_Episode episode;
    
    EpisodeProgressUpdater14(Podcast3909_Episode episode) {
        this.episode = episode;
    }
    
    @Override
    public final void run() {
        if (episode.seekBar == null || episode.audioService == null) {
            return;
        }

        boolean isPlaying = episode.audioService.isPlaying();
        // When playback has stopped, the loop ends. A paused service still gets one update, so the
        // bar shows where playback paused.
        if (!isPlaying && !episode.audioService.isPaused()) {
            return;
        }

        boolean ours = false;
        if (episode.playlist != null && episode.playlist.isSameAs(episode.audioService.getPlaylist())) {
            ours = true;
        }

        if (ours && episode.audioService.getCurrentIndex() == episode.currentTrack) {
            int progress = episode.audioService.getCurrentPosition();
            // A position of zero or below shows as 0 and "0:00".
            if (progress > 0) {
                episode.seekBar.setProgress(progress);
                episode.setCurrentTimeText(TimeFormatter.formatTime(progress));
            } else {
                episode.seekBar.setProgress(0);
                episode.setCurrentTimeText("0:00");
            }
        }

        if (episode.audioService.isPlaying()) {
            //reschedule ourselves to run again in 1 second
            episode.seekBar.postDelayed(episode.progressUpdater, 1000);
        }
    }
}
