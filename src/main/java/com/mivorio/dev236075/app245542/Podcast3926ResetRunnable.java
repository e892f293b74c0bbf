/*
 * Fills track info from the item alone. It closes dialog 3, clears the loading state, takes the
 * title and description from the item and leaves artist, album, year and stream text empty, then
 * refreshes details and opens dialog 2 flagged as showing.
 */
package com.mivorio.dev236075.app245542;

final class Podcast3926ResetRunnable implements Runnable {

	final Podcast3926 podcast;
	final AudioItem item;
	
	Podcast3926ResetRunnable(Podcast3926 podcast, AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}
	
	@Override
	public final void run() {
		this.podcast.removeDialog(3);
		Podcast3926.resetLoadingView(this.podcast);
		Podcast3926.clearLoadingState(this.podcast);
		this.podcast.trackInfoTitle = this.item.getTitle();
		this.podcast.trackInfoArtist = "";
		this.podcast.trackInfoAlbum = "";
		this.podcast.trackInfoYear = "";
		this.podcast.trackInfoShoutcast = "";
		this.podcast.trackInfoDescription = this.item.getDescription();
		
		Podcast3926.refreshDetails(this.podcast);
		this.podcast.showingTrackInfo = true;
		this.podcast.showDialog(2);
	}

}
