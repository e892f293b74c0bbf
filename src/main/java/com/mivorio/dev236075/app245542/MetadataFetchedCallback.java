/*
 * Fills the track-info fields from the item and the fetched info, then removes dialog 3, clears
 * the pending task and item, resets the scroll, sets showingTrackInfo and shows dialog 2.
 */
package com.mivorio.dev236075.app245542;

final class MetadataFetchedCallback implements MetadataListener3 {
    final Podcast3905 podcast;
    final AudioItem item;

    MetadataFetchedCallback(Podcast3905 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.podcast.removeDialog(3);
        Podcast3905.clearTrackInfoTask(this.podcast);
        this.podcast.trackInfoTitle = this.item.getTitle();
        // A null result blanks artist, album and year so that values from an earlier item do not
        // remain.
        if (trackInfo != null) {
            this.podcast.trackInfoArtist = trackInfo.getArtist();
            this.podcast.trackInfoAlbum = trackInfo.getAlbum();
            this.podcast.trackInfoYear = trackInfo.getYear();
        } else {
            this.podcast.trackInfoArtist = "";
            this.podcast.trackInfoAlbum = "";
            this.podcast.trackInfoYear = "";
        }
        // On this path the shoutcast field is always empty; only MetadataLoadedListener3 fills it.
        this.podcast.trackInfoShoutcast = "";
        this.podcast.trackInfoDescription = this.item.getDescription();
        Podcast3905.resetTrackInfoScroll(this.podcast);
        this.podcast.showingTrackInfo = true;
        Podcast3905.clearTrackInfoItem(this.podcast);
        this.podcast.showDialog(2);
    }
}
