/*
 * Handles stream info for an item on the Podcast3936 screen. It removes dialog 3, fills the track
 * info fields and shows dialog 2. With usable info, the title gets the song title appended, and a
 * status block lists online state, listener counts and bitrate. Otherwise, the item title alone is
 * used and the status block is empty. Artist, album and year are cleared in both cases.
 */
package com.mivorio.dev236075.app245542;

final class StreamInfoCallback4 implements MetadataListener
{
	public final void onStreamInfo(StreamInfo streamInfo)
	{
		podcast.removeDialog(3);
		Podcast3936.finishTrackInfoRequest(podcast);
		// Null and the StreamInfo.empty() value both count as no info. The empty check compares by
		// reference.
		if (streamInfo != null && streamInfo != StreamInfo.empty()) {
			String crLf = System.getProperty("line.separator");
			// An empty song title leaves only the item title. Otherwise the result is the item
			// title, two line separators, then the song title.
			if (streamInfo.getSongTitle().length() > 0)
				podcast.trackInfoTitle = (new StringBuilder()).append(item.getTitle()).append(crLf).append(crLf).append(streamInfo.getSongTitle()).toString();
			else
				podcast.trackInfoTitle = item.getTitle();
			// Status 0 reads as offline and any other value as online. Each following line is a
			// formatted resource string filled with the stream's counts.
			podcast.trackInfoShoutcast =
				(new StringBuilder()).append((streamInfo.getStatus() == 0) ? podcast.getString(R.string.metadata_status_offline) : podcast.getString(R.string.metadata_status_online)).append(crLf)
				.append(podcast.getString(R.string.metadata_current_listeners, new Object[] {
				Integer.valueOf(streamInfo.getCurrentListeners()), Integer.valueOf(streamInfo.getUniqueListeners())
			})).append(crLf).append(podcast.getString(R.string.metadata_peak_listeners, new Object[] {
			Integer.valueOf(streamInfo.getPeakListeners())
			})).append(crLf).append(podcast.getString(R.string.metadata_max_listeners, new Object[] {
			Integer.valueOf(streamInfo.getMaxListeners())
			})).append(crLf).append(podcast.getString(R.string.metadata_bitrate, new Object[] {
			Integer.valueOf(streamInfo.getBitrate())
			})).toString();
		} else {
			podcast.trackInfoTitle = item.getTitle();
			podcast.trackInfoShoutcast = "";
		}
		podcast.trackInfoArtist = "";
		podcast.trackInfoAlbum = "";
		podcast.trackInfoYear = "";
		podcast.trackInfoDescription = item.getDescription();
		Podcast3936.prepareInfoDialog(podcast);
		podcast.showingTrackInfo = true;
		Podcast3936.clearTrackInfoTask(podcast);
		podcast.showDialog(2);
	}

	StreamInfoCallback4(Podcast3936 podcast, AudioItem item)
	{
		this.podcast = podcast;
		this.item = item;		
	}

	final Podcast3936 podcast;
    final AudioItem item;
}
