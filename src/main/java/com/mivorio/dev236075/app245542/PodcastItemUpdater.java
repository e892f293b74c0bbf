/*
 * Shows the track-info dialog for one item using only its own title and description, with artist,
 * album, year and stream text left empty.
 */
package com.mivorio.dev236075.app245542;

final class PodcastItemUpdater implements Runnable {
    final Podcast3928 podcast;
    final AudioItem item;

    PodcastItemUpdater(Podcast3928 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void run() {
        this.podcast.removeDialog(3);
        this.podcast.hideRefreshProgress();
        // resetTrackInfo runs before the fields are set here, whereas the metadata callbacks call
        // it afterwards.
        this.podcast.resetTrackInfo();
        this.podcast.trackInfoTitle = this.item.getTitle();
        this.podcast.trackInfoArtist = "";
        this.podcast.trackInfoAlbum = "";
        this.podcast.trackInfoYear = "";
        this.podcast.trackInfoShoutcast = "";
        this.podcast.trackInfoDescription = this.item.getDescription();
        this.podcast.updateTrackInfoFields();
        this.podcast.showingTrackInfo = true;
        this.podcast.showDialog(2);
    }
}
