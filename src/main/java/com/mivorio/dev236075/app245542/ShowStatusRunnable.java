/*
 * Shows basic track info for an item without fetching metadata. It removes dialog 3, clears the
 * loading state, fills in the title and description, blanks the other fields, refreshes the view
 * and shows dialog 2.
 */
package com.mivorio.dev236075.app245542;

final class ShowStatusRunnable implements Runnable {
    final Podcast3909 podcast;
    final AudioItem item;
    
    ShowStatusRunnable(Podcast3909 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }
    
    @Override
    public final void run() {
        podcast.removeDialog(3);
        podcast.clearLoadingState();
        Podcast3909.hideTrackInfoView(podcast);
        podcast.trackInfoTitle = item.getTitle();
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();
        Podcast3909.updateTrackInfoView(podcast);
        podcast.showingTrackInfo = true;
        podcast.showDialog(2);
    }
}
