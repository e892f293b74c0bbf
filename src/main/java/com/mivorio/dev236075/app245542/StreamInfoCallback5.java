package com.mivorio.dev236075.app245542;

final class StreamInfoCallback5 implements MetadataListener3 {

    final Podcast3939 podcast; // Instance of parent (outer) class

    final AudioItem item; // Supports anonymous inner class

    StreamInfoCallback5( Podcast3939 podcast, AudioItem item ) {
        this.podcast = podcast;
        this.item = item;
    }

    // Callback that handles display of track info
    @Override
    public final void onTrackInfo( TrackInfo info ) {
        // Dialog 3 is removed before the fields are filled and dialog 2 is shown.
        podcast.removeDialog( 3 );
        Podcast3939.access$4200( podcast );
        podcast.infoTitle = item.getTitle();
        // Null track info clears artist, album and genre so a previous item's values are not
        // shown.
        if( info != null ) {
            podcast.infoArtist = info.getArtist();
            podcast.infoAlbum = info.getAlbum();
            podcast.infoGenre = info.getGenre();
        }
        else { 
            podcast.infoArtist = "";
            podcast.infoAlbum = "";
            podcast.infoGenre = "";
        }
        // Status is filled only by the stream metadata path; it is blank here.
        podcast.infoStatus = "";
        podcast.infoDescription = item.getDescription();
        Podcast3939.access$4600( podcast );
        podcast.infoDialogShown = true;
        Podcast3939.access$4900( podcast );
        podcast.showDialog( 2 );
    }
}
