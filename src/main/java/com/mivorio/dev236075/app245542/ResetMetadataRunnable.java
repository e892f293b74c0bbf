/*
 * Shows the track info dialog for an item without fetched metadata. After removing dialog 3 and
 * clearing the pending item and task, it fills title and description from the item and blanks the
 * other fields before showing dialog 2.
 */
package com.mivorio.dev236075.app245542;

final class ResetMetadataRunnable implements Runnable
{
	final Podcast3930 podcast;
	final AudioItem item;
	
	ResetMetadataRunnable(final Podcast3930 podcast, final AudioItem item)
	{
		this.podcast = podcast;
		this.item = item;
	}
	
	public final void run()
	{
		this.podcast.removeDialog(3);
		Podcast3930.clearTrackInfoItem(this.podcast);
		Podcast3930.clearTrackInfoTask(this.podcast);
		this.podcast.infoTitle = this.item.getTitle();
		this.podcast.infoArtist = "";
		this.podcast.infoAlbum = "";
		this.podcast.infoYear = "";
		this.podcast.infoShoutcast = "";
		this.podcast.infoDescription = this.item.getDescription();
		Podcast3930.resetTrackInfoScroll(this.podcast);
		this.podcast.showingTrackInfo = true;
		this.podcast.showDialog(2);
	}
}
