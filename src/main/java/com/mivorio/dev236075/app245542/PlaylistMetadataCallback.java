/*
 * Receives stream metadata for one audio item and fills the podcast screen's track info fields
 * before showing dialog 2. A non-null result other than StreamInfo.empty() adds the stream
 * description to the title and builds a status and listener summary. Otherwise only the item title
 * is shown and the summary is blank. Artist, album and year are always set to empty strings on
 * this path.
 */
package com.mivorio.dev236075.app245542;

/**
 * Callback that receives stream metadata and shows the track info dialog.
 * Displays bitrate, status and listener counts.
 */
final class PlaylistMetadataCallback implements MetadataListener {

    final Podcast3915 podcast;
    final AudioItem item;

    /**
     * @param podcast  owning podcast screen
     * @param item     the audio item
     */
    PlaylistMetadataCallback(final Podcast3915 podcast, final AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onStreamInfo(final StreamInfo info) {
        // Dialog 3, which the task-cancel listener also removes, is closed and the fetch task
        // cleared before dialog 2 opens.
        podcast.removeDialog(3);
        Podcast3915.clearTrackInfoTask(podcast);

        // The != test compares references, so only the object returned by empty() is treated as
        // having no data.
        if (info != null && info != StreamInfo.empty()) {
            final String newline = System.getProperty("line.separator");

            if (info.getDescription().length() > 0) {
                // The title and description are joined by two line separators, leaving one blank
                // line between them.
                podcast.trackInfoTitle = item.getTitle() + newline + newline + info.getDescription();
            } else {
                podcast.trackInfoTitle = item.getTitle();
            }

            String status;
            // Any nonzero status reads as online; only 0 reads as offline.
            if (info.getStatus() != 0) {
                status = podcast.getString(R.string.metadata_status_online);
            } else {
                status = podcast.getString(R.string.metadata_status_offline);
            }

            // Builds five lines: status, current and total listeners, peak, maximum and bitrate,
            // each from a format string resource.
            podcast.trackInfoShoutcast =
            status + newline
            + podcast.getString(R.string.metadata_current_listeners,
                info.getCurrentListeners(), info.getTotalListeners()) + newline
            + podcast.getString(R.string.metadata_peak_listeners, info.getPeakListeners()) + newline
            + podcast.getString(R.string.metadata_max_listeners, info.getMaxListeners()) + newline
            + podcast.getString(R.string.metadata_bitrate,
                info.getBitrate());
        } else {
            podcast.trackInfoTitle = item.getTitle();
            podcast.trackInfoShoutcast = "";
        }

        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoDescription = item.getDescription();
        Podcast3915.resetTrackInfoScroll(podcast);
        // The flag is set before the dialog shows; the dismiss and cancel listeners set it back to
        // false.
        podcast.showingTrackInfo = true;
        Podcast3915.clearTrackInfoItem(podcast);
        podcast.showDialog(2);
    }
}
