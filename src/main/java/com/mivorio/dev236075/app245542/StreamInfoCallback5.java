/*
 * Shows track tags for an item in dialog 2 after removing dialog 3. Title and description come
 * from the item, artist, album and year come from the tags, and the stream field is always blank.
 */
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
        podcast.removeDialog( 3 );
        Podcast3939.clearTrackInfoItem( podcast );
        podcast.trackInfoTitle = item.getTitle();
        // A null result blanks artist, album and year rather than keeping values from an earlier
        // track.
        if( info != null ) {
            podcast.trackInfoArtist = info.getArtist();
            podcast.trackInfoAlbum = info.getAlbum();
            podcast.trackInfoYear = info.getYear();
        }
        else { 
            podcast.trackInfoArtist = "";
            podcast.trackInfoAlbum = "";
            podcast.trackInfoYear = "";
        }
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();
        Podcast3939.resetTrackInfoScroll( podcast );
        podcast.showingTrackInfo = true;
        Podcast3939.clearTrackInfoTask( podcast );
        podcast.showDialog( 2 );
    }
}
