package com.mivorio.dev236075.app245542;

/**
 * Populates and shows the track info dialog.
 * Uses only the item's title and description.
 */
final class PodcastUpdateRunnable implements Runnable {

    final Podcast3915 podcast;
    final AudioItem item;

    /**
     * @param podcast  owning podcast screen
     * @param item     the audio item
     */
    PodcastUpdateRunnable(final Podcast3915 podcast, final AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void run() {
        podcast.removeDialog(3);
        Podcast3915.clearTrackInfoTask(podcast);
        // clearTrackInfoItem runs here before the fields are filled, not after the flag is set
        // as in the callbacks.
        Podcast3915.clearTrackInfoItem(podcast);
        podcast.trackInfoTitle = item.getTitle();
        // Only title and description are shown; every other field is blank.
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();
        Podcast3915.resetTrackInfoScroll(podcast);
        podcast.showingTrackInfo = true;
        podcast.showDialog(2);
    }
}
