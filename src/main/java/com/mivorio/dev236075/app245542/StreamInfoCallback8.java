/*
 * Receives the result of a stream metadata lookup for one AudioItem on Podcast3916 and turns it
 * into the strings of that screen's track-info dialog. Each onStreamInfo call overwrites all six
 * trackInfo fields, so nothing from an earlier item survives. It then refreshes the fields, marks
 * the dialog as showing, resets it and shows it.
 */
package com.mivorio.dev236075.app245542;

/**
 * Fills Podcast3916's track-info fields from a live stream's server statistics, then swaps the
 * loading dialog (3) for the track info dialog (2).
 */
final class StreamInfoCallback8 implements MetadataListener {
    final Podcast3916 podcast;
    final AudioItem item;

    StreamInfoCallback8(Podcast3916 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onStreamInfo(StreamInfo info) {
        // Dialog 3 is removed before any field is touched, so it goes away even when info is null.
        this.podcast.removeDialog(3);
        this.podcast.clearTrackInfo();
        // Only the object returned by StreamInfo.empty() counts as no information.
        if (info != null && info != StreamInfo.empty()) {
            String newLine = System.getProperty("line.separator");
            // With a song title the text is the item title, a blank line, then the song title.
            this.podcast.trackInfoTitle = info.getSongTitle().length() > 0
                    ? this.item.getTitle() + newLine + newLine + info.getSongTitle()
                    : this.item.getTitle();
            // Five lines are joined by the system line separator: online or offline from status
            // (any nonzero value is online), current and unique listeners in one string, then
            // peak, max and bitrate. Each is filled into its own string resource.
            this.podcast.trackInfoShoutcast = (info.getStatus() != 0
                    ? this.podcast.getString(R.string.metadata_status_online)
                    : this.podcast.getString(R.string.metadata_status_offline)) + newLine
                    + this.podcast.getString(R.string.metadata_current_listeners, info.getCurrentListeners(), info.getUniqueListeners()) + newLine
                    + this.podcast.getString(R.string.metadata_peak_listeners, info.getPeakListeners()) + newLine
                    + this.podcast.getString(R.string.metadata_max_listeners, info.getMaxListeners()) + newLine
                    + this.podcast.getString(R.string.metadata_bitrate, info.getBitrate());
        } else {
            this.podcast.trackInfoTitle = this.item.getTitle();
            this.podcast.trackInfoShoutcast = "";
        }
        this.podcast.trackInfoArtist = "";
        this.podcast.trackInfoAlbum = "";
        this.podcast.trackInfoYear = "";
        this.podcast.trackInfoDescription = this.item.getDescription();
        this.podcast.refreshTrackInfo();
        this.podcast.showingTrackInfo = true;
        this.podcast.resetTrackInfo();
        this.podcast.showDialog(2);
    }
}
