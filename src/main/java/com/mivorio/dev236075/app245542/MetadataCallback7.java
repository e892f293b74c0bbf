/*
 * Handles stream metadata for one audio item. It closes dialog 3, builds the title from the item
 * title plus the current song, and writes a multi-line summary of online status, listener counts
 * and bitrate into trackInfoShoutcast before showing dialog 2. A null or empty StreamInfo yields
 * just the item title and a blank summary. Artist, album and year are always cleared.
 */
package com.mivorio.dev236075.app245542;

final class MetadataCallback7 implements MetadataListener
{
	final Podcast3908 podcast;
	final AudioItem item;

	MetadataCallback7(final Podcast3908 podcast1, final AudioItem audioitem)
	{
		super();
		podcast = podcast1;
		item = audioitem;
	}

	@Override
	public final void onStreamInfo(final StreamInfo stream)
	{
		podcast.removeDialog(3);
		Podcast3908.clearInfoTask(podcast);
		// The comparison uses !=, so only the very object that empty() returns counts as no data.
		if (stream != null &&
		    stream != StreamInfo.empty())
		{
			// The platform line separator joins every line of the title and summary.
			final String line = System.getProperty("line.separator");

            if(stream.getCurrentSong().length()>0)
            {
            	// Example: title "Show" and song "Tune" produce "Show", an empty line, then
            	// "Tune".
            	podcast.trackInfoTitle = item.getTitle() + line + line + stream.getCurrentSong();
            }
            else
            {
            	podcast.trackInfoTitle = item.getTitle();
            }
			// Any nonzero status counts as online.
			final String status = stream.getStatus() != 0 ?
					podcast.getString(R.string.metadata_status_online) :
					podcast.getString(R.string.metadata_status_offline);
			final StringBuilder builder = new StringBuilder();
			builder.append(status);
			builder.append(line);
			// Current and unique listener counts are formatted into one line.
			builder.append(podcast.getString(R.string.metadata_current_listeners, new Object[] {
				stream.getCurrentListeners(), stream.getUniqueListeners()
			}));
			builder.append(line);
			builder.append(podcast.getString(R.string.metadata_peak_listeners, new Object[] {
				stream.getPeakListeners()
			}));
			builder.append(line);
			builder.append(podcast.getString(R.string.metadata_max_listeners, new Object[] {
				stream.getMaxListeners()
			}));
			builder.append(line);
			builder.append(podcast.getString(R.string.metadata_bitrate, new Object[] {
				stream.getBitrate()
			}));
			podcast.trackInfoShoutcast = builder.toString();
		}
		else
		{
			podcast.trackInfoTitle = item.getTitle();
			podcast.trackInfoShoutcast = "";
		}
		podcast.trackInfoArtist = "";
		podcast.trackInfoAlbum = "";
		podcast.trackInfoYear = "";
		podcast.trackInfoDescription = item.getDescription();
		Podcast3908.updateTrackInfo(podcast);
		podcast.showingTrackInfo = true;
		Podcast3908.removeInfoTimeout(podcast);
		podcast.showDialog(2);
	}
}
