/*
 * Shows dialog 2 for one item without metadata. It removes dialog 3, clears the dialog state and
 * resets the fields. It then takes the title and description from the item, leaves artist, album,
 * year and shoutcast empty, updates the views and sets showingTrackInfo.
 */
package com.mivorio.dev236075.app245542;

final class PlaylistLoadRunnable implements Runnable {
    PlaylistLoadRunnable(final Podcast3907 podcast, final AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void run() {
        this.podcast.removeDialog(3);
        Podcast3907.clearDialogState(this.podcast);

        Podcast3907.resetTrackInfoFields(this.podcast);

        this.podcast.trackInfoTitle = this.item.getTitle();
        this.podcast.trackInfoArtist = "";
        this.podcast.trackInfoAlbum = "";
        this.podcast.trackInfoYear = "";
        this.podcast.trackInfoShoutcast = "";
        this.podcast.trackInfoDescription = this.item.getDescription();

        Podcast3907.updateTrackInfoViews(this.podcast);

        this.podcast.showingTrackInfo = true;

        this.podcast.showDialog(2);
    }

    final AudioItem item;
    final Podcast3907 podcast;
}
