/*
 * Fills the track info fields of a Podcast3920 from an AudioItem alone and shows the track info
 * dialog.
 */
package com.mivorio.dev236075.app245542;

// Podcast3920's own FailureRunnable, written on Podcast3917's TrackInfoUpdater.
/**
 * Shows the track info dialog with only the item's title and description. Artist, album, year and
 * the stream block are blanked.
 */
final class FailureRunnable implements Runnable {
    final Podcast3920 podcast;
    final AudioItem item;

    FailureRunnable(Podcast3920 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void run() {
        // Dialog 3, the pending task and the progress are cleared first. Every field is then set
        // before populateTrackInfoDialog reads them, and showingTrackInfo is set before
        // showDialog(2).
        podcast.removeDialog(3);
        podcast.clearPendingTask();
        podcast.dismissProgress();
        podcast.trackInfoTitle = item.getTitle();
        // These four are set to empty strings rather than left alone, so nothing from a previously
        // shown track stays in the dialog.
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();
        podcast.populateTrackInfoDialog();
        podcast.showingTrackInfo = true;
        podcast.showDialog(2);
    }
}
