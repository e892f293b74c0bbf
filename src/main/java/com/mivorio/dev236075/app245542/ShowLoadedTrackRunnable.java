/*
 * Shows the info dialog for an item without metadata. It removes dialog 3, ends the pending
 * request, takes the title and description from the item, blanks artist, album, year and stats,
 * then prepares and shows dialog 2.
 */
package com.mivorio.dev236075.app245542;

final class ShowLoadedTrackRunnable implements Runnable {
    final Podcast3937 podcast;
    final AudioItem item;

    ShowLoadedTrackRunnable(Podcast3937 podcast3937, AudioItem audioItem) {
        this.podcast = podcast3937;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.podcast.removeDialog(3);
        Podcast3937.clearTrackInfoTask(this.podcast);
        // The request is finished here before the fields are filled. The metadata callbacks finish
        // it only after raising showingTrackInfo.
        Podcast3937.finishTrackInfoRequest(this.podcast);
        this.podcast.trackInfoTitle = this.item.getTitle();
        this.podcast.trackInfoArtist = "";
        this.podcast.trackInfoAlbum = "";
        this.podcast.trackInfoYear = "";
        this.podcast.trackInfoShoutcast = "";
        this.podcast.trackInfoDescription = this.item.getDescription();
        Podcast3937.prepareInfoDialog(this.podcast);
        this.podcast.showingTrackInfo = true;
        this.podcast.showDialog(2);
    }
}
