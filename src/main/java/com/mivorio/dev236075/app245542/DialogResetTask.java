/*
 * Shows the track-info dialog for an item without fetched metadata. It removes dialog 3, resets
 * the menu item and load task, takes the title and description from the item, blanks artist,
 * album, year and stream text, then shows dialog 2.
 */
package com.mivorio.dev236075.app245542;

final class DialogResetTask implements Runnable {
    DialogResetTask(Podcast3903 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public void run() {
        this.podcast.removeDialog(3);
        this.podcast.updateContextMenuItem();
        this.podcast.clearLoadTask();
        this.podcast.trackInfoTitle = this.item.getTitle();
        this.podcast.trackInfoArtist = "";
        this.podcast.trackInfoAlbum = "";
        this.podcast.trackInfoYear = "";
        this.podcast.trackInfoShoutcast = "";
        this.podcast.trackInfoDescription = this.item.getDescription();
        // prepareTrackInfo runs after every field is written, so it sees the new values.
        this.podcast.prepareTrackInfo();
        this.podcast.showingTrackInfo = true;
        this.podcast.showDialog(2);
    }

    final Podcast3903 podcast;

    final AudioItem item;
}
