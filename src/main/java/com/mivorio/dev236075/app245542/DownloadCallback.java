/*
 * Metadata callback for Podcast3920. When track info arrives it closes dialog 3 and clears the
 * pending task. It then copies the item's title and description, plus the result's artist, album
 * and year, into the activity's trackInfo fields, fills the dialog and shows dialog 2.
 */
package com.mivorio.dev236075.app245542;

// Podcast3920's own DownloadCallback, written on Podcast3917's TrackInfoCallback.
/**
 * Fills the track info fields from metadata, then swaps dialog 3 for dialog 2. Title and
 * description always come from the item.
 */
final class DownloadCallback implements MetadataListener3 {
    final Podcast3920 podcast;
    final AudioItem item;

    DownloadCallback(Podcast3920 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        podcast.removeDialog(3);
        // Cleared on both paths, so the pending task is gone whether info is null or not.
        podcast.clearPendingTask();
        podcast.trackInfoTitle = item.getTitle();
        // A null result leaves artist, album and year as empty strings, never null.
        if (info != null) {
            podcast.trackInfoArtist = info.getArtist();
            podcast.trackInfoAlbum = info.getAlbum();
            podcast.trackInfoYear = info.getYear();
        } else {
            podcast.trackInfoArtist = "";
            podcast.trackInfoAlbum = "";
            podcast.trackInfoYear = "";
        }
        // The shoutcast field is blanked on every call, whatever the result.
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();
        // Populated before showingTrackInfo is set and dialog 2 is shown, so the dialog opens with
        // these values.
        podcast.populateTrackInfoDialog();
        podcast.showingTrackInfo = true;
        podcast.dismissProgress();
        podcast.showDialog(2);
    }
}
