/*
 * Receives stream info for one item and fills the podcast screen's track-info fields from it. It
 * first removes dialog 3 and stops the loading state, and finally shows dialog 2. Artist, album
 * and year are always cleared; the description always comes from the item.
 */
package com.mivorio.dev236075.app245542;

final class MetadataResultCallback implements MetadataListener {
    final Podcast3918 podcast;
    final AudioItem item;

    MetadataResultCallback(Podcast3918 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onStreamInfo(StreamInfo streamInfo) {
        podcast.removeDialog(3);
        Podcast3918.stopTrackInfoLoading(podcast);
        // A null or empty result falls back to the item title alone and an empty stream block.
        if (streamInfo != null && streamInfo != StreamInfo.empty()) {
            String newLine = System.getProperty("line.separator");
            // With a stream name, the title is the item title, two line separators, then the name,
            // so title and name are split by one blank line.
            if (streamInfo.getName().length() > 0) {
                podcast.trackInfoTitle = item.getTitle() + newLine + newLine + streamInfo.getName();
            } else {
                podcast.trackInfoTitle = item.getTitle();
            }
            // Six lines joined by the platform line separator: online or offline status, current
            // and total listeners, peak listeners, max listeners and bitrate.
            podcast.trackInfoShoutcast = (streamInfo.getOnlineFlag() != 0
                    ? podcast.getString(R.string.metadata_status_online) : podcast.getString(R.string.metadata_status_offline)) + newLine
                    + podcast.getString(R.string.metadata_current_listeners,
                            new Object[] {Integer.valueOf(streamInfo.getCurrentListeners()), Integer.valueOf(streamInfo.getTotalListeners())}) + newLine
                    + podcast.getString(R.string.metadata_peak_listeners, new Object[] {Integer.valueOf(streamInfo.getPeakListeners())}) + newLine
                    + podcast.getString(R.string.metadata_max_listeners, new Object[] {Integer.valueOf(streamInfo.getMaxListeners())}) + newLine
                    + podcast.getString(R.string.metadata_bitrate, new Object[] {Integer.valueOf(streamInfo.getBitrate())});
        } else {
            podcast.trackInfoTitle = item.getTitle();
            podcast.trackInfoShoutcast = "";
        }
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoDescription = item.getDescription();
        Podcast3918.prepareTrackInfoDialog(podcast);
        podcast.showingTrackInfo = true;
        Podcast3918.releaseTrackInfoRequest(podcast);
        podcast.showDialog(2);
    }
}
