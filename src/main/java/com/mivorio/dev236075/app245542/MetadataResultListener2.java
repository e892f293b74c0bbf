/*
 * Receives track info for an item, closes dialog 3 and shows dialog 2 with the item's title and
 * description. Artist, album and year come from the info, or are blank when the info is null.
 */
package com.mivorio.dev236075.app245542;

final class MetadataResultListener2 implements MetadataListener3
{
	final AudioItem item;
	final Podcast3914 podcast;
	
	MetadataResultListener2(Podcast3914 podcast, AudioItem item)
	{
		this.podcast = podcast;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo trackInfo)
	{
		podcast.removeDialog(3);
		Podcast3914.clearTrackInfoTask(podcast);	    	

		podcast.trackInfoTitle = item.getTitle();
		
    	if (trackInfo == null)
    	{
    		podcast.trackInfoArtist = "";
    		podcast.trackInfoAlbum = "";
    		podcast.trackInfoYear = "";
    	}
    	else
    	{
	    	podcast.trackInfoArtist = trackInfo.getArtist();
			podcast.trackInfoAlbum = trackInfo.getAlbum();
			podcast.trackInfoYear = trackInfo.getYear();
    	}
    	
    	// The stream status text is always cleared here, since this path carries no stream info.
    	podcast.trackInfoShoutcast = "";
		podcast.trackInfoDescription = item.getDescription();
    	
    	Podcast3914.resetTrackInfoScroll(podcast);
    	
    	podcast.showingTrackInfo = true;
    	Podcast3914.clearTrackInfoItem(podcast);
    	
    	podcast.showDialog(2);
	}
}
