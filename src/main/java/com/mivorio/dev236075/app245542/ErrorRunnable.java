/*
 * Runnable for Podcast3902 that closes dialog 3, drops the pending track info item and task, fills
 * the track info fields from the item alone and opens dialog 2.
 */
package com.mivorio.dev236075.app245542;

/**
 * Shows the track info dialog with only the item's title and description. Artist, album, year and
 * the stream block are blanked.
 */
final class ErrorRunnable implements Runnable {
    final Podcast3902 podcast;
    final AudioItem item;

    ErrorRunnable(Podcast3902 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void run() {
        podcast.removeDialog(3);
        podcast.trackInfoItem = null;
        podcast.trackInfoTask = null;
        // item must be non-null, since the title and description are read from it directly.
        podcast.trackInfoTitle = item.getTitle();
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();
        // The scroll offset is reset to 0 along with the new content.
        podcast.trackInfoScrollY = 0;
        podcast.showingTrackInfo = true;
        podcast.showDialog(2);
    }
}
