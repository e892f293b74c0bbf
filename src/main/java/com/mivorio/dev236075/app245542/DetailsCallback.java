/*
 * Receives track metadata for one audio item and fills the podcast's track-info fields with
 * artist, album and year, all blank when the lookup returned null. It then closes dialog 3 and
 * shows dialog 2.
 */
package com.mivorio.dev236075.app245542;

final class DetailsCallback
	implements MetadataListener3
{
	final Podcast3908 podcast;
	final AudioItem item;

	DetailsCallback(Podcast3908 podcast1, final AudioItem audioitem)
	{
		super();
		podcast = podcast1;
		item = audioitem;
	}

	@Override
	public final void onTrackInfo(TrackInfo track)
	{
		podcast.removeDialog(3);
		Podcast3908.clearInfoTask(podcast);
		
		podcast.trackInfoTitle = item.getTitle();
		if(track != null)
		{
			podcast.trackInfoArtist = track.getArtist();
			podcast.trackInfoAlbum = track.getAlbum();
			podcast.trackInfoYear = track.getYear();
		}
		else
		{
			podcast.trackInfoArtist = "";
			podcast.trackInfoAlbum = "";
			podcast.trackInfoYear = "";			
		}
		// The stream-statistics text is always blanked on this path, so stream text from an
		// earlier lookup is not shown with track tags.
		podcast.trackInfoShoutcast  = "";
		podcast.trackInfoDescription = item.getDescription();
		Podcast3908.updateTrackInfo(podcast);
		podcast.showingTrackInfo = true;
		Podcast3908.removeInfoTimeout(podcast);
		podcast.showDialog(2);
	}
}
