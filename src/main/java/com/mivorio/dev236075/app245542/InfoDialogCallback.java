/*
 * Fills the track-info dialog from fetched track metadata. Dialog 3 is removed. Title and
 * description come from the item, and artist, album and year come from the info, or are blank when
 * the info is null. Dialog 2 is shown after prepareTrackInfo.
 */
package com.mivorio.dev236075.app245542;

final class InfoDialogCallback implements MetadataListener3 {
    InfoDialogCallback(Podcast3903 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public void onTrackInfo(TrackInfo info) {
        this.podcast.removeDialog(3);
        this.podcast.updateContextMenuItem();
        this.podcast.trackInfoTitle = this.item.getTitle();
        if (info != null) {
            this.podcast.trackInfoArtist = info.getArtist();
            this.podcast.trackInfoAlbum = info.getAlbum();
            this.podcast.trackInfoYear = info.getYear();
        } else {
            this.podcast.trackInfoArtist = "";
            this.podcast.trackInfoAlbum = "";
            this.podcast.trackInfoYear = "";
        }
        // The stream text is blanked because this callback carries no stream data.
        this.podcast.trackInfoShoutcast = "";
        this.podcast.trackInfoDescription = this.item.getDescription();
        this.podcast.prepareTrackInfo();
        this.podcast.showingTrackInfo = true;
        this.podcast.clearLoadTask();
        this.podcast.showDialog(2);
    }

    final Podcast3903 podcast;

    final AudioItem item;
}
