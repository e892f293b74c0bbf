/*
 * Completion callback for the metadata of one AudioItem on Podcast3932: the owner's track info
 * fields are rewritten from the item and the result, scroll is reset and the task cleared through
 * static helpers, and dialog 2 opens last.
 */
package com.mivorio.dev236075.app245542;

/**
 * Fills the track info fields from fetched metadata, then shows dialog 2.
 */
final class TrackInfoCallback10 implements MetadataListener3 {
	final Podcast3932	podcast;
	final AudioItem item;
	
	TrackInfoCallback10(final Podcast3932 inPodcast, final AudioItem inItem) {
		podcast = inPodcast;
		item = inItem;
	}
	
	@Override
	public void onTrackInfo(final TrackInfo trackInfo) {
		// Dialog 3 is removed before dialog 2 is shown.
		podcast.removeDialog(3);
		Podcast3932.resetTrackInfo(podcast);
		// The title comes from the item, so it is set even when trackInfo is null.
		podcast.trackInfoTitle = item.getTitle();
		// A null result leaves artist, album and year as empty strings, not null.
		if (trackInfo != null) {
			podcast.trackInfoArtist = trackInfo.getArtist();
			podcast.trackInfoAlbum = trackInfo.getAlbum();
			podcast.trackInfoYear = trackInfo.getYear();
		} else {
			podcast.trackInfoArtist = "";
			podcast.trackInfoAlbum = "";
			podcast.trackInfoYear = "";
		}
		// Shoutcast text is blank on every result; the description also comes from the item.
		podcast.trackInfoShoutcast = "";
		podcast.trackInfoDescription = item.getDescription();
		
		Podcast3932.resetTrackInfoScroll(podcast);
		
		// The task is dropped after the fields are filled here, while EpisodeLoadTask drops it
		// before filling.
		podcast.showingTrackInfo = true;
		Podcast3932.clearTrackInfoTask(podcast);
		podcast.showDialog(2);
	}
	
}
