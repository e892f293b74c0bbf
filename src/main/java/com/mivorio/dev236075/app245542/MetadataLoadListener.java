/*
 * Fills Podcast3922's track-info fields from a TrackInfo lookup result and shows dialog 2 after
 * removing dialog 3. Title and description come from the item; artist, album and year come from
 * the result, or are empty when it is null. The shoutcast text is always empty.
 */
package com.mivorio.dev236075.app245542;

/**
 * Receives metadata lookup results and prepares the track info dialog.
 */
final class MetadataLoadListener implements MetadataListener3 {
    private final Podcast3922 podcast;
    private final AudioItem item;

    MetadataLoadListener(Podcast3922 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public void onTrackInfo(TrackInfo result) {
        podcast.removeDialog(3);
        // Resetting first ensures no values from an earlier lookup survive.
        Podcast3922.resetTrackInfoState(podcast);
        podcast.trackInfoTitle = item.getTitle();

        if (result != null) {
            podcast.trackInfoArtist = result.getArtist();
            podcast.trackInfoAlbum = result.getAlbum();
            podcast.trackInfoYear = result.getYear();
        } else {
            podcast.trackInfoArtist = "";
            podcast.trackInfoAlbum = "";
            podcast.trackInfoYear = "";
        }

        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();
        Podcast3922.loadTrackInfoFields(podcast);
        // The flag is set before the view update and showDialog, so both see the dialog as
        // showing.
        podcast.showingTrackInfo = true;
        Podcast3922.updateTrackInfoView(podcast);
        podcast.showDialog(2);
    }
}
