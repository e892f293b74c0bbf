package com.mivorio.dev236075.app245542;

/**
 * Receives track metadata for one playlist item, fills Podcast3916's track info fields and shows
 * dialog 2 after removing dialog 3. Title and description always come from the item. Artist, album
 * and year come from the metadata, or are blank when it is null, and the shoutcast text is always
 * blank. showingTrackInfo is set before the dialog is shown.
 */
final class PlaylistLoadCallback implements com.mivorio.dev236075.app245542.MetadataListener3 {
    final com.mivorio.dev236075.app245542.AudioItem item;
    final com.mivorio.dev236075.app245542.Podcast3916 podcast;

    PlaylistLoadCallback(com.mivorio.dev236075.app245542.Podcast3916 podcast, com.mivorio.dev236075.app245542.AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(com.mivorio.dev236075.app245542.TrackInfo trackInfo) {
        this.podcast.removeDialog(3);
        this.podcast.clearTrackInfo();
        this.podcast.trackInfoTitle = this.item.getTitle();
        if (trackInfo != null) {
            this.podcast.trackInfoArtist = trackInfo.getArtist();
            this.podcast.trackInfoAlbum = trackInfo.getAlbum();
            this.podcast.trackInfoYear = trackInfo.getYear();
        } else {
            this.podcast.trackInfoArtist = "";
            this.podcast.trackInfoAlbum = "";
            this.podcast.trackInfoYear = "";
        }
        this.podcast.trackInfoShoutcast = "";
        this.podcast.trackInfoDescription = this.item.getDescription();
        this.podcast.refreshTrackInfo();
        this.podcast.showingTrackInfo = true;
        this.podcast.resetTrackInfo();
        this.podcast.showDialog(2);
    }
}
