/*
 * Periodic runnable for Podcast3901_Episode. It copies the audio service's position into the seek
 * bar and time label while this episode is the one being played, and reschedules itself each
 * second while playing.
 */
package com.mivorio.dev236075.app245542;

final class EpisodeSeekUpdater implements Runnable {
    final Podcast3901_Episode episode;

    EpisodeSeekUpdater(final Podcast3901_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void run() {
        // With no seek bar or no service, the chain ends without reposting.
        if (this.episode.seekBar != null && this.episode.audioService != null) {
            // A player that is neither playing nor paused also ends the chain. A paused one gets
            // one update but no repost.
            if (this.episode.audioService.isPlaying() || this.episode.audioService.isPaused()) {
                final boolean audioServiceUsesOneItemPlaylist = this.episode.playlist != null && this.episode.playlist.isSamePlaylist(this.episode.audioService.getPlaylist());
                // These are the same checks the seek bar listener makes: a matching playlist and
                // an index equal to currentTrack.
                final boolean audioServiceCurrentEpisodeIsThisEpisode = audioServiceUsesOneItemPlaylist && this.episode.audioService.getCurrentIndex() == this.episode.currentTrack;
                if (audioServiceCurrentEpisodeIsThisEpisode) {
                    final int pos = this.episode.audioService.getPosition();
                    // A position of zero or below shows 0 and "0:00".
                    if (pos > 0) {
                        this.episode.seekBar.setProgress(pos);
                        final String currentTime = TimeFormatter.formatTime(pos);
                        this.episode.setCurrentTime(currentTime);
                    }
                    else {
                        this.episode.seekBar.setProgress(0);
                        this.episode.setCurrentTime("0:00");
                    }
                }
                if (this.episode.audioService.isPlaying()) {
                    // Reposts seekUpdater while playing even when another episode is current, so
                    // the bar resumes once this episode plays.
                    this.episode.seekBar.postDelayed(this.episode.seekUpdater, 1000L);
                }
            }
        }
    }
}
