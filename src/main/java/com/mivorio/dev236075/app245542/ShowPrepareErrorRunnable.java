/*
 * A Runnable for Podcast3923 that replaces dialog 3 with dialog 2. Dialog 2 is filled from the
 * AudioItem's own title and description instead of looked-up track info.
 */
package com.mivorio.dev236075.app245542;

// Podcast3923's own ShowPrepareErrorRunnable, written on Podcast3917's TrackInfoUpdater.
/**
 * Shows the track info dialog with only the item's title and description. Artist, album, year and
 * the stream block are blanked.
 */
final class ShowPrepareErrorRunnable implements Runnable {
    final Podcast3923 podcast;
    final AudioItem item;

    ShowPrepareErrorRunnable(Podcast3923 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void run() {
        podcast.removeDialog(3);
        // Both helpers run before the fields are written, and loadTrackInfoFields runs after them,
        // so it reads the item's values.
        Podcast3923.resetTrackInfoState(podcast);
        Podcast3923.updateTrackInfoView(podcast);
        podcast.trackInfoTitle = item.getTitle();
        // Blank strings rather than null, so no earlier value stays in these fields.
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();
        Podcast3923.loadTrackInfoFields(podcast);
        // Set before showDialog, so the flag is already true while dialog 2 is created.
        podcast.showingTrackInfo = true;
        podcast.showDialog(2);
    }
}
