/*
 * Fills the Podcast3934 track-info fields from a playlist item alone and shows dialog 2. The
 * loading dialog is removed and the old fields and task cleared first. Artist, album, year and
 * stream status are set empty, since only the title and description come from the item.
 */
package com.mivorio.dev236075.app245542;

final class ShowTrackInfoRunnable implements Runnable {
	final Podcast3934 podcast;
	final AudioItem item;

	ShowTrackInfoRunnable(Podcast3934 podcast, AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}

	@Override
	public final void run() {
		podcast.removeDialog(3);
		Podcast3934.clearTrackInfo(podcast);
		Podcast3934.clearTrackInfoTask(podcast);
		
        podcast.trackInfoTitle = item.getTitle();
        podcast.trackInfoArtist = "";
		podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();

		Podcast3934.resetTrackInfoScroll(podcast);

		podcast.showingTrackInfo = true;
		podcast.showDialog(2);
	}
}
