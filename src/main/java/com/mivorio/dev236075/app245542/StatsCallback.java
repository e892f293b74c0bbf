/*
 * Turns stream statistics for one item into the podcast's track-info fields and shows them. A
 * non-empty song title is added below the item title, and a block of lines is built from the
 * status, the listener counts and the bitrate. Artist, album and year are blanked in both cases,
 * and dialog 3 gives way to dialog 2.
 */
package com.mivorio.dev236075.app245542;

final class StatsCallback implements MetadataListener {
    final Podcast3937 podcast;
    final AudioItem item;

    StatsCallback(Podcast3937 podcast3937, AudioItem audioItem) {
        this.podcast = podcast3937;
        this.item = audioItem;
    }

    @Override
    public final void onStreamInfo(StreamInfo info) {
        this.podcast.removeDialog(3);
        Podcast3937.clearTrackInfoTask(this.podcast);
        // Null, or the very instance StreamInfo.empty() returns (compared by identity), means no
        // stats: the title only, with stats blank.
        if (info == null || info == StreamInfo.empty()) {
            this.podcast.trackInfoTitle = this.item.getTitle();
            this.podcast.trackInfoShoutcast = "";
        } else {
            // Parts are joined with the platform line separator. For example, a result with a song
            // title becomes the item title, an empty line, then the song title.
            String property = System.getProperty("line.separator");
            // getSongTitle must be non-null here. An empty title leaves the item title on its own.
            if (info.getSongTitle().length() > 0) {
                this.podcast.trackInfoTitle = this.item.getTitle() + property + property + info.getSongTitle();
            } else {
                this.podcast.trackInfoTitle = this.item.getTitle();
            }
            // A non-zero status selects the online string and zero selects offline. Lines follow
            // for current with unique listeners, peak, maximum and bitrate, each formatted through
            // its string resource.
            this.podcast.trackInfoShoutcast = (info.getStatus() != 0 ? this.podcast.getString(R.string.metadata_status_online) : this.podcast.getString(R.string.metadata_status_offline)) + property + this.podcast.getString(R.string.metadata_current_listeners, new Object[]{Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners())}) + property + this.podcast.getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(info.getPeakListeners())}) + property + this.podcast.getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(info.getMaxListeners())}) + property + this.podcast.getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(info.getBitrate())});
        }
        this.podcast.trackInfoArtist = "";
        this.podcast.trackInfoAlbum = "";
        this.podcast.trackInfoYear = "";
        this.podcast.trackInfoDescription = this.item.getDescription();
        Podcast3937.prepareInfoDialog(this.podcast);
        this.podcast.showingTrackInfo = true;
        Podcast3937.finishTrackInfoRequest(this.podcast);
        this.podcast.showDialog(2);
    }
}
