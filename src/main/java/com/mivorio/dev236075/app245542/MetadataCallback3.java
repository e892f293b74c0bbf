/*
 * Receives track metadata for an item and fills the podcast screen's info fields before showing
 * dialog 2. Title and description come from the item; artist, album and year come from the
 * TrackInfo, or are empty when it is null.
 */
package com.mivorio.dev236075.app245542;

final class MetadataCallback3 implements MetadataListener3
{
	final Podcast3930 podcast;
	final AudioItem item;
	
	MetadataCallback3(final Podcast3930 podcast, final AudioItem item)
	{
		this.podcast = podcast;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo paramTrackInfo)
	{
		// Dialog 3 is removed and the pending item cleared before any fields are filled.
		this.podcast.removeDialog(3);
		Podcast3930.clearTrackInfoItem(this.podcast);
		this.podcast.infoTitle = this.item.getTitle();
		if (paramTrackInfo != null)
		{
			this.podcast.infoArtist = paramTrackInfo.getArtist();
			this.podcast.infoAlbum = paramTrackInfo.getAlbum();
			this.podcast.infoYear = paramTrackInfo.getYear();
		}
		else
		{
			this.podcast.infoArtist = "";
			this.podcast.infoAlbum = "";
			this.podcast.infoYear = "";
		}
		// Track metadata carries no stream block, so infoShoutcast is always emptied.
		this.podcast.infoShoutcast = "";
		this.podcast.infoDescription = this.item.getDescription();
		Podcast3930.resetTrackInfoScroll(this.podcast);
		this.podcast.showingTrackInfo = true;
		Podcast3930.clearTrackInfoTask(this.podcast);
		this.podcast.showDialog(2);
	}
}
