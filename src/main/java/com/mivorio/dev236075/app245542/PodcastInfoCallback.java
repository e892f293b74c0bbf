package com.mivorio.dev236075.app245542;

/**
 * Called when track info is retrieved from the background task.
 * Shows the track info dialog with resolved metadata.
 */
final class PodcastInfoCallback implements MetadataListener3 {

    final Podcast3915 podcast;
    final AudioItem item;

    /**
     * @param podcast  owning podcast screen
     * @param item     the audio item
     */
    PodcastInfoCallback(final Podcast3915 podcast, final AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo info) {
        podcast.removeDialog(3);
        Podcast3915.clearTrackInfoTask(podcast);

        // Title and description always come from the item. Artist, album and year come from info,
        // or are empty when info is null.
        podcast.trackInfoTitle = item.getTitle();
        if (info != null) {
            podcast.trackInfoArtist = info.getArtist();
            podcast.trackInfoAlbum = info.getAlbum();
            podcast.trackInfoYear = info.getYear();
        } else {
            podcast.trackInfoArtist = "";
            podcast.trackInfoAlbum = "";
            podcast.trackInfoYear = "";
        }
        // There is no stream line here, unlike the metadata callback.
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();
        // Fields are bound before the flag is set and dialog 2 is shown.
        Podcast3915.resetTrackInfoScroll(podcast);
        podcast.showingTrackInfo = true;
        Podcast3915.clearTrackInfoItem(podcast);
        podcast.showDialog(2);
    }
}
