/*
 * Podcast3902's handler for fetched metadata, which writes the owner's fields directly rather than
 * through helpers; a null result runs the same sequence with empty tags.
 */
package com.mivorio.dev236075.app245542;

/**
 * Fills the track info fields from metadata, then swaps dialog 3 for dialog 2. Title and
 * description always come from the item.
 */
final class TrackInfoCallback11 implements MetadataListener3 {
    final Podcast3902 podcast;
    final AudioItem item;

    TrackInfoCallback11(Podcast3902 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        podcast.removeDialog(3);
        // The owner's item reference is cleared at once because its request has completed; this
        // callback keeps its own item for the reads below.
        podcast.trackInfoItem = null;
        podcast.trackInfoTitle = item.getTitle();
        // A null result leaves artist, album and year as empty strings, never null.
        if (info != null) {
            podcast.trackInfoArtist = info.getArtist();
            podcast.trackInfoAlbum = info.getAlbum();
            podcast.trackInfoYear = info.getYear();
        } else {
            podcast.trackInfoArtist = "";
            podcast.trackInfoAlbum = "";
            podcast.trackInfoYear = "";
        }
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();
        // Each new item starts the dialog scrolled to the top.
        podcast.trackInfoScrollY = 0;
        podcast.showingTrackInfo = true;
        podcast.trackInfoTask = null;
        podcast.showDialog(2);
    }
}
