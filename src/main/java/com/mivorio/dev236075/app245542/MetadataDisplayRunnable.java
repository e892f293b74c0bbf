/*
 * Shows info dialog 2 for an item using only its title and description. It first removes dialog 3,
 * clears the pending task and item, and blanks the other info fields, then resets the scroll and
 * sets showingTrackInfo before showing the dialog.
 */
package com.mivorio.dev236075.app245542;

final class MetadataDisplayRunnable implements Runnable
{
	final Podcast3914 podcast;
	final AudioItem item;
	
	MetadataDisplayRunnable(Podcast3914 podcast, AudioItem item)
	{
		this.podcast = podcast;
		this.item = item;
	}
	
	@Override
	public final void run()
	{
		podcast.removeDialog(3);
		Podcast3914.clearTrackInfoTask(podcast);	    	
		// Here clearTrackInfoItem runs before the fields are filled. The result listeners run it after
		// resetTrackInfoScroll.
		Podcast3914.clearTrackInfoItem(podcast);
		
		podcast.trackInfoTitle = item.getTitle();
		podcast.trackInfoArtist = "";
		podcast.trackInfoAlbum = "";
		podcast.trackInfoYear = "";
		podcast.trackInfoShoutcast = "";
		podcast.trackInfoDescription = item.getDescription();
    	
    	Podcast3914.resetTrackInfoScroll(podcast);
    	
    	podcast.showingTrackInfo = true;    	
    	podcast.showDialog(2);
	}
}
