/*
 * Receives track details for one playlist item and fills the podcast screen's track-info fields.
 * It removes dialog 3, hides the refresh progress, sets the fields and the showing flag, then
 * shows dialog 2.
 */
package com.mivorio.dev236075.app245542;

final class PodcastDetailsCallback implements MetadataListener3 {
    final Podcast3928 podcast;
    final AudioItem item;

    PodcastDetailsCallback(Podcast3928 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        this.podcast.removeDialog(3);
        this.podcast.hideRefreshProgress();
        this.podcast.trackInfoTitle = this.item.getTitle();
        // A null result leaves artist, album and year empty, while the title and description still
        // come from the item.
        if(info != null) {
            this.podcast.trackInfoArtist = info.getArtist();
            this.podcast.trackInfoAlbum = info.getAlbum();
            this.podcast.trackInfoYear = info.getYear();
        } else {
            this.podcast.trackInfoArtist = "";
            this.podcast.trackInfoAlbum = "";
            this.podcast.trackInfoYear = "";
        }

        // The shoutcast text is cleared on both paths.
        this.podcast.trackInfoShoutcast = "";
        this.podcast.trackInfoDescription = this.item.getDescription();
        this.podcast.updateTrackInfoFields();
        this.podcast.showingTrackInfo = true;
        this.podcast.resetTrackInfo();
        this.podcast.showDialog(2);
    }
}
