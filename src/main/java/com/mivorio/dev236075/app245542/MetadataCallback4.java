package com.mivorio.dev236075.app245542;

/**
 * Fills the track info fields from tag metadata and then shows dialog 2.
 */
final class MetadataCallback4 implements MetadataListener3 {
    /** The parent activity. */
    final Podcast3931 podcast;

    /** The item. */
    final AudioItem item;

    /**
     * Instantiates a new metadata callback.
     * 
     * @param parent
     *            the parent
     * @param audioItem
     *            the audio item
     */
    MetadataCallback4(final Podcast3931 parent,
                                 final AudioItem audioItem) {
        podcast = parent;
        item = audioItem;
    }

    /* (non-Javadoc)
     * @see com.mivorio.dev236075.app245542.MetadataListener3#onMetadata
     *  (com.mivorio.dev236075.app245542.TrackInfo) */
    @Override
    public final void onTrackInfo(final TrackInfo metadata) {
        // Dismiss the progress
        podcast.removeDialog(3);

        Podcast3931.resetTrackInfo(podcast);
        // Set the info
        podcast.trackInfoTitle = item.getTitle();

        // Null metadata gives a blank artist, album and year rather than keeping old values.
        if (metadata != null) {
            podcast.trackInfoArtist = metadata.getArtist();
            podcast.trackInfoAlbum = metadata.getAlbum();
            podcast.trackInfoYear = metadata.getYear();
        } else {
            podcast.trackInfoArtist = "";
            podcast.trackInfoAlbum = "";
            podcast.trackInfoYear = "";
        }
        // Tag metadata has no stream lines, so this stays blank.
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription =
                item.getDescription();
        Podcast3931.resetTrackInfoScroll(podcast);
        // The cancel and dismiss listeners clear this again.
        podcast.showingTrackInfo = true;

        Podcast3931.clearTrackInfoTask(podcast);

        podcast.showDialog(2); // Show the dialog here
    }
}
