/*
 * Turns stream metadata for an item into the track info dialog. It closes dialog 3, builds the
 * title and the server statistics text, blanks artist, album and year, then refreshes details,
 * flags the info as showing, clears the loading state and opens dialog 2.
 */
package com.mivorio.dev236075.app245542;

final class Podcast3926MetadataCallback implements MetadataListener {

	final Podcast3926 podcast;
	final AudioItem item;
	
	Podcast3926MetadataCallback(Podcast3926 podcast, AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}
	
	@Override
	public final void onStreamInfo(final StreamInfo info) {
		this.podcast.removeDialog(3);
		Podcast3926.resetLoadingView(this.podcast);
		// The shared empty instance is compared by identity and handled like null, which leaves
		// only the item title and no statistics.
		if ((null != info) && (info != StreamInfo.empty())) {
			String separator = System.getProperty("line.separator");
			if (info.getSongTitle().length() > 0) {
				// A known song title follows a blank line, e.g. the item title, then two
				// separators, then the song title.
				this.podcast.trackInfoTitle = this.item.getTitle() +
					separator + separator + info.getSongTitle();
			} else {
				this.podcast.trackInfoTitle = this.item.getTitle();
			}
			// Any nonzero status code reads as online.
			String status = (info.getStatus() != 0) ?
				this.podcast.getString(R.string.metadata_status_online) :
					this.podcast.getString(R.string.metadata_status_offline);
			this.podcast.trackInfoShoutcast = 
				status + separator + 
				this.podcast.getString(R.string.metadata_current_listeners, info.getCurrentListeners(), info.getUniqueListeners()) + separator + 
				this.podcast.getString(R.string.metadata_peak_listeners, info.getPeakListeners()) + separator + 
				this.podcast.getString(R.string.metadata_max_listeners, info.getMaxListeners()) + separator + 
				this.podcast.getString(R.string.metadata_bitrate, info.getBitrate());
		} else {
			this.podcast.trackInfoTitle = this.item.getTitle();
			this.podcast.trackInfoShoutcast = "";
		}
		this.podcast.trackInfoArtist = "";
		this.podcast.trackInfoAlbum = "";
		this.podcast.trackInfoYear = "";
		this.podcast.trackInfoDescription = this.item.getDescription();
		
		Podcast3926.refreshDetails(this.podcast);
		this.podcast.showingTrackInfo = true;
		Podcast3926.clearLoadingState(this.podcast);
		this.podcast.showDialog(2);
	}

}
