/*
 * Turns stream metadata for one item into the podcast screen's track-info text and shows dialog 2.
 * Without usable metadata, the title is the item's own. Otherwise, a non-empty song title is
 * appended and a multi-line status block is built from string resources.
 */
package com.mivorio.dev236075.app245542;

final class PodcastMetadataCallback implements MetadataListener {
    final Podcast3928 podcast;
    final AudioItem item;

    PodcastMetadataCallback(Podcast3928 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onStreamInfo(StreamInfo info) {
        this.podcast.removeDialog(3);
        this.podcast.hideRefreshProgress();
        // Null and a result identical by reference to StreamInfo.empty() both count as no
        // metadata.
        if(info == null || info == StreamInfo.empty()) {
            this.podcast.trackInfoTitle = this.item.getTitle();
            this.podcast.trackInfoShoutcast = "";
        } else {
            // Lines are joined with the platform separator; doubling it leaves a blank line, e.g.
            // "Show" and "Song" become "Show\n\nSong" where the separator is \n.
            String lineSeparator = System.getProperty("line.separator");
            if(info.getSongTitle().length() > 0) {
                this.podcast.trackInfoTitle = this.item.getTitle() + lineSeparator + lineSeparator + info.getSongTitle();
            } else {
                this.podcast.trackInfoTitle = this.item.getTitle();
            }

            // Any nonzero stream status reads as online and zero as offline; the counts and
            // bitrate are boxed into formatted resources, one per line, with no trailing
            // separator.
            this.podcast.trackInfoShoutcast = new StringBuilder()
                    .append(info.getStreamStatus() != 0 ? this.podcast.getString(R.string.metadata_status_online)
                    : this.podcast.getString(R.string.metadata_status_offline)).append(lineSeparator)
                    .append(this.podcast.getString(R.string.metadata_current_listeners, Integer.valueOf(info.getCurrentListeners()),
                    Integer.valueOf(info.getUniqueListeners()))).append(lineSeparator)
                    .append(this.podcast.getString(R.string.metadata_peak_listeners, Integer.valueOf(info.getPeakListeners()))).append(lineSeparator)
                    .append(this.podcast.getString(R.string.metadata_max_listeners, Integer.valueOf(info.getMaxListeners()))).append(lineSeparator)
                    .append(this.podcast.getString(R.string.metadata_bitrate, Integer.valueOf(info.getBitrate()))).toString();
        }

        // Artist, album and year are always empty for stream metadata.
        this.podcast.trackInfoArtist = "";
        this.podcast.trackInfoAlbum = "";
        this.podcast.trackInfoYear = "";
        this.podcast.trackInfoDescription = this.item.getDescription();
        this.podcast.updateTrackInfoFields();
        this.podcast.showingTrackInfo = true;
        this.podcast.resetTrackInfo();
        this.podcast.showDialog(2);
    }
}
