/*
 * Shows dialog 2 using only the item's own title and description, with artist, album, year and
 * stream fields emptied. The task and item references are cleared and the scroll reset before the
 * dialog opens.
 */
package com.mivorio.dev236075.app245542;

final class TrackInfoUpdater implements Runnable {
    final Podcast3917 podcast;
    final AudioItem item;

    TrackInfoUpdater(Podcast3917 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void run() {
        podcast.removeDialog(3);
        Podcast3917.clearTrackInfoTask(podcast);
        Podcast3917.clearTrackInfoItem(podcast);
        podcast.trackInfoTitle = item.getTitle();
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();
        Podcast3917.resetTrackInfoScroll(podcast);
        podcast.showingTrackInfo = true;
        podcast.showDialog(2);
    }
}
