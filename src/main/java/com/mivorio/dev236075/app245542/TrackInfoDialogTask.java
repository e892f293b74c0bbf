package com.mivorio.dev236075.app245542;

/**
 * Shows dialog 2 with only the item's title and description. Artist, album, year and stream lines
 * are blank.
 */
final class TrackInfoDialogTask implements Runnable {
    /** The parent. */
    final Podcast3931 podcast;

    /** The item. */
    final AudioItem item;

    /**
     * Instantiates a new track info dialog task.
     * 
     * @param parent
     *            the parent
     * @param audioItem
     *            the audio item
     */
    TrackInfoDialogTask(final Podcast3931 parent,
                                   final AudioItem audioItem) {
        podcast = parent;
        item = audioItem;
    }

    /* (non-Javadoc)
     * @see java.lang.Runnable#run() */
    @Override
    public final void run() {
        // Dismiss the progress
        podcast.removeDialog(3);

        Podcast3931.resetTrackInfo(podcast);
        Podcast3931.clearTrackInfoTask(podcast);
        podcast.trackInfoTitle = item.getTitle();
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription =
                item.getDescription();
        Podcast3931.resetTrackInfoScroll(podcast);
        // This is cleared again when the dialog is cancelled or a button is clicked.
        podcast.showingTrackInfo = true;

        podcast.showDialog(2); // Show the dialog here
    }
}
