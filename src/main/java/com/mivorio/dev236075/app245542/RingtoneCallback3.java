/*
 * Fills Podcast3895's track fields from one item's stream metadata, then shows dialog 2. With
 * usable info, the title gains the song title after a blank line and trackShoutcast gets the
 * status, listener counts, peak, maximum and bitrate on separate lines. Otherwise only the item
 * title is kept and trackShoutcast is cleared. Podcast3895.access$4200, access$4600 and
 * access$4900 are called at fixed points between these steps.
 */
package com.mivorio.dev236075.app245542;

final class RingtoneCallback3 implements MetadataListener {
   private final Podcast3895 podcast;
   private final AudioItem item;
   
   RingtoneCallback3(final Podcast3895 podcast, final AudioItem item) {
      this.podcast = podcast;
      this.item = item;
   }

	@Override
	public void onStreamInfo(StreamInfo info) {
		podcast.removeDialog(3);
		Podcast3895.access$4200(podcast);
		// The != test compares references, so only the exact object returned by StreamInfo.empty()
		// is skipped.
		if (info != null && info != StreamInfo.empty()) {
			final String newLine = System.getProperty("line.separator");
			if (info.getSongTitle().length() > 0) {
				podcast.trackTitle = item.getTitle() + newLine + newLine + info.getSongTitle();
			} else {
				podcast.trackTitle = item.getTitle();
			}
			podcast.trackShoutcast = (info.getStatus() != 0 ? podcast.getString(R.string.metadata_status_online) : podcast.getString(R.string.metadata_status_offline)) + newLine +
				podcast.getString(R.string.metadata_current_listeners, info.getCurrentListeners(), info.getUniqueListeners()) + newLine +
				podcast.getString(R.string.metadata_peak_listeners, info.getPeakListeners()) + newLine +
				podcast.getString(R.string.metadata_max_listeners, info.getMaxListeners()) + newLine +
				podcast.getString(R.string.metadata_bitrate, info.getBitrate());
		} else {
			podcast.trackTitle = item.getTitle();
			podcast.trackShoutcast = "";
		}
		podcast.trackArtist = "";
		podcast.trackAlbum = "";
		podcast.trackYear = "";
		podcast.trackDescription = item.getDescription();
		Podcast3895.access$4600(podcast);
		podcast.showingTrackInfo = true;
		Podcast3895.access$4900(podcast);
		podcast.showDialog(2);
	}
}
