/*
 * Receives stream metadata for an item and fills the podcast screen's track-info fields before
 * showing dialog 2. It removes dialog 3 and resets the track info first. It then builds the title
 * and a multi-line status text from the StreamInfo, blanks artist, album and year, and copies the
 * item's description. Last, it resets the scroll, sets showingTrackInfo and clears the task
 * reference.
 */
package com.mivorio.dev236075.app245542;

final class MetadataLoadCallback
    implements MetadataListener {
    final Podcast3929 podcast;
    final AudioItem item;

    MetadataLoadCallback(Podcast3929 podcast3929, AudioItem audioitem) {
        podcast = podcast3929;
        item = audioitem;
    }

    @Override
    public final void onStreamInfo(StreamInfo streaminfo) {
        podcast.removeDialog(3);
        Podcast3929.resetTrackInfo(podcast);
        // A null or empty StreamInfo yields only the item title and an empty status text.
        if (streaminfo == null || streaminfo == StreamInfo.empty()) {
            podcast.trackInfoTitle = item.getTitle();
            podcast.trackInfoShoutcast = "";
        } else {
            String s = System.getProperty("line.separator");
            // A song title goes after a blank line, e.g. "Show" + sep + sep + "Song"; an empty
            // song title leaves just the item title.
            if (streaminfo.getSongTitle().length() > 0) {
                podcast.trackInfoTitle = (new StringBuilder())
                    .append(item.getTitle()).append(s).append(s).append(streaminfo.getSongTitle()).toString();
            } else {
                podcast.trackInfoTitle = item.getTitle();
            }
            String s1;
            // Any nonzero server status counts as online.
            if (streaminfo.getServerStatus() != 0) {
                s1 = podcast.getString(R.string.metadata_status_online);
            } else {
                s1 = podcast.getString(R.string.metadata_status_offline);
            }
            // The status text has five lines joined by the platform line separator: online or
            // offline, current and unique listeners, peak, maximum, and bitrate.
            podcast.trackInfoShoutcast = (new StringBuilder()).append(s1).append(s).append(podcast.getString(R.string.metadata_current_listeners, new Object[] {
                Integer.valueOf(streaminfo.getCurrentListeners()), Integer.valueOf(streaminfo.getUniqueListeners())
            })).append(s).append(podcast.getString(R.string.metadata_peak_listeners, new Object[] {
                Integer.valueOf(streaminfo.getPeakListeners())
            })).append(s).append(podcast.getString(R.string.metadata_max_listeners, new Object[] {
                Integer.valueOf(streaminfo.getMaxListeners())
            })).append(s).append(podcast.getString(R.string.metadata_bitrate, new Object[] {
                Integer.valueOf(streaminfo.getBitrate())
            })).toString();
        }
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoDescription = item.getDescription();
        Podcast3929.resetTrackInfoScroll(podcast);
        podcast.showingTrackInfo = true;
        Podcast3929.clearTrackInfoTask(podcast);
        podcast.showDialog(2);
    }
}
