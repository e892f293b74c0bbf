/*
 * Receives track metadata for an item and shows it on the Podcast3925 screen. It removes dialog 3
 * and clears the current loader, fills the track info fields from the item and the result, resets
 * the scroll, sets showingTrackInfo, and opens dialog 2.
 */
package com.mivorio.dev236075.app245542;

final class Podcast3925TrackInfoListener implements MetadataListener3 {
    final Podcast3925 podcast;
    final AudioItem item;

    Podcast3925TrackInfoListener(Podcast3925 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        podcast.removeDialog(3);
        Podcast3925.clearCurrentLoader(podcast);
        podcast.trackInfoTitle = item.getTitle();
        // A null result leaves artist, album and year as empty strings rather than null.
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
        Podcast3925.resetTrackInfoScroll(podcast);
        podcast.showingTrackInfo = true;
        Podcast3925.clearTrackInfoItem(podcast);
        podcast.showDialog(2);
    }
}
