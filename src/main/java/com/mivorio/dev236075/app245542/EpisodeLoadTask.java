/*
 * Fills the podcast's track-info fields from one audio item and shows dialog 2. Before that it
 * removes dialog 3, resets the old info and the task, and resets the scroll position.
 */
package com.mivorio.dev236075.app245542;

final class EpisodeLoadTask implements Runnable {
	final Podcast3932	podcast;
	final AudioItem item;
	
	EpisodeLoadTask(final Podcast3932 inPodcast, final AudioItem inItem) {
		podcast = inPodcast;
		item = inItem;
	}
	
	@Override
	public void run() {
		podcast.removeDialog(3);
		Podcast3932.resetTrackInfo(podcast);
		// The task is dropped before the fields are filled.
		Podcast3932.clearTrackInfoTask(podcast);
		podcast.trackInfoTitle = item.getTitle();
		// Only the title and description come from the item; the other fields are emptied so
		// earlier values are not shown.
		podcast.trackInfoArtist = "";
		podcast.trackInfoAlbum = "";
		podcast.trackInfoYear = "";
		podcast.trackInfoShoutcast = "";
		podcast.trackInfoDescription = item.getDescription();
		
		Podcast3932.resetTrackInfoScroll(podcast);
		
		// The flag is set before showDialog, so the dialog is built with it already true.
		podcast.showingTrackInfo = true;
		podcast.showDialog(2);
	}
}
