/*
 * Receives track info for one item and fills the playlist screen's track-info fields from it. It
 * then updates the views and shows dialog 2.
 */
package com.mivorio.dev236075.app245542;

/**
 * Callback when track info is received.
 */
final class PodcastTrackInfoCallback2 implements MetadataListener3
{
    final Podcast3901 podcast;
    final AudioItem item;

    PodcastTrackInfoCallback2(Podcast3901 podcast, AudioItem item)
    {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        // Hide progress dialog if appropriate
        podcast.removeDialog(3);
        Podcast3901.hideRefreshProgress(podcast);

        podcast.trackInfoTitle = item.getTitle();
        // A null result still shows the dialog, with the item's title and description and empty
        // artist, album and year.
        if (trackInfo != null) {
            podcast.trackInfoArtist = trackInfo.getArtist();
            podcast.trackInfoAlbum = trackInfo.getAlbum();
            podcast.trackInfoYear = trackInfo.getYear();
        } else {
            podcast.trackInfoArtist = "";
            podcast.trackInfoAlbum = "";
            podcast.trackInfoYear = "";
        }
        // Stream stats do not apply to track info, so the stream field is cleared to drop text
        // from an earlier stream lookup.
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();

        // Update the track info views
        Podcast3901.updateTrackInfoViews(podcast);

        // Show a dialog to display the track info
        podcast.showingTrackInfo = true;
        // As in the stream metadata callback, resetTrackInfo runs after the fields are filled and
        // the flag is set, just before the dialog opens.
        Podcast3901.resetTrackInfo(podcast);
        podcast.showDialog(2);
    }
}
