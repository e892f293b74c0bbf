/*
 * Handles stream metadata for the track info dialog. It removes dialog 3, fills the activity's
 * track info fields from the StreamInfo and the AudioItem, applies them, and then shows dialog 2.
 */
package com.mivorio.dev236075.app245542;

/**
 * Callback for ShoutCast stream metadata.
 * Displays comprehensive stream statistics from ShoutCast servers.
 */
final class MetadataCallback implements MetadataListener {

	final Podcast3919 podcast;

	final AudioItem item;

	MetadataCallback(Podcast3919 context, AudioItem item) {
		this.podcast = context;
		this.item = item;
	}

	@Override
	public void onStreamInfo(StreamInfo info) {
		podcast.removeDialog(3);
		Podcast3919.clearPendingTask(podcast);

		// A null StreamInfo and the shared empty instance, compared by identity, both fall back to
		// the item's title with no statistics.
		if (info != null && info != StreamInfo.empty()) {
			final String newLine = System.getProperty("line.separator");

			// A non-empty stream title goes below the item title after a blank line. For example,
			// item title "Show" and stream title "Song" give "Show", an empty line, then "Song".
			podcast.trackInfoTitle = (info.getTitle().length() > 0) ? item
					.getTitle()
					+ newLine
					+ newLine
					+ info.getTitle() : item.getTitle();

			final StringBuilder builder = new StringBuilder();

			// Any non-zero status counts as online.
			builder.append( (info.getStatus()!=0) ? podcast.getString(R.string.metadata_status_online) : podcast.getString(R.string.metadata_status_offline))
			.append(newLine);

			builder.append(
					podcast.getString(R.string.metadata_current_listeners,
							info.getCurrentListeners(), info.getUniqueListeners()))
					.append(newLine);

			builder.append(
					podcast.getString(R.string.metadata_peak_listeners,
							info.getPeakListeners())).append(newLine);

			builder.append(
					podcast.getString(R.string.metadata_max_listeners,
							info.getMaxListeners())).append(newLine);

			builder.append(
					podcast.getString(R.string.metadata_bitrate,
							info.getBitrate()));

			podcast.trackInfoShoutcast = builder.toString();

		} else {
			podcast.trackInfoTitle = item.getTitle();
			podcast.trackInfoShoutcast = "";
		}
		// Stream metadata carries no artist, album or year, so these fields are cleared to avoid
		// showing leftovers from an earlier track.
		podcast.trackInfoArtist = "";
		podcast.trackInfoAlbum = "";
		podcast.trackInfoYear = "";
		podcast.trackInfoDescription = item.getDescription();

		Podcast3919.applyTrackInfo(podcast);

		podcast.showingTrackInfo = true;
		// The state reset runs after the fields are applied and the showing flag is set, just
		// before the dialog is opened.
		Podcast3919.resetTrackInfoState(podcast);
		podcast.showDialog(2);
	}
}
