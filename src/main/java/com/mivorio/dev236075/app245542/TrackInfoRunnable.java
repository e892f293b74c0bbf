/*
 * Shows dialog 2 with only the item's title and description as track info, after removing dialog 3
 * and resetting the state; artist, album, year and status text are blank. Unlike the metadata
 * callbacks, it clears the task reference before filling the fields.
 */
package com.mivorio.dev236075.app245542;

final class TrackInfoRunnable implements Runnable {
    TrackInfoRunnable(Podcast3929 podcast3929, AudioItem audioitem) {
        podcast = podcast3929;
        item = audioitem;
    }

    @Override
    public final void run() {
        podcast.removeDialog(3);
        Podcast3929.resetTrackInfo(podcast);
        Podcast3929.clearTrackInfoTask(podcast);
        podcast.trackInfoTitle = item.getTitle();
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();
        Podcast3929.resetTrackInfoScroll(podcast);
        podcast.showingTrackInfo = true;
        podcast.showDialog(2);
    }

    final Podcast3929 podcast;
    final AudioItem item;
}
