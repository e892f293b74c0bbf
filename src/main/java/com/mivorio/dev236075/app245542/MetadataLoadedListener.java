/*
 * Turns stream metadata for a playlist item into the track info dialog. It first removes dialog 3
 * and clears the pending task, then fills the podcast's track info fields. The title is the item
 * title, plus the song title when the stream reports one, and a status block lists listener counts
 * and bitrate. Artist, album and year are cleared, the item description is used, and the dialog is
 * filled, marked as showing and shown as dialog 2 after the progress dialog is dismissed.
 */
package com.mivorio.dev236075.app245542;

final class MetadataLoadedListener implements MetadataListener {
    final Podcast3920 podcast;
    final AudioItem item;

    MetadataLoadedListener(final Podcast3920 podcast, final AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onStreamInfo(final StreamInfo info) {
        this.podcast.removeDialog(3);
        this.podcast.clearPendingTask();
        // A null or empty info keeps only the item title and leaves the status block empty.
        if (info == null || info == StreamInfo.empty()) {
            this.podcast.trackInfoTitle = item.getTitle();
            this.podcast.trackInfoShoutcast = "";
        } else {
            final String newline = System.getProperty("line.separator");
            // Example: the title News with the song Intro gives News, a blank line, then Intro.
            if (info.getSongTitle().length() > 0) {
                this.podcast.trackInfoTitle = item.getTitle()
                        + newline
                        + newline
                        + info.getSongTitle();
            } else {
                this.podcast.trackInfoTitle = item.getTitle();
            }
            // Any nonzero status is reported as online, and each line is separated by the platform
            // line separator.
            this.podcast.trackInfoShoutcast = (info.getStatus() != 0 ? this.podcast.getString(R.string.metadata_status_online) : this.podcast.getString(R.string.metadata_status_offline))
                    + newline
                    + this.podcast.getString(R.string.metadata_current_listeners, new Object[]{Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners())})
                    + newline
                    + this.podcast.getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(info.getPeakListeners())})
                    + newline
                    + this.podcast.getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(info.getMaxListeners())})
                    + newline
                    + this.podcast.getString(
                    R.string.metadata_bitrate, new Object[]{Integer.valueOf(info.getBitrate())});
        }
        this.podcast.trackInfoArtist = "";
        this.podcast.trackInfoAlbum = "";
        this.podcast.trackInfoYear = "";
        this.podcast.trackInfoDescription = item.getDescription();
        this.podcast.populateTrackInfoDialog();
        this.podcast.showingTrackInfo = true;
        this.podcast.dismissProgress();
        this.podcast.showDialog(2);
    }
}
