/*
 * Podcast3898's handler for fetched metadata, ordered so that each owner helper runs at a fixed
 * point between removing dialog 3 and showing dialog 2.
 */
package com.mivorio.dev236075.app245542;

/**
 * Fills the owner's track-info fields from the fetched metadata, then opens dialog 2.
 */
final class TrackLoadCallback implements MetadataListener3 {

	final Podcast3898 podcast;
	final AudioItem item;

	TrackLoadCallback(Podcast3898 p, AudioItem i) {
		podcast = p;
		item = i;
	}

	@Override
	public void onTrackInfo(TrackInfo streamInfo) {
		podcast.removeDialog(3);

		// Runs before any field is overwritten, so it sees the previous track info values.
		podcast.cacheTrackInfo();

		podcast.trackInfoTitle = item.getTitle();

		// A null result still opens the dialog, with artist, album and year left as empty strings.
		if (streamInfo != null) {
			podcast.trackInfoArtist = streamInfo.getArtist();
			podcast.trackInfoAlbum = streamInfo.getAlbum();
			podcast.trackInfoYear = streamInfo.getYear();
		} else {
			podcast.trackInfoArtist = "";
			podcast.trackInfoAlbum = "";
			podcast.trackInfoYear = "";
		}

		podcast.trackInfoShoutcast = "";
		podcast.trackInfoDescription = item.getDescription();

		podcast.showRemaining();

		// Show the track info dialog
		podcast.showingTrackInfo = true;
		// Runs after showingTrackInfo is set, so it sees the flag true; showRemaining above ran
		// with the flag in its previous state.
		podcast.restoreRemaining();
		podcast.showDialog(2);
	}
}
