package com.mivorio.dev236075.app245542;

final class PodcastMetadataListener2 implements MetadataListener {

    PodcastMetadataListener2(Podcast3940 podcast3940, AudioItem audioitem)
    {
        podcast = podcast3940;
        item = audioitem;
    }
	
    /**
     * Fills and shows the track info dialog from stream status; null or StreamInfo.empty() means no
     * status, leaving only the item's title.
     */
    @Override
    public final void onStreamInfo(StreamInfo streaminfo)
    {
        podcast.removeDialog(3);
        Podcast3940.clearTrackInfoItem(podcast);
        // Dialog 3 goes away before dialog 2 is shown.
        if (streaminfo == null || streaminfo == StreamInfo.empty())
        {
            podcast.trackInfoTitle = item.getTitle();
            podcast.trackInfoShoutcast = "";
        } else
        {
            // Lines use the platform separator; getSongTitle() is added after a blank line only when
            // non-empty.
            String s = System.getProperty("line.separator");
            if (streaminfo.getSongTitle().length() > 0)
                podcast.trackInfoTitle = (new StringBuilder()).append(item.getTitle()).append(s).append(s).append(streaminfo.getSongTitle()).toString();
            else
                podcast.trackInfoTitle = item.getTitle();
            // Online or offline follows getStatus() being non-zero; the current-listeners string takes getCurrentListeners()
            // and getUniqueListeners() as its two arguments.
            podcast.trackInfoShoutcast = (new StringBuilder()).append(streaminfo.getStatus() != 0 ? podcast.getString(R.string.metadata_status_online)
                    : podcast.getString(R.string.metadata_status_offline)).append(s).append(podcast.getString(R.string.metadata_current_listeners, new Object[] {
                Integer.valueOf(streaminfo.getCurrentListeners()), Integer.valueOf(streaminfo.getUniqueListeners())
            })).append(s).append(podcast.getString(R.string.metadata_peak_listeners, new Object[] {
                Integer.valueOf(streaminfo.getPeakListeners())
            })).append(s).append(podcast.getString(R.string.metadata_max_listeners, new Object[] {
                Integer.valueOf(streaminfo.getMaxListeners())
            })).append(s).append(podcast.getString(R.string.metadata_bitrate, new Object[] {
                Integer.valueOf(streaminfo.getBitrate())
            })).toString();
        }
        // Blanked so values set by an earlier lookup do not show with this stream.
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoDescription = item.getDescription();
        Podcast3940.resetTrackInfoScroll(podcast);
        podcast.showingTrackInfo = true;
        Podcast3940.clearTrackInfoTask(podcast);
        podcast.showDialog(2);
    }
	
    final Podcast3940 podcast;
    final AudioItem item;
}
