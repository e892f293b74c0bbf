/*
 * Receives stream information for an item and fills the Podcast3896 screen's track-info fields
 * before showing dialog 2. The title gains the stream description when there is one. The shoutcast
 * field becomes a line-separated block of online status, current and unique listeners, peak and
 * maximum listeners, and bitrate. When no information arrives, only the title and description are
 * filled.
 */
package com.mivorio.dev236075.app245542;

final class StreamInfoCallback6 implements MetadataListener {
	final AudioItem item;
	final Podcast3896 podcast;

	StreamInfoCallback6(final Podcast3896 obj, final AudioItem item_) {
		podcast = obj;
		item = item_;
	}

	@Override
	public final void onStreamInfo(final StreamInfo streamInfo) {
		podcast.removeDialog(3);
		Podcast3896.resetTrackInfo(podcast);
		// Both null and the StreamInfo.empty() instance count as no information; the second check
		// compares by reference.
		final boolean hasStreamInfo = (streamInfo != null) && streamInfo != StreamInfo.empty();
		final String lineSeperator = System.getProperty("line.separator");
		if (hasStreamInfo) {
			if (streamInfo.getDescription().length() > 0) {
				// Two separators leave a blank line between the title and the stream description.
				podcast.trackInfoTitle = item.getTitle() + lineSeperator + lineSeperator + streamInfo.getDescription();
			} else {
				podcast.trackInfoTitle = item.getTitle();
			}
			// A nonzero online status is shown as online, and zero as offline.
			podcast.trackInfoShoutcast = (streamInfo.getOnlineStatus() != 0 ? podcast.getString(R.string.metadata_status_online) : podcast.getString(R.string.metadata_status_offline)) +
			lineSeperator +
			podcast.getString(R.string.metadata_current_listeners, Integer.valueOf(streamInfo.getCurrentListeners()), Integer.valueOf(streamInfo.getUniqueListeners())) +
			lineSeperator +
			podcast.getString(R.string.metadata_peak_listeners, Integer.valueOf(streamInfo.getPeakListeners())) +
			lineSeperator +
			podcast.getString(R.string.metadata_max_listeners, Integer.valueOf(streamInfo.getMaxListeners())) +
			lineSeperator +
			podcast.getString(R.string.metadata_bitrate, Integer.valueOf(streamInfo.getBitrate()));
		} else {
			podcast.trackInfoTitle = item.getTitle();
			podcast.trackInfoShoutcast = "";
		}
		podcast.trackInfoArtist = "";
		podcast.trackInfoAlbum = "";
		podcast.trackInfoYear = "";
		podcast.trackInfoDescription = item.getDescription();
		Podcast3896.updateTrackInfoViews(podcast);
		podcast.showingTrackInfo = true;
		Podcast3896.prepareTrackInfo(podcast);
		podcast.showDialog(2);
	}
}
