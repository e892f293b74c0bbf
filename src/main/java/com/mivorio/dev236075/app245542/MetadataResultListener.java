/*
 * Fills the Podcast3938 track-info fields from an item's tag data, then closes dialog 3 and shows
 * dialog 2.
 */
package com.mivorio.dev236075.app245542;

final class MetadataResultListener implements MetadataListener3 {
    private final Podcast3938 podcast;
    private final AudioItem item;

    MetadataResultListener(Podcast3938 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        podcast.removeDialog(3);
        Podcast3938.clearTrackInfoItem(podcast);
        podcast.trackInfoTitle = item.getTitle();
        // A null TrackInfo leaves artist, album and year as empty strings rather than null. The
        // stream text is always blank here.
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
        Podcast3938.resetTrackInfoScroll(podcast);
        podcast.showingTrackInfo = true;
        Podcast3938.clearTrackInfoTask(podcast);
        podcast.showDialog(2);
    }
}
