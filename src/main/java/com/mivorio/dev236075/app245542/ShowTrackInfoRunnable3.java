/*
 * Shows the track-info dialog for an item using only the item's title and description. It removes
 * dialog 3, runs the screen helpers, blanks the artist, album, year and shoutcast fields, sets
 * showingTrackInfo and shows dialog 2.
 */
package com.mivorio.dev236075.app245542;

final class ShowTrackInfoRunnable3 implements Runnable {
	final AudioItem item;
	final Podcast3895 podcast;

	ShowTrackInfoRunnable3(final Podcast3895 obj, final AudioItem item_) {
		podcast = obj;
		item = item_;
	}

	@Override
	public final void run() {
		podcast.removeDialog(3);
		Podcast3895.access$4200(podcast);
		Podcast3895.access$4900(podcast);
		podcast.trackTitle = item.getTitle();
		podcast.trackArtist = "";
		podcast.trackAlbum = "";
		podcast.trackYear = "";
		podcast.trackShoutcast = "";
		podcast.trackDescription = item.getDescription();
		Podcast3895.access$4600(podcast);
		podcast.showingTrackInfo = true;
		podcast.showDialog(2);
	}
}
