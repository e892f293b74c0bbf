/*
 * Fills the Podcast3934 track-info fields when metadata arrives and shows the track-info dialog.
 * The loading dialog 3 is removed first. Title and description come from the playlist item, while
 * artist, album and year come from trackInfo, or are empty when it is null.
 */
package com.mivorio.dev236075.app245542;

final class MetadataCallback5 implements MetadataListener3 {
	final Podcast3934 podcast;
	final AudioItem item;

	MetadataCallback5(Podcast3934 podcast, AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		podcast.removeDialog(3);
		// Old fields are cleared before new values go in, so nothing from a previous track
		// survives.
		Podcast3934.clearTrackInfo(podcast);
		podcast.trackInfoTitle = item.getTitle();
        
        if (trackInfo != null) {
            podcast.trackInfoArtist = trackInfo.getArtist();
			podcast.trackInfoAlbum = trackInfo.getAlbum();
			podcast.trackInfoYear = trackInfo.getYear();
		} else {
			podcast.trackInfoArtist = "";
			podcast.trackInfoAlbum = "";
            podcast.trackInfoYear = "";
        }
        
        // The stream-status text is always empty for this kind of item.
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();

		Podcast3934.resetTrackInfoScroll(podcast);

		// showingTrackInfo is set and the load task cleared before dialog 2 is shown, so the
		// screen treats the dialog as open and no load as pending.
		podcast.showingTrackInfo = true;
		Podcast3934.clearTrackInfoTask(podcast);
		podcast.showDialog(2);
	}
}
