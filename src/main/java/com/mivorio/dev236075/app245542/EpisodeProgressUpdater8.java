/*
 * Runnable that moves the episode seek bar and time text to the service position when the shown
 * track is the one playing or paused. It reposts itself every second while playback continues.
 */
package com.mivorio.dev236075.app245542;

final class EpisodeProgressUpdater8 implements Runnable {

    EpisodeProgressUpdater8(Podcast3893_Episode parent) {
        this.episode = parent;
    }

    @Override
    public final void run() {
        // Returning here without reposting ends the update loop.
        if (episode.seekBar == null || episode.audioService == null) {
            return;
        }

        if (episode.audioService.isPlaying() || episode.audioService.isPaused()) {
            boolean currentPlaylist = false;
            if (episode.playlist != null) {
            	currentPlaylist = episode.playlist.isSamePlaylist(episode.audioService.getPlaylist());
            }
            boolean currentTrack = currentPlaylist && (episode.audioService.getCurrentIndex() == episode.currentTrack);

            if (currentPlaylist && currentTrack) {
            	int position = episode.audioService.getPosition();
            	// Zero or negative positions show as 0:00. For example, -1 sets the progress to 0.
            	if (position > 0) {
            		episode.seekBar.setProgress(position);
            		episode.setCurrentTimeText(TimeFormatter.formatTime(position));
            	} else {
            		episode.seekBar.setProgress(0);
            		episode.setCurrentTimeText("0:00");
            	}
                
            }

            // Reposting only while playing means a pause gets one last update and then the loop
            // stops.
            if (episode.audioService.isPlaying()) {
                episode.seekBar.postDelayed(episode.progressUpdater, PROGRESS_DELAY);
            }
        }
    }

    final Podcast3893_Episode episode;

    // Delay of 1 second between progress updates
    private static final long PROGRESS_DELAY = 1000;
}
