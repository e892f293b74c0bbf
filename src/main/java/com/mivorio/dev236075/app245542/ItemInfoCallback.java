/*
 * Turns a TrackInfo lookup result for one Podcast3900 item into the track info dialog. Dialog 3 is
 * removed, the title and description come from the item, artist, album and year come from the
 * result, and the stream text is blanked.
 */
package com.mivorio.dev236075.app245542;

final class ItemInfoCallback implements MetadataListener3 {
    final Podcast3900 podcast;
    final AudioItem item;

    ItemInfoCallback(Podcast3900 podcast, AudioItem audioItem) {
        this.podcast = podcast;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // removeDialog discards the managed dialog, so a later showDialog for id 3 builds it anew.
        this.podcast.removeDialog(3);
        Podcast3900.access$4200(this.podcast);
        this.podcast.trackInfoTitle = item.getTitle();
        // A null lookup result still opens the dialog, with blank artist, album and year.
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
        this.podcast.trackInfoDescription = item.getDescription();
        Podcast3900.access$4600(this.podcast);
        this.podcast.showingTrackInfo = true;
        Podcast3900.access$4900(this.podcast);
        this.podcast.showDialog(2);
    }
}
