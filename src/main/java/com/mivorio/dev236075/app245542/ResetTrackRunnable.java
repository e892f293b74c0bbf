/*
 * Shows track-info dialog 2 for one item with only its title and description, blanking artist,
 * album, year and stream text. It closes dialog 3 and clears the pending item and task first.
 */
package com.mivorio.dev236075.app245542;

final class ResetTrackRunnable implements Runnable {
    private final Podcast3938 podcast;
    private final AudioItem item;

    ResetTrackRunnable(Podcast3938 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void run() {
        podcast.removeDialog(3);
        Podcast3938.clearTrackInfoItem(podcast);
        Podcast3938.clearTrackInfoTask(podcast);
        podcast.trackInfoTitle = item.getTitle();
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();
        Podcast3938.resetTrackInfoScroll(podcast);
        podcast.showingTrackInfo = true;
        podcast.showDialog(2);
    }
}
