/*
 * Receives stream metadata for an item and shows it in the podcast screen's track-info dialog. It
 * removes dialog 3, drops the finished task, fills the podcast's trackInfo fields, resets the
 * scroll, sets showingTrackInfo and opens dialog 2. Artist, album and year are always blanked on
 * this path.
 */
package com.mivorio.dev236075.app245542;

final class MetadataLoadedCallback2
implements MetadataListener {
    final Podcast3913 podcast;
    final AudioItem item;

    MetadataLoadedCallback2(Podcast3913 podcast3913, AudioItem audioItem) {
        this.podcast = podcast3913;
        this.item = audioItem;
    }

    @Override
    public final void onStreamInfo(StreamInfo streamInfo) {
        this.podcast.removeDialog(3);
        Podcast3913.clearTrackInfoTask(this.podcast);
        // A null or empty StreamInfo gives just the item's title and an empty stream section.
        if (streamInfo != null && streamInfo != StreamInfo.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (streamInfo.getSongTitle().length() > 0) {
                // A non-empty song title goes under the item title after two line separators, that
                // is, the item title, a blank line, then the song title.
                this.podcast.trackInfoTitle = this.item.getTitle() + lineSeparator + lineSeparator + streamInfo.getSongTitle();
            } else {
                this.podcast.trackInfoTitle = this.item.getTitle();
            }
            // Any non-zero status counts as online. The stream section then lists the status,
            // current and unique listeners, peak, maximum and bitrate, one per line.
            String status = streamInfo.getStatus() != 0 ? this.podcast.getString(R.string.metadata_status_online) : this.podcast.getString(R.string.metadata_status_offline);
            this.podcast.trackInfoShoutcast = String.valueOf(status) + lineSeparator + this.podcast.getString(R.string.metadata_current_listeners, new Object[]{streamInfo.getCurrentListeners(), streamInfo.getUniqueListeners()}) + lineSeparator + this.podcast.getString(R.string.metadata_peak_listeners, new Object[]{streamInfo.getPeakListeners()}) + lineSeparator + this.podcast.getString(R.string.metadata_max_listeners, new Object[]{streamInfo.getMaxListeners()}) + lineSeparator + this.podcast.getString(R.string.metadata_bitrate, new Object[]{streamInfo.getBitrate()});
        } else {
            this.podcast.trackInfoTitle = this.item.getTitle();
            this.podcast.trackInfoShoutcast = "";
        }
        this.podcast.trackInfoArtist = "";
        this.podcast.trackInfoAlbum = "";
        this.podcast.trackInfoYear = "";
        this.podcast.trackInfoDescription = this.item.getDescription();
        Podcast3913.resetTrackInfoScrollY(this.podcast);
        this.podcast.showingTrackInfo = true;
        // The pending item is cleared only after its title and description were copied; this
        // callback keeps its own reference in item.
        Podcast3913.clearTrackInfoItem(this.podcast);
        this.podcast.showDialog(2);
    }
}
