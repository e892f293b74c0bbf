/*
 * Shows dialog 2 with only the item's own title and description. It removes dialog 3, clears the
 * pending task and item, blanks the artist, album, year and shoutcast fields, resets the scroll
 * and sets showingTrackInfo before showing.
 */
package com.mivorio.dev236075.app245542;

final class ResetMetadataRunnable2 implements Runnable {
    final Podcast3905 podcast;
    final AudioItem item;

    ResetMetadataRunnable2(Podcast3905 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void run() {
        this.podcast.removeDialog(3);
        Podcast3905.clearTrackInfoTask(this.podcast);
        Podcast3905.clearTrackInfoItem(this.podcast);
        this.podcast.trackInfoTitle = this.item.getTitle();
        this.podcast.trackInfoArtist = "";
        this.podcast.trackInfoAlbum = "";
        this.podcast.trackInfoYear = "";
        this.podcast.trackInfoShoutcast = "";
        this.podcast.trackInfoDescription = this.item.getDescription();
        Podcast3905.resetTrackInfoScroll(this.podcast);
        this.podcast.showingTrackInfo = true;
        this.podcast.showDialog(2);
    }
}
