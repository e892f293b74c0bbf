/*
 * Opens dialog 2 for an item without fetched metadata. It removes dialog 3 and runs two
 * Podcast3900 helpers. It then fills the track info fields from the item's title and description,
 * leaves the rest blank, and sets showingTrackInfo.
 */
package com.mivorio.dev236075.app245542;

final class InfoUpdateRunnable implements Runnable {
    final Podcast3900 podcast;
    final AudioItem item;

    InfoUpdateRunnable(Podcast3900 podcast, AudioItem audioItem) {
        this.podcast = podcast;
        item = audioItem;
    }

    @Override
    public final void run() {
        this.podcast.removeDialog(3);
        Podcast3900.access$4200(this.podcast);
        Podcast3900.access$4900(this.podcast);
        this.podcast.trackInfoTitle = item.getTitle();
        this.podcast.trackInfoArtist = "";
        this.podcast.trackInfoAlbum = "";
        this.podcast.trackInfoYear = "";
        this.podcast.trackInfoShoutcast = "";
        this.podcast.trackInfoDescription = item.getDescription();
        Podcast3900.access$4600(this.podcast);
        this.podcast.showingTrackInfo = true;
        this.podcast.showDialog(2);
    }
}
