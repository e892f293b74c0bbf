/*
 * Receives stream metadata for an audio item and turns it into the playlist screen's track info
 * fields, then removes dialog 3 and shows dialog 2. With usable stream info, the stream
 * description is appended to the title, and a multi-line block lists online status, listener
 * counts, peak, maximum and bitrate. Otherwise only the item title and description are used.
 */
package com.mivorio.dev236075.app245542;

final class MetadataCallback2 implements MetadataListener {

    /** Parent podcast. */
    final Podcast3927 podcast;

    /** Target item. */
    final AudioItem item;

    /**
     * Constructor.
     *
     * @param podcast    Podcast3927 playlist.
     * @param item       Target audio item.
     */
    MetadataCallback2(final Podcast3927 podcast,
                             final AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public void onStreamInfo(final StreamInfo stream) {
        podcast.removeDialog(3);

        // Release task reference.
        Podcast3927.clearTrackInfoTask(podcast);

        // Populate fields.
        if (stream != null && stream != StreamInfo.empty()) {
            // Stream info equal to StreamInfo.empty() is treated like null, and lines are joined
            // with the platform line separator.
            String newline =
                System.getProperty("line.separator");

            // Set title with stream description.
            if (stream.getDescription().length() > 0) {
                // A description leaves a blank line after the title: title, two separators, then
                // the description.
                podcast.trackInfoTitle = item.getTitle() + newline + newline + stream.getDescription();
            }
            else {
                podcast.trackInfoTitle = item.getTitle();
            }

            // Build stream info block.
            String status;
            // Any non-zero status counts as online.
            if (stream.getStatus() != 0) {
                status = podcast.getString(R.string.metadata_status_online);
            }
            else {
                status = podcast.getString(R.string.metadata_status_offline);
            }
            // Each line is a formatted string resource; the current-listeners line takes both the
            // current and the unique counts.
            podcast.trackInfoShoutcast = status + newline + podcast.getString(R.string.metadata_current_listeners,
                stream.getCurrentListeners(),
                stream.getUniqueListeners()) + newline + podcast.getString(R.string.metadata_peak_listeners,
                stream.getPeakListeners()) + newline + podcast.getString(R.string.metadata_max_listeners,
                stream.getMaxListeners()) + newline + podcast.getString(R.string.metadata_bitrate,
                stream.getBitrate());
        }

        else {
            podcast.trackInfoTitle = item.getTitle();
            podcast.trackInfoShoutcast = "";
        }

        // Artist, album and year are blanked in both branches.
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoDescription = item.getDescription();

        // Refresh views.
        Podcast3927.clearTrackInfoScrollY(podcast);

        // Display updated dialog.
        podcast.showingTrackInfo = true;
        // The pending item is cleared only after the fields are set, just before the dialog is
        // shown.
        Podcast3927.clearTrackInfoItem(podcast);
        podcast.showDialog(2);
    }
}
