package com.mivorio.dev236075.app245542;

/**
 * Shows Podcast3916's dialog 2 for an item with no extra metadata, after removing dialog 3. Only
 * title and description come from the item, and the other fields are blanked. Unlike
 * PlaylistLoadCallback, resetTrackInfo runs before the fields are set rather than after.
 */
final class ResetInfoRunnable implements Runnable {
    final AudioItem item;
    final com.mivorio.dev236075.app245542.Podcast3916 podcast;

    ResetInfoRunnable(com.mivorio.dev236075.app245542.Podcast3916 podcast, com.mivorio.dev236075.app245542.AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void run() {
        this.podcast.removeDialog(3);
        this.podcast.clearTrackInfo();
        this.podcast.resetTrackInfo();
        this.podcast.trackInfoTitle = this.item.getTitle();
        this.podcast.trackInfoArtist = "";
        this.podcast.trackInfoAlbum = "";
        this.podcast.trackInfoYear = "";
        this.podcast.trackInfoShoutcast = "";
        this.podcast.trackInfoDescription = this.item.getDescription();
        this.podcast.refreshTrackInfo();
        this.podcast.showingTrackInfo = true;
        this.podcast.showDialog(2);
    }
}
