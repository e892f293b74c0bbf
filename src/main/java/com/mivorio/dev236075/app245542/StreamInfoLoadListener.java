/*
 * Fills Podcast3923's track-info fields from a stream info packet and shows dialog 2 after
 * removing dialog 3. A missing packet leaves only the item's title and no stream text. Otherwise
 * the stream title is appended to the item title, and a multi-line summary is built from online
 * status, listeners and bitrate. Artist, album and year are always empty, and the description
 * always comes from the item.
 */
package com.mivorio.dev236075.app245542;

/**
 * Receives stream info packets and prepares the track info dialog.
 */
final class StreamInfoLoadListener implements MetadataListener {
    private final Podcast3923 podcast;
    private final AudioItem item;

    StreamInfoLoadListener(Podcast3923 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public void onStreamInfo(StreamInfo streamInfo) {
        podcast.removeDialog(3);
        Podcast3923.resetTrackInfoState(podcast);
        // The packet is compared to StreamInfo.empty() by reference, so only that exact instance
        // counts as empty.
        if (streamInfo == null || streamInfo == StreamInfo.empty()) {
            podcast.trackInfoTitle = item.getTitle();
            podcast.trackInfoShoutcast = "";
        } else {
            String nl = System.getProperty("line.separator");
            if (streamInfo.getStreamTitle().length() > 0) {
                // For example, item title "Show" and stream title "Song" give "Show", a blank
                // line, then "Song".
                podcast.trackInfoTitle = item.getTitle() + nl + nl + streamInfo.getStreamTitle();
            } else {
                podcast.trackInfoTitle = item.getTitle();
            }
            StringBuilder sb = new StringBuilder();
            // Any non-zero online status counts as online.
            int statusId = streamInfo.getOnlineStatus() != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline;
            sb.append(podcast.getString(statusId));
            sb.append(nl);
            sb.append(podcast.getString(R.string.metadata_current_listeners, streamInfo.getCurrentListeners(), streamInfo.getTotalListeners()));
            sb.append(nl);
            sb.append(podcast.getString(R.string.metadata_peak_listeners, streamInfo.getPeakListeners()));
            sb.append(nl);
            sb.append(podcast.getString(R.string.metadata_max_listeners, streamInfo.getMaxListeners()));
            sb.append(nl);
            sb.append(podcast.getString(R.string.metadata_bitrate, streamInfo.getBitrate()));
            // The five lines are joined by the platform line separator, with no trailing
            // separator.
            podcast.trackInfoShoutcast = sb.toString();
        }
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoDescription = item.getDescription();
        Podcast3923.loadTrackInfoFields(podcast);
        podcast.showingTrackInfo = true;
        Podcast3923.updateTrackInfoView(podcast);
        podcast.showDialog(2);
    }
}
