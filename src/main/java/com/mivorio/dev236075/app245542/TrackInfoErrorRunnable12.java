/*
 * Fallback for Podcast3921 that uses no metadata: unlike the toast runnables it still opens dialog
 * 2, after clearing the task and item through static helpers and filling the fields from the
 * AudioItem alone.
 */
package com.mivorio.dev236075.app245542;

// Podcast3921's own TrackInfoErrorRunnable12, written on Podcast3917's TrackInfoUpdater.
/**
 * Shows the track info dialog with only the item's title and description. Artist, album, year and
 * the stream block are blanked.
 */
final class TrackInfoErrorRunnable12 implements Runnable {
    final Podcast3921 podcast;
    final AudioItem item;

    TrackInfoErrorRunnable12(Podcast3921 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void run() {
        podcast.removeDialog(3);
        Podcast3921.clearTrackInfoTask(podcast);
        Podcast3921.clearTrackInfoItem(podcast);
        podcast.trackInfoTitle = item.getTitle();
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();
        // The scroll reset and the flag come before showDialog(2), in the same order
        // TrackInfoListener2 uses.
        Podcast3921.resetTrackInfoScroll(podcast);
        podcast.showingTrackInfo = true;
        podcast.showDialog(2);
    }
}
