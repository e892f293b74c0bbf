/*
 * Shows Podcast3922's track-info dialog using only the item's title and description. It removes
 * dialog 3, resets and refreshes the info view, clears artist, album, year and shoutcast, then
 * shows dialog 2.
 */
package com.mivorio.dev236075.app245542;

/**
 * Shows the track info dialog without any additional metadata.
 */
final class ShowMetadataFallbackTask implements Runnable {
    private final Podcast3922 podcast;
    private final AudioItem item;

    ShowMetadataFallbackTask(Podcast3922 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public void run() {
        podcast.removeDialog(3);
        Podcast3922.resetTrackInfoState(podcast);
        // The view is refreshed here before the new fields are set; loadTrackInfoFields then picks
        // them up.
        Podcast3922.updateTrackInfoView(podcast);
        podcast.trackInfoTitle = item.getTitle();
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();
        Podcast3922.loadTrackInfoFields(podcast);
        podcast.showingTrackInfo = true;
        podcast.showDialog(2);
    }
}
