/*
 * Receives track metadata for one item and displays it. It removes dialog 3, clears the pending
 * task, fills the podcast's track-info fields from the item and the result, prepares the info
 * dialog and shows dialog 2.
 */
package com.mivorio.dev236075.app245542;

final class PlaylistInfoCallback implements MetadataListener3 {
    final Podcast3937 podcast;
    final AudioItem item;

    PlaylistInfoCallback(Podcast3937 podcast3937, AudioItem audioItem) {
        this.podcast = podcast3937;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        this.podcast.removeDialog(3);
        Podcast3937.clearTrackInfoTask(this.podcast);
        this.podcast.trackInfoTitle = this.item.getTitle();
        // A null result blanks artist, album and year, so nothing from an earlier item remains.
        if (info != null) {
            this.podcast.trackInfoArtist = info.getArtist();
            this.podcast.trackInfoAlbum = info.getAlbum();
            this.podcast.trackInfoYear = info.getYear();
        } else {
            this.podcast.trackInfoArtist = "";
            this.podcast.trackInfoAlbum = "";
            this.podcast.trackInfoYear = "";
        }
        // The shoutcast text is blanked here. Among these classes only StatsCallback sets it to
        // something non-empty.
        this.podcast.trackInfoShoutcast = "";
        this.podcast.trackInfoDescription = this.item.getDescription();
        Podcast3937.prepareInfoDialog(this.podcast);
        // Set before showDialog(2). ResetClickListener and ResetCancelListener clear it again.
        this.podcast.showingTrackInfo = true;
        Podcast3937.finishTrackInfoRequest(this.podcast);
        this.podcast.showDialog(2);
    }
}
