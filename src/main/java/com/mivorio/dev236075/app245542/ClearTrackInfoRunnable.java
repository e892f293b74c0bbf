/*
 * Fills the track-info fields for an item from its own title and description, then replaces dialog
 * 3 with dialog 2.
 */
package com.mivorio.dev236075.app245542;

final class ClearTrackInfoRunnable implements Runnable {

    final Podcast3939 podcast; // Instance of parent (outer) class

    final AudioItem item; // Supports anonymous inner class

    ClearTrackInfoRunnable( Podcast3939 podcast, AudioItem item ) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void run() {
        podcast.removeDialog( 3 );
        Podcast3939.clearTrackInfoItem( podcast );
        Podcast3939.clearTrackInfoTask( podcast );
        podcast.trackInfoTitle = item.getTitle();
        // Artist, album, year and stream fields are blanked so no values from an earlier track
        // remain in the dialog.
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();
        Podcast3939.resetTrackInfoScroll( podcast );
        podcast.showingTrackInfo = true;
        podcast.showDialog( 2 );
    }
}
