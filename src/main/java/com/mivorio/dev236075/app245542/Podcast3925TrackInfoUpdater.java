/*
 * Shows track info built only from the item's title and description on the Podcast3925 screen.
 * Artist, album, year and the stream text are set empty; dialog 3 is removed and dialog 2 opened.
 */
package com.mivorio.dev236075.app245542;

final class Podcast3925TrackInfoUpdater implements Runnable {
    final Podcast3925 podcast;
    final AudioItem item;

    Podcast3925TrackInfoUpdater(Podcast3925 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void run() {
        podcast.removeDialog(3);
        Podcast3925.clearCurrentLoader(podcast);
        Podcast3925.clearTrackInfoItem(podcast);
        podcast.trackInfoTitle = item.getTitle();
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();
        Podcast3925.resetTrackInfoScroll(podcast);
        podcast.showingTrackInfo = true;
        podcast.showDialog(2);
    }
}
