/*
 * Podcast3935's fallback for a track info request, holding the screen and the AudioItem; run()
 * clears the owner's item and task through static helpers, writes the fields, resets scroll and
 * sets the flag before dialog 2 opens.
 */
package com.mivorio.dev236075.app245542;

/**
 * Shows the track-info dialog with only the item's title and description; artist, album, year and
 * Shoutcast fields are always blank.
 */
final class TrackInfoRunnable3 implements Runnable
{
	public final void run()
	{
		podcast.removeDialog(3);
		Podcast3935.clearTrackInfoItem(podcast);
		Podcast3935.clearTrackInfoTask(podcast);
		podcast.trackInfoTitle = item.getTitle();
		podcast.trackInfoArtist = "";
		podcast.trackInfoAlbum = "";
		podcast.trackInfoYear = "";
		podcast.trackInfoShoutcast = "";
		podcast.trackInfoDescription = item.getDescription();
		Podcast3935.resetTrackInfoScroll(podcast);
		podcast.showingTrackInfo = true;
		podcast.showDialog(2);
	}

	TrackInfoRunnable3(Podcast3935 podcast, AudioItem audioitem)
	{
		this.podcast = podcast;
		item = audioitem;		
	}

	/**
	 * Both fields are set only in the constructor.
	 */
	final Podcast3935 podcast;
    final AudioItem item;
}
