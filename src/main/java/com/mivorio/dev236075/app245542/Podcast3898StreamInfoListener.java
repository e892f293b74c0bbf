/*
 * Metadata callback that writes stream details into the podcast's track info fields and opens
 * dialog 2. With usable info, the title gets the song title appended two line breaks below it, and
 * a five-line block covers online status, listeners, peak, max and bitrate. Otherwise only the
 * item title is kept. Artist, album and year are always emptied.
 */
package com.mivorio.dev236075.app245542;

final class Podcast3898StreamInfoListener implements MetadataListener {

	final Podcast3898 podcast;
	final AudioItem item;

	Podcast3898StreamInfoListener(Podcast3898 p, AudioItem i) {
		podcast = p;
		item = i;
	}

	@Override
	public void onStreamInfo(StreamInfo streamInfo) {
		podcast.removeDialog(3);

		podcast.cacheTrackInfo();

		// StreamInfo.empty() is compared by reference, so only that exact instance counts as
		// empty.
		if (streamInfo != null && streamInfo != StreamInfo.empty()) {
			String newline = System.getProperty("line.separator");

			// For example, item title "News" with song "Intro" gives "News", a blank line, then
			// "Intro".
			if (streamInfo.getSongTitle().length() > 0) {
				podcast.trackInfoTitle = item.getTitle() + newline + newline
						+ streamInfo.getSongTitle();
			} else {
				podcast.trackInfoTitle = item.getTitle();
			}

			StringBuilder sb = new StringBuilder();
			sb
					.append(streamInfo.getStatus() != 0 ? podcast
							.getString(R.string.metadata_status_online)
							: podcast
									.getString(R.string.metadata_status_offline)).append(
							newline);
			sb
					.append(podcast.getString(
							R.string.metadata_current_listeners,
							streamInfo.getCurrentListeners(),
							streamInfo.getUniqueListeners())).append(newline);
			sb.append(podcast.getString(R.string.metadata_peak_listeners,
					streamInfo.getPeakListeners())).append(newline);
			sb.append(podcast.getString(R.string.metadata_max_listeners,
					streamInfo.getMaxListeners())).append(newline);
			// No separator follows the bitrate, so the block has no trailing newline.
			sb.append(podcast.getString(R.string.metadata_bitrate,
					streamInfo.getBitrate()));

			podcast.trackInfoShoutcast = sb.toString();
		} else {
			podcast.trackInfoTitle = item.getTitle();
			podcast.trackInfoShoutcast = "";
		}

		podcast.trackInfoArtist = "";
		podcast.trackInfoAlbum = "";
		podcast.trackInfoYear = "";
		podcast.trackInfoDescription = item.getDescription();

		podcast.showRemaining();

		// Show the track info dialog
		podcast.showingTrackInfo = true;
		podcast.restoreRemaining();
		podcast.showDialog(2);
	}
}
