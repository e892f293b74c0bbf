/*
 * Runnable that removes dialog 3, clears the task and restores the scroll position, then shows
 * dialog 2 with only the item's title and description. Artist, album, year and shoutcast text are
 * set to empty strings.
 */
package com.mivorio.dev236075.app245542;

final class PlaybackStarter implements Runnable {

    final Podcast3906 podcast;
    final AudioItem item;

    PlaybackStarter(Podcast3906 ref, final AudioItem currentItem) {
        podcast = ref;
        item = currentItem;
    }

    @Override
    public final void run() {

        // Close the loading dialog
        podcast.removeDialog(3);
        podcast.clearTrackInfoTask();
        podcast.restoreScrollPosition();

        // Load the track info into the info fields
        podcast.trackInfoTitle = item.getTitle();
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();

        // Show the dialog
        podcast.saveTrackInfoData();
        podcast.showingTrackInfo = true;
        podcast.showDialog(2);
    }
}
