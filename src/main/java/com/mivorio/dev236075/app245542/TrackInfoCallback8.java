/*
 * Fills the podcast screen's track-info fields from a track-info result and shows dialog 2.
 * Artist, album and year come from the result when it is non-null and are blanked otherwise.
 */
package com.mivorio.dev236075.app245542;

final class TrackInfoCallback8 implements MetadataListener3 {
	final AudioItem item;
	final Podcast3895 podcast;

	TrackInfoCallback8(final Podcast3895 obj, final AudioItem item_) {
		podcast = obj;
		item = item_;
	}
	
	@Override
	public void onTrackInfo(final TrackInfo trackInfo) {
		// Dialog 3 is removed before any field changes.
		podcast.removeDialog(3);
		Podcast3895.access$4200(podcast);
		podcast.trackTitle = item.getTitle();
		if (trackInfo != null) {
			podcast.trackArtist = trackInfo.getArtist();
			podcast.trackAlbum = trackInfo.getAlbum();
			podcast.trackYear = trackInfo.getYear();
		} else {
			podcast.trackArtist = "";
			podcast.trackAlbum = "";
			podcast.trackYear = "";
		}
		podcast.trackShoutcast = "";
		podcast.trackDescription = item.getDescription();
		Podcast3895.access$4600(podcast);
		podcast.showingTrackInfo = true;
		Podcast3895.access$4900(podcast);
		podcast.showDialog(2);
	}
}
