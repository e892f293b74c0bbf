/*
 * Receives stream metadata for one item and fills the podcast's track info fields before showing
 * dialog 2. With usable info, the song title goes under the item title after a blank line, and the
 * stream field gets online status, listener counts, peak, maximum and bitrate on five separate
 * lines. Null or empty info leaves just the item title and an empty stream field. Artist, album
 * and year are blanked in every case, and the description always comes from the item.
 */
package com.mivorio.dev236075.app245542;

final class PodcastStreamListener implements MetadataListener {
   private final Podcast3894 podcast;
   private final AudioItem item;
   
   PodcastStreamListener(final Podcast3894 podcast, final AudioItem item) {
      this.podcast = podcast;
      this.item = item;
   }
   
	@Override
	public void onStreamInfo(StreamInfo info) {
		// Dialog 3 is shown while the track info loads, dialog 2 displays it
		podcast.removeDialog(3);
		podcast.dismissMenus();
		if (info != null && info != StreamInfo.empty()) {
			final String newLine = System.getProperty("line.separator");
			// For example, item title "Show" and song "Tune" give "Show", two line separators,
			// then "Tune"; an empty song title keeps only "Show".
			if (info.getSongTitle().length() > 0) {
				podcast.trackInfoTitle = item.getTitle() + newLine + newLine + info.getSongTitle();
			} else {
				podcast.trackInfoTitle = item.getTitle();
			}
			podcast.trackInfoShoutcast = (info.getStatus() != 0 ? podcast.getString(R.string.metadata_status_online) : podcast.getString(R.string.metadata_status_offline)) + newLine +
				podcast.getString(R.string.metadata_current_listeners, info.getCurrentListeners(), info.getUniqueListeners()) + newLine +
				podcast.getString(R.string.metadata_peak_listeners, info.getPeakListeners()) + newLine +
				podcast.getString(R.string.metadata_max_listeners, info.getMaxListeners()) + newLine +
				podcast.getString(R.string.metadata_bitrate, info.getBitrate());
		} else {
			podcast.trackInfoTitle = item.getTitle();
			podcast.trackInfoShoutcast = "";
		}
		podcast.trackInfoArtist = "";
		podcast.trackInfoAlbum = "";
		podcast.trackInfoYear = "";
		podcast.trackInfoDescription = item.getDescription();
		podcast.configureProducts();
		podcast.showingTrackInfo = true;
		podcast.finishTrackInfoTask();
		podcast.showDialog(2);
	}
}
