/*
 * Displays an item's info without fetched metadata. It removes dialog 3, ends the pending request,
 * takes the title and description from the item, blanks artist, album, year and stats, then
 * prepares and shows dialog 2.
 */
package com.mivorio.dev236075.app245542;

final class ShowTrackInfoRunnable2 implements Runnable {
    final Podcast3936 podcast;
    final AudioItem item;

    ShowTrackInfoRunnable2(Podcast3936 podcast3936, AudioItem audioItem) {
        this.podcast = podcast3936;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.podcast.removeDialog(3);
        Podcast3936.clearTrackInfoTask(this.podcast);
        Podcast3936.finishTrackInfoRequest(this.podcast);
        this.podcast.trackInfoTitle = this.item.getTitle();
        this.podcast.trackInfoArtist = "";
        this.podcast.trackInfoAlbum = "";
        this.podcast.trackInfoYear = "";
        this.podcast.trackInfoShoutcast = "";
        this.podcast.trackInfoDescription = this.item.getDescription();
        Podcast3936.prepareInfoDialog(this.podcast);
        // Raised just before showing. DismissClickListener3 and DismissCancelListener2 clear it.
        this.podcast.showingTrackInfo = true;
        this.podcast.showDialog(2);
    }
}
