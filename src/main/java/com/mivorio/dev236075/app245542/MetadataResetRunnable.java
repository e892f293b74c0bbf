/*
 * Opens the track-info dialog for an item using only its title and description. It removes dialog
 * 3, drops the task, blanks the artist, album, year and stream fields, resets the scroll and shows
 * dialog 2.
 */
package com.mivorio.dev236075.app245542;

final class MetadataResetRunnable
implements Runnable {
    final Podcast3913 podcast;
    final AudioItem item;

    MetadataResetRunnable(Podcast3913 podcast3913, AudioItem audioItem) {
        this.podcast = podcast3913;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.podcast.removeDialog(3);
        Podcast3913.clearTrackInfoTask(this.podcast);
        // Here clearTrackInfoItem runs before the fields are set, unlike in the metadata callbacks.
        Podcast3913.clearTrackInfoItem(this.podcast);
        this.podcast.trackInfoTitle = this.item.getTitle();
        this.podcast.trackInfoArtist = "";
        this.podcast.trackInfoAlbum = "";
        this.podcast.trackInfoYear = "";
        this.podcast.trackInfoShoutcast = "";
        this.podcast.trackInfoDescription = this.item.getDescription();
        Podcast3913.resetTrackInfoScrollY(this.podcast);
        // The dialog's cancel and click listeners for this screen set showingTrackInfo back to
        // false.
        this.podcast.showingTrackInfo = true;
        this.podcast.showDialog(2);
    }
}
