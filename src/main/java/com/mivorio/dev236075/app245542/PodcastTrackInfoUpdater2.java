/*
 * Shows track info built only from the item's title and description on the Podcast3924 screen,
 * after removing dialog 3 and restoring the player. The other fields are empty strings, and the
 * values are saved before dialog 2 opens.
 */
package com.mivorio.dev236075.app245542;

final class PodcastTrackInfoUpdater2 implements Runnable {
    final Podcast3924 podcast;
    final AudioItem item;

    PodcastTrackInfoUpdater2(Podcast3924 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void run() {
        podcast.removeDialog(3);
        podcast.restorePlayer();
        podcast.resetDialogDismiss();
        podcast.trackInfoTitle = item.getTitle();
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();
        podcast.saveTrackInfo();
        podcast.showingTrackInfo = true;
        podcast.showDialog(2);
    }
}
