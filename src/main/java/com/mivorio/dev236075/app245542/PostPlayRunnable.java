/*
 * Before the fields are filled, it drops the loading dialog 3 and runs cacheTrackInfo, then
 * restoreRemaining. showRemaining follows the fields, so dialog 2 opens last.
 */
package com.mivorio.dev236075.app245542;

/**
 * Used when no metadata is available: opens dialog 2 with only the item's title and description;
 * all other fields are empty.
 */
final class PostPlayRunnable implements Runnable {

	final Podcast3898 podcast;

	final AudioItem item;

	PostPlayRunnable(Podcast3898 p, AudioItem i) {
		podcast = p;
		item = i;
	}

	@Override
	public void run() {
		// removeDialog discards the loading dialog, so a later showDialog(3) builds a new one.
		podcast.removeDialog(3);

		podcast.cacheTrackInfo();
		podcast.restoreRemaining();

		podcast.trackInfoTitle = item.getTitle();
		podcast.trackInfoArtist = "";
		podcast.trackInfoAlbum = "";
		podcast.trackInfoYear = "";
		podcast.trackInfoShoutcast = "";
		podcast.trackInfoDescription = item.getDescription();

		podcast.showRemaining();

		// Show the track info dialog
		podcast.showingTrackInfo = true;
		podcast.showDialog(2);
	}

}
