/*
 * Runs when a live stream's status arrives for a Podcast3902 item: it closes dialog 3, clears the
 * podcast's trackInfoItem and trackInfoTask, fills the trackInfo text fields from the StreamInfo
 * (or from the item alone when there is none), then opens dialog 2. Unlike its siblings it writes
 * these podcast fields directly rather than through helper calls. Every text field is written on
 * every call.
 */
package com.mivorio.dev236075.app245542;

/**
 * Podcast3902's stream info listener, as its siblings' (StreamInfoCallback for Podcast3917): fills the
 * track info fields from the stream status and swaps dialog 3 for dialog 2.
 */
final class LiveStreamCallback6 implements com.mivorio.dev236075.app245542.MetadataListener {
    /**
     * Gives the title and description; its title is used whether or not the stream answered.
     */
    final com.mivorio.dev236075.app245542.AudioItem item;
    final com.mivorio.dev236075.app245542.Podcast3902 podcast;

    LiveStreamCallback6(com.mivorio.dev236075.app245542.Podcast3902 podcast, com.mivorio.dev236075.app245542.AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onStreamInfo(com.mivorio.dev236075.app245542.StreamInfo streamInfo) {
        this.podcast.removeDialog(3);
        // Cleared before any text is built, so no earlier item stays attached to the new text.
        this.podcast.trackInfoItem = null;
        // != against StreamInfo.empty() is an identity check, not equals.
        if (streamInfo != null && streamInfo != com.mivorio.dev236075.app245542.StreamInfo.empty()) {
            // Read once here; the same separator joins the title lines and the status lines.
            String lineSeparator = System.getProperty("line.separator");
            // The current song goes after a blank line: title "News" and song "Live" give "News",
            // an empty line, then "Live".
            if (streamInfo.getCurrentSong().length() > 0) {
                this.podcast.trackInfoTitle = this.item.getTitle() + lineSeparator + lineSeparator + streamInfo.getCurrentSong();
            } else {
                this.podcast.trackInfoTitle = this.item.getTitle();
            }
            // Status 0 reads offline and any other value online. Five lines follow: status,
            // current and unique listeners, peak, max, bitrate.
            this.podcast.trackInfoShoutcast = (streamInfo.getStatus() != 0 ? this.podcast.getString(R.string.metadata_status_online) : this.podcast.getString(R.string.metadata_status_offline)) + lineSeparator
                + this.podcast.getString(R.string.metadata_current_listeners, Integer.valueOf(streamInfo.getCurrentListeners()), Integer.valueOf(streamInfo.getUniqueListeners())) + lineSeparator
                + this.podcast.getString(R.string.metadata_peak_listeners, Integer.valueOf(streamInfo.getPeakListeners())) + lineSeparator
                + this.podcast.getString(R.string.metadata_max_listeners, Integer.valueOf(streamInfo.getMaxListeners())) + lineSeparator
                + this.podcast.getString(R.string.metadata_bitrate, Integer.valueOf(streamInfo.getBitrate()));
        } else {
            // Null or StreamInfo.empty() means there is no stream data, so only the item title is
            // shown and the status text is cleared.
            this.podcast.trackInfoTitle = this.item.getTitle();
            this.podcast.trackInfoShoutcast = "";
        }
        // Stream metadata gives no artist, album or year, so these are always blank.
        this.podcast.trackInfoArtist = "";
        this.podcast.trackInfoAlbum = "";
        this.podcast.trackInfoYear = "";
        this.podcast.trackInfoDescription = this.item.getDescription();
        // Each new text starts with trackInfoScrollY at 0 rather than the previous value.
        this.podcast.trackInfoScrollY = 0;
        this.podcast.showingTrackInfo = true;
        // Cleared just before the dialog opens, after showingTrackInfo is set.
        this.podcast.trackInfoTask = null;
        this.podcast.showDialog(2);
    }
}
