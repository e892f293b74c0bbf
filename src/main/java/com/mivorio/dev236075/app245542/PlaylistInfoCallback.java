package com.mivorio.dev236075.app245542;

/**
 * Fills the Podcast3937 track-info fields from a metadata lookup for one item, then opens dialog
 * 2.
 */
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
        this.podcast.infoDescription = this.item.getDescription();
        // A null result blanks title, artist and album, so nothing from an earlier item remains.
        if (info != null) {
            this.podcast.infoTitle = info.getTitle();
            this.podcast.infoArtist = info.getArtist();
            this.podcast.infoAlbum = info.getAlbum();
        } else {
            this.podcast.infoTitle = "";
            this.podcast.infoArtist = "";
            this.podcast.infoAlbum = "";
        }
        this.podcast.infoStats = "";
        this.podcast.infoLink = this.item.getLink();
        Podcast3937.prepareInfoDialog(this.podcast);
        // The flag is set before showing; ResetCancelListener and ResetClickListener clear it.
        this.podcast.infoDialogShowing = true;
        Podcast3937.finishTrackInfoRequest(this.podcast);
        this.podcast.showDialog(2);
    }
}
