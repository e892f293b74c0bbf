/*
 * Receives stream metadata for an item and fills the podcast screen's info fields before showing
 * dialog 2. With usable info, the current song is appended to the title and a multi-line status
 * block is built from online state, listener counts and bitrate. Otherwise only the item title is
 * used and the block is empty.
 */
package com.mivorio.dev236075.app245542;

final class StreamInfoCallback2 implements MetadataListener
{
	final Podcast3930 podcast;
	final AudioItem item;
	
	StreamInfoCallback2(final Podcast3930 podcast, final AudioItem item)
	{
		this.podcast = podcast;
		this.item = item;
	}
	
	@Override
	public final void onStreamInfo(StreamInfo paramStreamInfo)
	{
		this.podcast.removeDialog(3);
		Podcast3930.clearTrackInfoItem(this.podcast);
		// Both null and the shared empty instance, compared by reference, count as no info.
		if ((paramStreamInfo == null) || (paramStreamInfo == StreamInfo.empty()))
		{
			this.podcast.infoTitle = this.item.getTitle();
			this.podcast.infoShoutcast = "";
		}
		else
		{
			// The platform line separator joins every line; for example the title becomes the item
			// title, a blank line, then the song.
			String str = System.getProperty("line.separator");
			if (paramStreamInfo.getCurrentSong().length() > 0) {
				this.podcast.infoTitle = (this.item.getTitle() + str + str + paramStreamInfo.getCurrentSong());
			} else {
				this.podcast.infoTitle = this.item.getTitle();
			}
			StringBuilder localStringBuilder = new StringBuilder();
			// Any nonzero status counts as online.
			if (paramStreamInfo.getStatus() != 0) {
				localStringBuilder.append(this.podcast.getString(R.string.metadata_status_online));
			} else {
				localStringBuilder.append(this.podcast.getString(R.string.metadata_status_offline));
			}
			localStringBuilder.append(str);
			// The current-listeners line formats the current count and the capacity as two integer
			// arguments.
			localStringBuilder.append(this.podcast.getString(R.string.metadata_current_listeners, new Object[] { Integer.valueOf(paramStreamInfo.getCurrentListeners()), Integer.valueOf(paramStreamInfo.getListenerCapacity()) }));
			localStringBuilder.append(str);
			localStringBuilder.append(this.podcast.getString(R.string.metadata_peak_listeners, new Object[] { Integer.valueOf(paramStreamInfo.getPeakListeners()) }));
			localStringBuilder.append(str);
			localStringBuilder.append(this.podcast.getString(R.string.metadata_max_listeners, new Object[] { Integer.valueOf(paramStreamInfo.getMaxListeners()) }));
			localStringBuilder.append(str);
			localStringBuilder.append(this.podcast.getString(R.string.metadata_bitrate, new Object[] { Integer.valueOf(paramStreamInfo.getBitrate()) }));
			this.podcast.infoShoutcast = localStringBuilder.toString();
		}
		// Artist, album and year are cleared whatever the stream info holds.
		this.podcast.infoArtist = "";
		this.podcast.infoAlbum = "";
		this.podcast.infoYear = "";
		this.podcast.infoDescription = this.item.getDescription();
		Podcast3930.resetTrackInfoScroll(this.podcast);
		this.podcast.showingTrackInfo = true;
		Podcast3930.clearTrackInfoTask(this.podcast);
		this.podcast.showDialog(2);
	}
}
