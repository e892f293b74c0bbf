/*
 * Shows dialog 2 with only the item's title and description. It first clears dialog 3, the pending
 * info task and the timeout, and blanks artist, album, year and stream text.
 */
package com.mivorio.dev236075.app245542;

final class ResetInfoRunnable2
	implements Runnable
{
	final Podcast3908 podcast;
	final AudioItem item;

	ResetInfoRunnable2(Podcast3908 podcast1, final AudioItem audioitem)
	{
		super();
		podcast = podcast1;
		item = audioitem;
	}

	@Override
	public final void run()
	{
		podcast.removeDialog(3);
		Podcast3908.clearInfoTask(podcast);
		Podcast3908.removeInfoTimeout(podcast);
		podcast.trackInfoTitle = item.getTitle();
		podcast.trackInfoArtist = "";
		podcast.trackInfoAlbum = "";
		podcast.trackInfoYear = "";
		podcast.trackInfoShoutcast = "";
		podcast.trackInfoDescription = item.getDescription();
		Podcast3908.updateTrackInfo(podcast);
		podcast.showingTrackInfo = true;
		podcast.showDialog(2);
	}
}
