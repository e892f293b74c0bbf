/*
 * Shows dialog 2 with only what the item itself provides: its title and description, with artist,
 * album, year and stream fields emptied. Dialog 3 is removed, and the loading state and request
 * are released, before anything is filled.
 */
package com.mivorio.dev236075.app245542;

final class PodcastTrackInfoUpdater implements Runnable {
    final Podcast3918 podcast;
    final AudioItem item;

    PodcastTrackInfoUpdater(Podcast3918 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void run() {
        podcast.removeDialog(3);
        Podcast3918.stopTrackInfoLoading(podcast);
        Podcast3918.releaseTrackInfoRequest(podcast);
        podcast.trackInfoTitle = item.getTitle();
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();
        Podcast3918.prepareTrackInfoDialog(podcast);
        podcast.showingTrackInfo = true;
        podcast.showDialog(2);
    }
}
