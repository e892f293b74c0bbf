/*
 * Fills the Podcast3932 track-info fields from a stream's metadata, after removing dialog 3, then
 * shows dialog 2. When stream info is present and not StreamInfo.empty(), the title gains the song
 * title and a multi-line status text is built from string resources. Otherwise the plain item
 * title is used and the status text is empty. Artist, album and year are cleared on both paths,
 * and the description comes from the item.
 */
package com.mivorio.dev236075.app245542;

final class SecondaryStreamInfoListener implements MetadataListener {
    /** The parent activity. */
    final Podcast3932 podcast;

    /** The item. */
    final AudioItem item;

    /**
     * Instantiates a new stream info listener.
     * 
     * @param parent
     *            the parent
     * @param audioItem
     *            the audio item
     */
    SecondaryStreamInfoListener(final Podcast3932 parent,
                                final AudioItem audioItem) {
        podcast = parent;
        this.item = audioItem;
    }

    /* (non-Javadoc)
     * @see com.mivorio.dev236075.app245542.MetadataListener#onStreamInfo
     *  (com.mivorio.dev236075.app245542.StreamInfo) */
    @Override
    public final void onStreamInfo(final StreamInfo streamInfo) {
        podcast.removeDialog(3);

        Podcast3932.resetTrackInfo(podcast);
        // Null and the empty() value both take the plain-title path.
        if (streamInfo != null && streamInfo
            != StreamInfo.empty()) {
            final String newline = System.getProperty("line.separator");

            // Example: an item titled Radio and a song titled Song X give Radio, then an empty
            // line, then Song X.
            if (streamInfo.getSongTitle().length()
                > 0) {
                podcast.trackInfoTitle =
                        item.getTitle() + newline + newline + streamInfo.getSongTitle();
            } else {
                podcast.trackInfoTitle = item.getTitle();
            }

            final StringBuilder info = new StringBuilder();

            // Any non-zero status counts as online.
            int statusResId =
                    streamInfo.getStatus() != 0 ? R.string.metadata_status_online
                            : R.string.metadata_status_offline;
            info.append(podcast.getString(statusResId));
            info.append(newline);
            // Current and unique listener counts share one line; the five lines are joined by the
            // platform line separator, with none after the last.
            info.append(podcast.getString(R.string.metadata_current_listeners,
                                          streamInfo.getCurrentListeners(),
                                          streamInfo.getUniqueListeners()));
            info.append(newline);
            info.append(podcast.getString(R.string.metadata_peak_listeners,
                                          streamInfo.getPeakListeners()));
            info.append(newline);
            info.append(podcast.getString(R.string.metadata_max_listeners,
                                          streamInfo.getMaxListeners()));
            info.append(newline);
            info.append(podcast.getString(R.string.metadata_bitrate,
                                          streamInfo.getBitrate()));

            podcast.trackInfoShoutcast = info.toString();
        } else {
            podcast.trackInfoTitle = item.getTitle();
            podcast.trackInfoShoutcast = "";
        }

        // These stay empty whatever the stream reports, since stream info carries no artist, album
        // or year here.
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoDescription =
                item.getDescription();
        Podcast3932.resetTrackInfoScroll(podcast);
        podcast.showingTrackInfo = true;

        Podcast3932.clearTrackInfoTask(podcast);

        podcast.showDialog(2); // Show the dialog here
    }
}
