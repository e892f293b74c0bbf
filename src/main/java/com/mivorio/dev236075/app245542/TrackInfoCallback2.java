/*
 * Receives track metadata for the info dialog. It takes artist, album and year from the TrackInfo
 * and the title and description from the AudioItem, applies them, and opens dialog 2 after
 * removing dialog 3.
 */
package com.mivorio.dev236075.app245542;

/**
     * Handles track metadata loading for the info dialog.
     * Displays resolved track information to user.
     */
final class TrackInfoCallback2 implements MetadataListener3 {

    final Podcast3919 podcast;

    final AudioItem item;

    TrackInfoCallback2(Podcast3919 activity, AudioItem mediaItem) {
        this.podcast = activity;
        this.item = mediaItem;
    }

    @Override
    public void onTrackInfo(TrackInfo trackInfo) {

        podcast.removeDialog(3);
        Podcast3919.clearPendingTask(podcast);

        podcast.trackInfoTitle = item.getTitle();

        // A null TrackInfo leaves artist, album and year as empty strings rather than stale
        // values.
        if (trackInfo != null) {
            podcast.trackInfoArtist = trackInfo.getArtist();
            podcast.trackInfoAlbum = trackInfo.getAlbum();
            podcast.trackInfoYear = trackInfo.getYear();
        } else {
            podcast.trackInfoArtist = "";
            podcast.trackInfoAlbum = "";
            podcast.trackInfoYear = "";
        }

        // Only stream metadata fills the stream statistics field, so here it is cleared.
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();

        Podcast3919.applyTrackInfo(podcast);

        podcast.showingTrackInfo = true;
        Podcast3919.resetTrackInfoState(podcast);
        podcast.showDialog(2);
    }
}
