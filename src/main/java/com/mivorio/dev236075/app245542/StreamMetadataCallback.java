/*
 * Builds the Podcast3935 track-info text from stream metadata and shows dialog 2. With real stream
 * info, the stream title is appended to the item's title, and a five-line status block is built
 * from resource strings. With null or the shared empty info, only the item's title is used and the
 * block is empty.
 */
package com.mivorio.dev236075.app245542;

final class StreamMetadataCallback implements MetadataListener {
	final Podcast3935 podcast;
	final AudioItem item;

	StreamMetadataCallback(Podcast3935 podcast, AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}

	@Override
	public final void onStreamInfo(StreamInfo streamInfo) {
		podcast.removeDialog(3);
		Podcast3935.clearTrackInfoItem(podcast);

		if (streamInfo != null &&
				streamInfo != StreamInfo.getEmptyInfo()) {
			final
			String newLine = System.getProperty("line.separator");

			// An empty stream title leaves the item title alone; otherwise they are joined with
			// two separators, so "Station" and "Song" become "Station\n\nSong" where the separator
			// is "\n".
			if (streamInfo.getTitle().length() > 0) {
				podcast.trackInfoTitle = item.getTitle() + newLine + newLine + streamInfo.getTitle();
			} else {
				podcast.trackInfoTitle = item.getTitle();
			}

			final String status;
			// Any nonzero status counts as online, so only 0 selects the offline string.
			if (streamInfo.getStatus() != 0) {
				status = podcast.getString(R.string.metadata_status_online);
			} else {
				status = podcast.getString(R.string.metadata_status_offline);
			}

			final String currentListeners = podcast.getString(R.string.metadata_current_listeners,
					streamInfo.getCurrentListeners(), streamInfo.getTotalListeners());
			final String peakListeners = podcast.getString(R.string.metadata_peak_listeners, streamInfo.getPeakListeners());
			final String maxListeners = podcast.getString(R.string.metadata_max_listeners, streamInfo.getMaxListeners());
			final String bitrate = podcast.getString(R.string.metadata_bitrate, streamInfo.getBitrate());

			// Lines in order: status, current with total listeners, peak, maximum, bitrate.
			podcast.trackInfoShoutcast = status + newLine + currentListeners
					+ newLine + peakListeners
					+ newLine + maxListeners
					+ newLine + bitrate;
		} else {
			podcast.trackInfoTitle = item.getTitle();
			podcast.trackInfoShoutcast = "";
		}
        
        // Artist, album and year are always empty for stream items; the description always comes
        // from the playlist item.
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoDescription = item.getDescription();

		Podcast3935.resetTrackInfoScroll(podcast);

		podcast.showingTrackInfo = true;
		Podcast3935.clearTrackInfoTask(podcast);
		podcast.showDialog(2);
	}
}
