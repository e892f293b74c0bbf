/*
 * Turns stream metadata for an item into the track-info dialog text. On failure only the item
 * title is shown. On success the song title is appended after a blank line, and a status block
 * lists online state, listeners, peak, maximum and bitrate. Dialog 3 is removed, the other fields
 * are reset and dialog 2 is shown.
 */
package com.mivorio.dev236075.app245542;

final class MetadataDialogCallback implements MetadataListener {

    final Podcast3939 podcast; // Instance of parent (outer) class

    final AudioItem item; // Supports anonymous inner class

    MetadataDialogCallback( Podcast3939 podcast, AudioItem item ) {
        this.podcast = podcast;
        this.item = item;
    }

    // Callback that handles display of metadata from stream
    @Override
    public final void onStreamInfo( StreamInfo info ) {
        podcast.removeDialog( 3 );
        Podcast3939.clearTrackInfoItem( podcast );
        // Both null and the shared empty instance count as a failed request; the empty check
        // compares references.
        if( (info == null) || (info == StreamInfo.empty()) ) { // Request failure
            podcast.trackInfoTitle = item.getTitle();
            podcast.trackInfoShoutcast = "";
        }
        else { // Request succeeded
            String nl = System.getProperty( "line.separator" );
            if( info.getSongTitle().length() > 0 ) {
                // Example: item "News" and song "Intro" give "News", two line separators, then
                // "Intro".
                podcast.trackInfoTitle = item.getTitle() + nl + nl + info.getSongTitle();
            }
            else {
                podcast.trackInfoTitle = item.getTitle();
            } 
            // Any nonzero status is shown as online; each part is joined with the platform line
            // separator.
            podcast.trackInfoShoutcast = (info.getStatus() != 0 ? podcast.getString( R.string.metadata_status_online ) : 
                podcast.getString( R.string.metadata_status_offline )) + nl +
                podcast.getString( R.string.metadata_current_listeners, 
                    Integer.valueOf( info.getCurrentListeners() ), Integer.valueOf( info.getUniqueListeners() ) ) + nl +
                podcast.getString( R.string.metadata_peak_listeners, 
                    Integer.valueOf( info.getPeakListeners() ) ) + nl +
                podcast.getString( R.string.metadata_max_listeners, 
                    Integer.valueOf( info.getMaxListeners() ) ) + nl +
                podcast.getString( R.string.metadata_bitrate, 
                    Integer.valueOf( info.getBitrate() ) );
        }            
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoDescription = item.getDescription();
        Podcast3939.resetTrackInfoScroll( podcast );
        podcast.showingTrackInfo = true;
        Podcast3939.clearTrackInfoTask( podcast );
        podcast.showDialog( 2 );
    }
}
