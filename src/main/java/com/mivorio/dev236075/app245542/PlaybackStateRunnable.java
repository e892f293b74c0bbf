/*
 * Refreshes the Podcast3904_Episode status label and menu items: a playing or paused audio service
 * decides the status, and otherwise the cache's stored status for the current URL is used.
 */
package com.mivorio.dev236075.app245542;

final class PlaybackStateRunnable implements Runnable {
    final Podcast3904_Episode$AudioCacheServiceReceiver receiver;

    PlaybackStateRunnable(Podcast3904_Episode$AudioCacheServiceReceiver r) {
        receiver = r;
    }

    @Override
    public final void run() {
        // Player state takes precedence over the cache; a service that is neither playing nor
        // paused, with no cache bound, only refreshes the menu.
        if (receiver.episode.audioService != null) {
            if (receiver.episode.audioService.isPlaying()) {
                this.receiver.episode.setStatusLabel(CacheStatus.PLAYING);
            } else if (receiver.episode.audioService.isPaused()) {
                this.receiver.episode.setStatusLabel(CacheStatus.PAUSED);
            } else if (receiver.episode.audioCache != null) {
                this.receiver.episode.setStatusLabel(receiver.episode.audioCache.getStatus(this.receiver.episode.getCurrentUrl()));
            }
        } else if (this.receiver.episode.audioCache != null) {
            this.receiver.episode.setStatusLabel(this.receiver.episode.audioCache.getStatus(this.receiver.episode.getCurrentUrl()));
        }
        this.receiver.episode.updateMenuItems();
    }
}
