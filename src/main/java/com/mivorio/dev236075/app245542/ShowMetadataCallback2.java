/*
 * Receives fetched track metadata for one playlist item and shows it: it removes dialog 3, fills
 * the podcast's trackInfo fields from the item and the TrackInfo, refreshes the info view and
 * opens dialog 2.
 */
package com.mivorio.dev236075.app245542;

final class ShowMetadataCallback2 implements MetadataListener3
{
	final AudioItem item; 
	final Podcast3910 podcast;
	
    ShowMetadataCallback2( Podcast3910 podcast, AudioItem item )
    {
    	this.podcast = podcast;
    	this.item = item;
    }
    
    public void onTrackInfo( TrackInfo info )
    {
        // Update track info 
        podcast.removeDialog( 3 );
        podcast.clearLoadingState();
        podcast.trackInfoTitle = item.getTitle();
        // A null TrackInfo gives blank artist, album and year instead of a failure.
        if( info != null )
        {
            podcast.trackInfoArtist = info.getArtist(); 
            podcast.trackInfoAlbum = info.getAlbum(); 
            podcast.trackInfoYear = info.getYear(); 
        }
        else
        {
            podcast.trackInfoArtist = "";  
            podcast.trackInfoAlbum = "";  
            podcast.trackInfoYear = "";
        }
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();
        Podcast3910.updateTrackInfoView(podcast);
        
        // Show dialog
        podcast.showingTrackInfo = true;
        Podcast3910.hideTrackInfoView(podcast);
        // showingTrackInfo is set before the dialog opens; the dismiss and cancel listeners reset
        // it.
        podcast.showDialog( 2 );
    }
}
