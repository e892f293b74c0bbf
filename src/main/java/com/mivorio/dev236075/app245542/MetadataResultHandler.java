/*
 * Fills Podcast3906's track-info fields from a TrackInfo result and shows dialog 2 after removing
 * dialog 3. Title and description always come from the stored item. Artist, album and year come
 * from the result, or are empty when it is null, and the shoutcast field is always emptied.
 */
package com.mivorio.dev236075.app245542;

final class MetadataResultHandler implements MetadataListener3 {

    final Podcast3906 podcast;
    final AudioItem item;

    MetadataResultHandler(Podcast3906 ref, final AudioItem currentItem) {
        podcast = ref;
        item = currentItem;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {

        // Close the loading dialog
        podcast.removeDialog(3);
        podcast.clearTrackInfoTask();

        // Load the track info into the info fields
        podcast.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog, with only the title and description filled.
        if (trackInfo != null) {
            podcast.trackInfoArtist = trackInfo.getArtist();
            podcast.trackInfoAlbum = trackInfo.getAlbum();
            podcast.trackInfoYear = trackInfo.getYear();
        } else {
            podcast.trackInfoArtist = "";
            podcast.trackInfoAlbum = "";
            podcast.trackInfoYear = "";
        }
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();

        // Show the dialog
        podcast.saveTrackInfoData();
        // Set to true here; the dialog click and cancel handlers set it back to false.
        podcast.showingTrackInfo = true;
        podcast.restoreScrollPosition();
        podcast.showDialog(2);
    }
}
