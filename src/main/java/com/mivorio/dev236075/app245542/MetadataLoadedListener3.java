/*
 * Turns stream info for an item into the track-info dialog's text. The title is the item title,
 * followed by the current song after a blank line when one is reported. The shoutcast field lists
 * status, listener counts and bitrate, one per line. Artist, album and year are always blanked,
 * then the scroll is reset and dialog 2 is shown.
 */
package com.mivorio.dev236075.app245542;

final class MetadataLoadedListener3 implements MetadataListener {
    final Podcast3905 podcast;
    final AudioItem item;

    MetadataLoadedListener3(Podcast3905 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onStreamInfo(StreamInfo info) {
        this.podcast.removeDialog(3);
        Podcast3905.clearTrackInfoTask(this.podcast);
        // A null or empty StreamInfo falls back to the item title alone with empty shoutcast text;
        // == compares with StreamInfo.empty() by reference.
        if (info == null || info == StreamInfo.empty()) {
            this.podcast.trackInfoTitle = this.item.getTitle();
            this.podcast.trackInfoShoutcast = "";
        } else {
            // Two separators in a row leave a blank line, giving the item title, an empty line,
            // then the song title.
            String newline = System.getProperty("line.separator");
            if (info.getSongTitle().length() > 0) {
                this.podcast.trackInfoTitle = this.item.getTitle() + newline + newline + info.getSongTitle();
            } else {
                this.podcast.trackInfoTitle = this.item.getTitle();
            }
            // Any non-zero status reads as online, and 0 reads as offline.
            String status = info.getStatus() != 0
                    ? this.podcast.getString(R.string.metadata_status_online)
                    : this.podcast.getString(R.string.metadata_status_offline);
            // Five lines with no trailing separator: status, current and unique listeners, peak,
            // max, and bitrate.
            this.podcast.trackInfoShoutcast = status + newline
                    + this.podcast.getString(R.string.metadata_current_listeners, info.getCurrentListeners(), info.getUniqueListeners()) + newline
                    + this.podcast.getString(R.string.metadata_peak_listeners, info.getPeakListeners()) + newline
                    + this.podcast.getString(R.string.metadata_max_listeners, info.getMaxListeners()) + newline
                    + this.podcast.getString(R.string.metadata_bitrate, info.getBitrate());
        }
        this.podcast.trackInfoArtist = "";
        this.podcast.trackInfoAlbum = "";
        this.podcast.trackInfoYear = "";
        this.podcast.trackInfoDescription = this.item.getDescription();
        Podcast3905.resetTrackInfoScroll(this.podcast);
        this.podcast.showingTrackInfo = true;
        Podcast3905.clearTrackInfoItem(this.podcast);
        this.podcast.showDialog(2);
    }
}
