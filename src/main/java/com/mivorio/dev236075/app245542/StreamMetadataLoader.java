/*
 * Turns a StreamInfo result into track-info text on Podcast3906 and shows dialog 2 after removing
 * dialog 3. A null or empty result keeps just the item title. Otherwise the song title follows
 * after a blank line, and the shoutcast field lists status, listener counts and bitrate. Artist,
 * album and year are cleared, and the fields are saved and the scroll position restored before the
 * dialog opens.
 */
package com.mivorio.dev236075.app245542;

final class StreamMetadataLoader implements MetadataListener {

    final Podcast3906 podcast;
    final AudioItem item;

    StreamMetadataLoader(Podcast3906 ref, final AudioItem currentItem) {
        podcast = ref;
        item = currentItem;
    }

    @Override
    public final void onStreamInfo(final StreamInfo streamInfo) {

        // Close the loading dialog
        podcast.removeDialog(3);
        podcast.clearTrackInfoTask();

        // Load the stream metadata into the info fields
        if (streamInfo == null || streamInfo == StreamInfo.empty()) {
            // Reached for null or for the very object returned by StreamInfo.empty(), since ==
            // compares references; a different StreamInfo with blank fields takes the detailed
            // branch.
            podcast.trackInfoTitle = item.getTitle();
            podcast.trackInfoShoutcast = "";
        } else {
            final String lineBreak = System.getProperty("line.separator");
            // An empty song title keeps the plain item title. For example, "Show" with song "Tune"
            // becomes "Show", two line separators, then "Tune".
            if (streamInfo.getSongTitle().length() > 0) {
                podcast.trackInfoTitle = item.getTitle() + lineBreak + lineBreak + streamInfo.getSongTitle();
            } else {
                podcast.trackInfoTitle = item.getTitle();
            }
            // Any nonzero status reads as online. Current and unique listeners share one line,
            // followed by peak, max and bitrate lines, each from a format string resource.
            podcast.trackInfoShoutcast = (streamInfo.getStatus() != 0
                    ? podcast.getString(R.string.metadata_status_online)
                    : podcast.getString(R.string.metadata_status_offline))
                    + lineBreak
                    + podcast.getString(R.string.metadata_current_listeners,
                                        Integer.valueOf(streamInfo.getCurrentListeners()),
                                        Integer.valueOf(streamInfo.getUniqueListeners()))
                    + lineBreak + podcast.getString(R.string.metadata_peak_listeners,
                                                    Integer.valueOf(streamInfo.getPeakListeners()))
                    + lineBreak + podcast.getString(R.string.metadata_max_listeners,
                                                    Integer.valueOf(streamInfo.getMaxListeners()))
                    + lineBreak + podcast
                    .getString(R.string.metadata_bitrate, Integer.valueOf(streamInfo.getBitrate()));
        }
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoDescription = item.getDescription();

        // Show the dialog
        podcast.saveTrackInfoData();
        podcast.showingTrackInfo = true;
        podcast.restoreScrollPosition();
        podcast.showDialog(2);
    }
}
