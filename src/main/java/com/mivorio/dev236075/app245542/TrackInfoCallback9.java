/*
 * Receives track metadata for an item and shows it in dialog 2, after removing dialog 3 and
 * clearing the loading state. Artist, album and year come from the metadata, or are blank when it
 * is null.
 */
package com.mivorio.dev236075.app245542;

final class TrackInfoCallback9 implements MetadataListener3 {
    final Podcast3909 podcast;
    final AudioItem item;
    
    TrackInfoCallback9(Podcast3909 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }
    
    @Override
    public final void onTrackInfo(TrackInfo metadata) {
        podcast.removeDialog(3);
        podcast.clearLoadingState();
        podcast.trackInfoTitle = item.getTitle();
        if (metadata != null) {
            podcast.trackInfoArtist = metadata.getArtist();
            podcast.trackInfoAlbum = metadata.getAlbum();
            podcast.trackInfoYear = metadata.getYear();
        } else {
            podcast.trackInfoArtist = "";
            podcast.trackInfoAlbum = "";
            podcast.trackInfoYear = "";
        }

        // The stream field is cleared on every call, so details from an earlier stream display do
        // not carry over.
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();
        Podcast3909.updateTrackInfoView(podcast);
        podcast.showingTrackInfo = true;
        Podcast3909.hideTrackInfoView(podcast);
        podcast.showDialog(2);
    }
}
