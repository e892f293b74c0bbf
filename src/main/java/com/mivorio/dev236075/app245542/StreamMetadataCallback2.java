/*
 * Turns fetched stream metadata for one item into the stream screen's track info dialog. It
 * removes dialog 3, resets the info state, builds the title and a multi-line status text, blanks
 * artist, album and year, refreshes the view and opens dialog 2.
 */
package com.mivorio.dev236075.app245542;

final class StreamMetadataCallback2 implements MetadataListener
{
    final Podcast3911 podcast;
	final AudioItem item; 
	
	StreamMetadataCallback2( Podcast3911 podcast, AudioItem item )
	{
		this.podcast = podcast;
		this.item = item;
	}
    
    public void onStreamInfo( StreamInfo info )
    {
        // Update track info
        podcast.removeDialog( 3 );
        
        Podcast3911.resetTrackInfoState(podcast);
        // The empty check compares by reference with StreamInfo.empty().
        if( info != null && info != StreamInfo.empty() )
        {
        	String lf = System.getProperty( "line.separator" );
        	
        	// For title "Talk" and stream name "Live Feed" the title becomes "Talk", a blank line,
        	// then "Live Feed"; an empty name leaves just the item title.
        	if( info.getName().length() > 0 )
        		podcast.trackInfoTitle = item.getTitle() + lf + lf + info.getName(); 
        	else
        		podcast.trackInfoTitle = item.getTitle();
        	
        	// Any nonzero status counts as online.
        	String status = info.getStatus() != 0 ? podcast.getString( R.string.metadata_status_online ) : podcast.getString( R.string.metadata_status_offline );
        	String current = podcast.getString( R.string.metadata_current_listeners, info.getCurrentListeners(), info.getTotalListeners() );
        	String peak = podcast.getString( R.string.metadata_peak_listeners, info.getPeakListeners() );
        	String max = podcast.getString( R.string.metadata_max_listeners, info.getMaxListeners() );
        	String bitrate = podcast.getString( R.string.metadata_bitrate, info.getBitrate() );
        	
        	// Status, current/total listeners, peak, max and bitrate each take one line, joined by
        	// the platform line separator.
        	podcast.trackInfoShoutcast = status + lf + current + lf + peak + lf + max + lf + bitrate;
        }
        else
        {
            podcast.trackInfoTitle = item.getTitle();
            podcast.trackInfoShoutcast = "";
        }
        podcast.trackInfoArtist = ""; 
        podcast.trackInfoAlbum = ""; 
        podcast.trackInfoYear = ""; 
        podcast.trackInfoDescription = item.getDescription(); 
        Podcast3911.populateTrackInfo(podcast);
        
        // Show dialog
        podcast.showingTrackInfo = true;
        Podcast3911.refreshTrackInfoView(podcast);
        podcast.showDialog( 2 );
    }
}
