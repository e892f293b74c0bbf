/*
 * Receives metadata for one playlist item and shows it in the podcast screen's dialog 2. It
 * removes dialog 3, clears the dialog state, fills the trackInfo fields from the item and from
 * info, updates the views, sets showingTrackInfo and then shows the dialog.
 */
package com.mivorio.dev236075.app245542;

final class PlaylistLoadCallback2 implements MetadataListener3 {
    PlaylistLoadCallback2(final Podcast3907 podcast, final AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo info) {
        this.podcast.removeDialog(3);
        Podcast3907.clearDialogState(this.podcast);

        this.podcast.trackInfoTitle = this.item.getTitle();

        // A null info blanks artist, album and year with empty strings, so the dialog still opens
        // with the title and description.
        if (info != null) {
            this.podcast.trackInfoArtist = info.getArtist();
            this.podcast.trackInfoAlbum = info.getAlbum();
            this.podcast.trackInfoYear = info.getYear();
        } else {
            this.podcast.trackInfoArtist = "";
            this.podcast.trackInfoAlbum = "";
            this.podcast.trackInfoYear = "";
        }

        this.podcast.trackInfoShoutcast = "";
        this.podcast.trackInfoDescription = this.item.getDescription();

        Podcast3907.updateTrackInfoViews(this.podcast);

        this.podcast.showingTrackInfo = true;
        // Here resetTrackInfoFields runs after the views are updated and the flag is set, not
        // before the fields are filled.
        Podcast3907.resetTrackInfoFields(this.podcast);

        this.podcast.showDialog(2);
    }

    final AudioItem item;
    final Podcast3907 podcast;
}
