package com.mivorio.dev236075.app245542;

/**
 * Runnable that displays the track info dialog with the item's own details.
 */
final class PodcastDialogRunnable implements Runnable
{
    final Podcast3901 podcast;
    final AudioItem item;

    PodcastDialogRunnable(Podcast3901 podcast, AudioItem item)
    {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void run()
    {
        // Hide progress dialog if appropriate
        podcast.removeDialog(3);
        Podcast3901.hideRefreshProgress(podcast);

        // Here resetTrackInfo runs before the fields are set, whereas the metadata callbacks call
        // it afterwards.
        Podcast3901.resetTrackInfo(podcast);
        podcast.trackInfoTitle = item.getTitle();
        // Only the item's own title and description are shown. Every other field is blanked.
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();

        // Update the track info views
        Podcast3901.updateTrackInfoViews(podcast);

        // Show a dialog to display the track info
        podcast.showingTrackInfo = true;
        podcast.showDialog(2);
    }
}
