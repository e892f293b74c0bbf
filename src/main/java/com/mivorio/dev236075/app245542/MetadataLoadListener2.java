/*
 * Receives stream info for an item, closes dialog 3, fills the info fields and shows dialog 2.
 * Null or empty info yields just the item title and an empty status text; otherwise the song title
 * is appended and a five-line status block is built.
 */
package com.mivorio.dev236075.app245542;

final class MetadataLoadListener2 implements MetadataListener
{
	final AudioItem item;
	final Podcast3914 podcast;
	
	MetadataLoadListener2(Podcast3914 podcast, AudioItem item)
	{
		this.podcast = podcast;
		this.item = item;
	}
	
	@Override
	public final void onStreamInfo(StreamInfo streamInfo)
	{
		podcast.removeDialog(3);
		Podcast3914.clearTrackInfoTask(podcast);
		
    	if (streamInfo == null ||
    		streamInfo == StreamInfo.empty())
    	{
    		podcast.trackInfoTitle = item.getTitle();
    		podcast.trackInfoShoutcast = "";
    	}
    	else
    	{
	    	String nl = System.getProperty("line.separator");
	    	
	    	// Example: item title A with song title B gives A, a blank line, then B, joined with
	    	// the platform line separator; an empty song title leaves just A.
	    	if (streamInfo.getSongTitle().length() > 0)
	    	{
	    		podcast.trackInfoTitle = item.getTitle() + nl + nl + streamInfo.getSongTitle();
	    	}
	    	else
	    	{
	    		podcast.trackInfoTitle = item.getTitle();
	    	}

	    	// Any nonzero stream status counts as online, and zero counts as offline.
	    	String status = streamInfo.getStreamStatus() != 0 ? podcast.getString(R.string.metadata_status_online) :
	    											podcast.getString(R.string.metadata_status_offline);
	    	
    		podcast.trackInfoShoutcast = status + nl +
						    			 podcast.getString(R.string.metadata_current_listeners, streamInfo.getCurrentListeners(), streamInfo.getUniqueListeners()) + nl +
						    			 podcast.getString(R.string.metadata_peak_listeners, streamInfo.getPeakListeners()) + nl +
						    			 podcast.getString(R.string.metadata_max_listeners, streamInfo.getMaxListeners()) + nl +
						    			 podcast.getString(R.string.metadata_bitrate, streamInfo.getBitrate());
    	}
		
		podcast.trackInfoArtist = "";
		podcast.trackInfoAlbum = "";
		podcast.trackInfoYear = "";
		podcast.trackInfoDescription = item.getDescription();
		
		Podcast3914.resetTrackInfoScroll(podcast);
		
		podcast.showingTrackInfo = true;
		Podcast3914.clearTrackInfoItem(podcast);
		
		podcast.showDialog(2);
	}
}
