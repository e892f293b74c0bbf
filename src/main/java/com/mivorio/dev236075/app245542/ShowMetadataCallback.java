/*
 * Fills the podcast's track info fields from stream metadata for one item, then shows dialog 2
 * after removing dialog 3 and clearing the loading state. Without metadata only the item title is
 * kept. With metadata the song title is appended, and a status block lists online state,
 * listeners, peak, maximum and bitrate from string resources.
 */
package com.mivorio.dev236075.app245542;

final class ShowMetadataCallback implements MetadataListener {
    final Podcast3909 podcast;
    final AudioItem item;
    
    ShowMetadataCallback(Podcast3909 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onStreamInfo(StreamInfo metadata) {
        podcast.removeDialog(3);
        podcast.clearLoadingState();
        // Both null and the shared empty instance, compared by reference, count as no metadata.
        if (metadata == null || metadata == StreamInfo.empty()) {
            podcast.trackInfoTitle = item.getTitle();
            podcast.trackInfoShoutcast = "";
        } else {
            String lineEnd = System.getProperty("line.separator");
            // For example, item title "News" and song "Intro" give "News", a blank line, then
            // "Intro", using the platform line separator.
            if (metadata.getSongTitle().length() > 0) {
                podcast.trackInfoTitle = item.getTitle() + lineEnd + lineEnd +
                        metadata.getSongTitle();
            } else {
                podcast.trackInfoTitle = item.getTitle();
            }
            String status;
            // A server status of 0 reads as offline; any other value reads as online.
            if (metadata.getServerStatus() == 0) {
                status = podcast.getString(R.string.metadata_status_offline);
            } else {
                status = podcast.getString(R.string.metadata_status_online);
            }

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

        // Artist, album and year are blanked so that values from an earlier display do not remain.
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoDescription = item.getDescription();
        Podcast3909.updateTrackInfoView(podcast);
        podcast.showingTrackInfo = true;
        Podcast3909.hideTrackInfoView(podcast);
        podcast.showDialog(2);
    }
}
