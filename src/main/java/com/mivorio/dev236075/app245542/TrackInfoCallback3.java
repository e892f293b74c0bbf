/*
 * Receives track metadata for an audio item and fills the playlist screen's track info fields from
 * it and the item. It then removes dialog 3 and shows dialog 2.
 */
package com.mivorio.dev236075.app245542;

final class TrackInfoCallback3 implements MetadataListener3 {

    /** Parent podcast. */
    final Podcast3927 podcast;

    /** Target item. */
    final AudioItem item;

    /**
     * Constructor.
     *
     * @param podcast    Podcast3927 playlist.
     * @param item       Target audio item.
     */
    TrackInfoCallback3(final Podcast3927 podcast,
                              final AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public void onTrackInfo(final TrackInfo track) {
        podcast.removeDialog(3);

        // Release task reference.
        Podcast3927.clearTrackInfoTask(podcast);

        // Populate fields.
        podcast.trackInfoTitle = item.getTitle();
        // A null track leaves artist, album and year empty instead of holding an earlier item's
        // values.
        if (track != null) {
            podcast.trackInfoArtist = track.getArtist();
            podcast.trackInfoAlbum = track.getAlbum();
            podcast.trackInfoYear = track.getYear();
        }
        else {
            podcast.trackInfoArtist = "";
            podcast.trackInfoAlbum = "";
            podcast.trackInfoYear = "";
        }
        // Stream info is blanked in every case; the description always comes from the item.
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();

        // Refresh views.
        Podcast3927.clearTrackInfoScrollY(podcast);

        // Display updated dialog.
        podcast.showingTrackInfo = true;
        // The pending item is cleared only after the fields are set, just before dialog 2 is
        // shown.
        Podcast3927.clearTrackInfoItem(podcast);
        podcast.showDialog(2);
    }
}
