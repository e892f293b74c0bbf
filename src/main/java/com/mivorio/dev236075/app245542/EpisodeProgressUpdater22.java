/*
 * Self-rescheduling ticker that copies the playback service's position into the episode's seek bar
 * and time label once a second. It stops when the seek bar or service is missing, or when the
 * service is neither playing nor paused. It updates the display only when the service is on this
 * episode's track, and it reposts itself through episode.progressUpdater only while playing, so a
 * pause leaves the last position on screen.
 */
package com.mivorio.dev236075.app245542;

final class EpisodeProgressUpdater22 implements Runnable {
    final Podcast3929_Episode episode;

    EpisodeProgressUpdater22(Podcast3929_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void run() {
        if (episode.seekBar == null || episode.audioService == null || !episode.audioService.isPlaying() && !episode.audioService.isPaused()) {
            return;
        }
        boolean flag;
        if (episode.playlist != null && episode.playlist.isSameAs(episode.audioService.getPlaylist()) && episode.audioService.getTrackIndex() == episode.currentTrack) {
            flag = true;
        } else {
            flag = false;
        }
        if (flag) {
            int i = episode.audioService.getPosition();
            // A zero or negative position shows as progress 0 and "0:00".
            if (i > 0) {
                episode.seekBar.setProgress(i);
                episode.setCurrentTime(TimeFormatter.format(i));
            } else {
                episode.seekBar.setProgress(0);
                episode.setCurrentTime("0:00");
            }
        }
        if (episode.audioService.isPlaying()) {
            episode.seekBar.postDelayed(episode.progressUpdater, 1000L);
            return;
        }
    }
}
