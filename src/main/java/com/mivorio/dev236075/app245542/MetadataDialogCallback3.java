/*
 * Builds the track-info dialog from a stream status reply. The title and stream text are built
 * from the reply, the other metadata fields are blanked, the description comes from the item, and
 * dialog 2 is shown after prepareTrackInfo.
 */
package com.mivorio.dev236075.app245542;

final class MetadataDialogCallback3 implements MetadataListener {
    MetadataDialogCallback3(Podcast3903 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public void onStreamInfo(StreamInfo streamInfo) {
        this.podcast.removeDialog(3);
        this.podcast.updateContextMenuItem();
        // A null reply, or the StreamInfo.empty() instance compared by identity, falls back to the
        // item title with no stream text.
        if (streamInfo == null || streamInfo == StreamInfo.empty()) {
            this.podcast.trackInfoTitle = this.item.getTitle();
            this.podcast.trackInfoShoutcast = "";
        } else {
            String LS = System.getProperty("line.separator");
            // A non-empty stream description is appended after a blank line: title, two line
            // separators, then the description.
            if (streamInfo.getDescription().length() > 0) {
                this.podcast.trackInfoTitle = this.item.getTitle() + LS + LS + streamInfo.getDescription();
            } else {
                this.podcast.trackInfoTitle = this.item.getTitle();
            }
            // The stream text has five lines: online when the status is nonzero, else offline;
            // then current listeners with capacity; then peak, maximum and bitrate, each from a
            // format resource. Example: status 1 with 12 of 100 gives the online line followed by
            // the current line formatted with 12 and 100.
            this.podcast.trackInfoShoutcast = (streamInfo.getStatus() != 0 ? this.podcast.getString(R.string.metadata_status_online) : this.podcast.getString(R.string.metadata_status_offline)) + LS + this.podcast.getString(R.string.metadata_current_listeners, new Object[]{Integer.valueOf(streamInfo.getListenerCount()), Integer.valueOf(streamInfo.getCapacity())}) + LS + this.podcast.getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(streamInfo.getPeakListeners())}) + LS + this.podcast.getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(streamInfo.getMaxListeners())}) + LS + this.podcast.getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(streamInfo.getBitrate())});
        }
        this.podcast.trackInfoArtist = "";
        this.podcast.trackInfoAlbum = "";
        this.podcast.trackInfoYear = "";
        this.podcast.trackInfoDescription = this.item.getDescription();
        this.podcast.prepareTrackInfo();
        this.podcast.showingTrackInfo = true;
        this.podcast.clearLoadTask();
        this.podcast.showDialog(2);
    }

    final Podcast3903 podcast;

    final AudioItem item;
}
