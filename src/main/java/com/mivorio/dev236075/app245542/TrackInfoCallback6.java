/*
 * Handles track info for an item on the Podcast3935 screen. It removes dialog 3, fills the title,
 * artist, album, year and description, resets the info scroll and shows dialog 2.
 */
package com.mivorio.dev236075.app245542;

final class TrackInfoCallback6 implements MetadataListener3
{
	public final void onTrackInfo(TrackInfo info)
	{
		podcast.removeDialog(3);
		Podcast3935.clearTrackInfoItem(podcast);
		podcast.trackInfoTitle = item.getTitle();
		// A null info sets artist, album and year to empty strings, so nothing from a previous
		// item carries over.
		if (info != null)
		{
			podcast.trackInfoArtist = info.getArtist();
			podcast.trackInfoAlbum = info.getAlbum();
			podcast.trackInfoYear = info.getYear();
		} else
		{
			podcast.trackInfoArtist = "";
			podcast.trackInfoAlbum = "";
			podcast.trackInfoYear = "";
		}
		// The stream status block is always cleared for track info.
		podcast.trackInfoShoutcast = "";
		podcast.trackInfoDescription = item.getDescription();
		Podcast3935.resetTrackInfoScroll(podcast);
		podcast.showingTrackInfo = true;
		Podcast3935.clearTrackInfoTask(podcast);
		podcast.showDialog(2);
	}

	TrackInfoCallback6(Podcast3935 podcast, AudioItem audioitem)
	{
		this.podcast = podcast;
		item = audioitem;		
	}

	final Podcast3935 podcast;
    final AudioItem item;
}
