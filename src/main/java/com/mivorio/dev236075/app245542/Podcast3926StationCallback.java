/*
 * Shows track tags for an item in the track info dialog. It closes dialog 3, takes the title and
 * description from the item and the artist, album and year from the info, then refreshes details
 * and opens dialog 2.
 */
package com.mivorio.dev236075.app245542;

final class Podcast3926StationCallback implements MetadataListener3 {

	final Podcast3926 podcast;
	final AudioItem item;
	
	Podcast3926StationCallback(Podcast3926 podcast, AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(final TrackInfo info) {
		this.podcast.removeDialog(3);
		Podcast3926.resetLoadingView(this.podcast);
		this.podcast.trackInfoTitle = this.item.getTitle();
		// A null info leaves artist, album and year empty, so the dialog still opens with the
		// item's own text.
		if (null != info) {
			this.podcast.trackInfoArtist = info.getArtist();
			this.podcast.trackInfoAlbum = info.getAlbum();
			this.podcast.trackInfoYear = info.getYear();
		} else {
			this.podcast.trackInfoArtist = "";
			this.podcast.trackInfoAlbum = "";
			this.podcast.trackInfoYear = "";
		}
		this.podcast.trackInfoShoutcast = "";
		this.podcast.trackInfoDescription = this.item.getDescription();
		
		Podcast3926.refreshDetails(this.podcast);
		this.podcast.showingTrackInfo = true;
		Podcast3926.clearLoadingState(this.podcast);
		this.podcast.showDialog(2);
	}

}
