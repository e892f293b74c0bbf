/*
 * Receives stream metadata for one item on the Podcast3938 screen. It fills the screen's
 * track-info fields, then closes dialog 3 and shows dialog 2.
 */
package com.mivorio.dev236075.app245542;

final class MetadataLoadedListener2 implements MetadataListener {
    private final Podcast3938 podcast;
    private final AudioItem item;

    MetadataLoadedListener2(Podcast3938 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onStreamInfo(StreamInfo streamInfo) {
        podcast.removeDialog(3);
        Podcast3938.clearTrackInfoItem(podcast);
        // StreamInfo.empty() is compared by reference with !=. Null or that object falls back to
        // the item's title and a blank stream text.
        if (streamInfo != null && streamInfo != StreamInfo.empty()) {
            String separator = System.getProperty("line.separator");
            // With a song title, the field becomes, for example, "Show", a blank line, then
            // "Song".
            if (streamInfo.getSongTitle().length() > 0) {
                podcast.trackInfoTitle = item.getTitle() + separator + separator + streamInfo.getSongTitle();
            } else {
                podcast.trackInfoTitle = item.getTitle();
            }
            // Five lines joined by the platform line separator: offline when the stream status is
            // 0 and online otherwise, then current and unique listeners, peak, max and bitrate.
            podcast.trackInfoShoutcast = (streamInfo.getStreamStatus() == 0
                            ? podcast.getString(R.string.metadata_status_offline)
                            : podcast.getString(R.string.metadata_status_online)) + separator
                    + podcast.getString(R.string.metadata_current_listeners, streamInfo.getCurrentListeners(), streamInfo.getUniqueListeners()) + separator
                    + podcast.getString(R.string.metadata_peak_listeners, streamInfo.getPeakListeners()) + separator
                    + podcast.getString(R.string.metadata_max_listeners, streamInfo.getMaxListeners()) + separator
                    + podcast.getString(R.string.metadata_bitrate, streamInfo.getBitrate());
        } else {
            podcast.trackInfoTitle = item.getTitle();
            podcast.trackInfoShoutcast = "";
        }
        // Tag fields are always blank for stream metadata.
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoDescription = item.getDescription();
        Podcast3938.resetTrackInfoScroll(podcast);
        podcast.showingTrackInfo = true;
        // The task is cleared before showDialog, so the dialog opens with no task pending.
        Podcast3938.clearTrackInfoTask(podcast);
        podcast.showDialog(2);
    }
}
