/*
 * Turns a stream metadata result for one Podcast3900 item into the track info dialog. The title is
 * the item's title plus any stream title, and the summary has five lines built from string
 * resources: status, listener counts, peak, maximum and bitrate. A missing result keeps only the
 * item title and blanks the summary; artist, album and year are blank in both cases.
 */
package com.mivorio.dev236075.app245542;

final class MetadataCallback6 implements MetadataListener {
    final Podcast3900 podcast;
    final AudioItem item;

    MetadataCallback6(Podcast3900 podcast, AudioItem audioItem) {
        this.podcast = podcast;
        item = audioItem;
    }

    @Override
    public final void onStreamInfo(StreamInfo streamInfo) {
        this.podcast.removeDialog(3);
        Podcast3900.access$4200(this.podcast);
        // A null result, or the very object createEmpty returns, counts as no data.
        if (streamInfo == null || streamInfo == StreamInfo.createEmpty()) {
            this.podcast.trackInfoTitle = item.getTitle();
            this.podcast.trackInfoShoutcast = "";
        } else {
            String property = System.getProperty("line.separator");
            // With separator \n, item title Show and stream title Song give Show, a blank line,
            // then Song; an empty stream title keeps just Show.
            if (streamInfo.getStreamTitle().length() > 0) {
                this.podcast.trackInfoTitle = item.getTitle() + property + property + streamInfo.getStreamTitle();
            } else {
                this.podcast.trackInfoTitle = item.getTitle();
            }
            Podcast3900 podcast = this.podcast;
            StringBuilder stringBuilder = new StringBuilder();
            // Any nonzero status reads as online and only 0 as offline; lines are joined by the
            // separator, with none after the bitrate line.
            stringBuilder.append(streamInfo.getStatus() != 0 ? this.podcast.getString(R.string.metadata_status_online) : this.podcast.getString(R.string.metadata_status_offline));
            stringBuilder.append(property);
            stringBuilder.append(this.podcast.getString(R.string.metadata_current_listeners, Integer.valueOf(streamInfo.getCurrentListeners()), Integer.valueOf(streamInfo.getUniqueListeners())));
            stringBuilder.append(property);
            stringBuilder.append(this.podcast.getString(R.string.metadata_peak_listeners, Integer.valueOf(streamInfo.getPeakListeners())));
            stringBuilder.append(property);
            stringBuilder.append(this.podcast.getString(R.string.metadata_max_listeners, Integer.valueOf(streamInfo.getMaxListeners())));
            stringBuilder.append(property);
            stringBuilder.append(this.podcast.getString(R.string.metadata_bitrate, Integer.valueOf(streamInfo.getBitrate())));
            podcast.trackInfoShoutcast = stringBuilder.toString();
        }
        this.podcast.trackInfoArtist = "";
        this.podcast.trackInfoAlbum = "";
        this.podcast.trackInfoYear = "";
        this.podcast.trackInfoDescription = item.getDescription();
        Podcast3900.access$4600(this.podcast);
        this.podcast.showingTrackInfo = true;
        Podcast3900.access$4900(this.podcast);
        this.podcast.showDialog(2);
    }
}
