/*
 * Does the same metadata display for a Podcast3910 screen: it removes dialog 3, clears the loading
 * state, builds the title and the stream status block, and shows dialog 2. Null or the shared
 * empty metadata leaves just the item title and an empty status block.
 */
package com.mivorio.dev236075.app245542;

final class ShowMetadataCallbackForPodcast implements MetadataListener {
    final Podcast3910 podcast;
    final AudioItem item;
    
    ShowMetadataCallbackForPodcast(Podcast3910 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onStreamInfo(StreamInfo metadata) {
        podcast.removeDialog(3);
        podcast.clearLoadingState();
        if (metadata == null || metadata == StreamInfo.empty()) {
            podcast.trackInfoTitle = item.getTitle();
            podcast.trackInfoShoutcast = "";
        } else {
            String lineEnd = System.getProperty("line.separator");
            // An empty song title keeps only the item title. A non-empty one follows it after two
            // line separators, for example "News", a blank line, "Intro".
            if (metadata.getSongTitle().length() > 0) {
                podcast.trackInfoTitle = item.getTitle() + lineEnd + lineEnd +
                        metadata.getSongTitle();
            } else {
                podcast.trackInfoTitle = item.getTitle();
            }
            String status;
            // Only a status of exactly 0 selects the offline string.
            if (metadata.getServerStatus() == 0) {
                status = podcast.getString(R.string.metadata_status_offline);
            } else {
                status = podcast.getString(R.string.metadata_status_online);
            }

            // The block has five lines: status, current and unique listeners, peak, maximum and
            // bitrate, each filled in through getString format arguments.
            podcast.trackInfoShoutcast = status + lineEnd +
                    podcast.getString(R.string.metadata_current_listeners,
                    metadata.getCurrentListeners(), metadata.getUniqueListeners()) + lineEnd +
                    podcast.getString(R.string.metadata_peak_listeners,
                    metadata.getPeakListeners()) + lineEnd +
                    podcast.getString(R.string.metadata_max_listeners,
                    metadata.getMaxListeners()) + lineEnd +
                    podcast.getString(R.string.metadata_bitrate,
                    metadata.getBitrate());
        }

        // Fields that stream metadata does not fill are blanked, so nothing stale from a previous
        // item shows.
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoDescription = item.getDescription();
        Podcast3910.updateTrackInfoView(podcast);
        podcast.showingTrackInfo = true;
        Podcast3910.hideTrackInfoView(podcast);
        podcast.showDialog(2);
    }
}
