/*
 * Receives track metadata for one item on the Podcast3936 screen. It dismisses dialog 3, clears
 * the task, copies the item's title and description and the result's artist, album and year into
 * the podcast, then prepares and shows dialog 2.
 */
package com.mivorio.dev236075.app245542;

final class TrackInfoCallback7 implements MetadataListener3 {
    final Podcast3936 podcast;
    final AudioItem item;

    TrackInfoCallback7(Podcast3936 podcast3936, AudioItem audioItem) {
        this.podcast = podcast3936;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        this.podcast.removeDialog(3);
        Podcast3936.clearTrackInfoTask(this.podcast);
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
        // The shoutcast text is blanked here. StatsCallback is the one that fills it.
        this.podcast.trackInfoShoutcast = "";
        this.podcast.trackInfoDescription = this.item.getDescription();
        Podcast3936.prepareInfoDialog(this.podcast);
        // Raised before the dialog opens. DismissClickListener3 and DismissCancelListener2 lower
        // it again.
        this.podcast.showingTrackInfo = true;
        Podcast3936.finishTrackInfoRequest(this.podcast);
        this.podcast.showDialog(2);
    }
}
