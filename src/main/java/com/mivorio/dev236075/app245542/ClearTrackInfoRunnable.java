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
        // Fallback that shows the item's title and description with every other field blank.
        podcast.removeDialog( 3 );
        Podcast3939.access$4200( podcast );
        // Here access$4900 runs before the fields are set, unlike the two metadata callbacks.
        Podcast3939.access$4900( podcast );
        podcast.infoTitle = item.getTitle();
        podcast.infoArtist = "";
        podcast.infoAlbum = "";
        podcast.infoGenre = "";
        podcast.infoStatus = "";
        podcast.infoDescription = item.getDescription();
        Podcast3939.access$4600( podcast );
        podcast.infoDialogShown = true;
        podcast.showDialog( 2 );
    }
}
