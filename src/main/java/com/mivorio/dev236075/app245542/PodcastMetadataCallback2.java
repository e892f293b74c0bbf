/*
 * Receives stream metadata for one item and fills in the playlist screen's track-info fields. It
 * first hides the progress indicators, then builds the title and a block of listener and bitrate
 * stats when metadata is present. It fills the remaining fields, updates the views, and shows
 * dialog 2.
 */
package com.mivorio.dev236075.app245542;

/**
 * Callback when metadata is received
 */
final class PodcastMetadataCallback2 implements MetadataListener
{
    final Podcast3901 podcast;
    final AudioItem item;

    PodcastMetadataCallback2(Podcast3901 podcast, AudioItem item)
    {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onStreamInfo(final StreamInfo streamInfo)
    {
        // Hide progress dialog if appropriate
        podcast.removeDialog(3);
        Podcast3901.hideRefreshProgress(podcast);

        // Fill in the track info
        if (streamInfo == null || streamInfo == StreamInfo.empty()) {
            podcast.trackInfoTitle = item.getTitle();
            podcast.trackInfoShoutcast = "";
        } else {
            // The platform line separator joins every part of the text, so each line break matches
            // the system's convention.
            String sep = System.getProperty("line.separator");

            // A song title is added after a blank line, for example "Item" + sep + sep + "Song".
            // An empty song title leaves only the item title.
            if (streamInfo.getSongTitle().length() > 0) {
                podcast.trackInfoTitle = item.getTitle() + sep + sep + streamInfo.getSongTitle();
            } else {
                podcast.trackInfoTitle = item.getTitle();
            }

            String currentText;
            // Any non-zero status counts as online, and zero counts as offline.
            if (streamInfo.getStatus() != 0) {
                currentText = podcast.getString(R.string.metadata_status_online);
            } else {
                currentText = podcast.getString(R.string.metadata_status_offline);
            }

            currentText += sep;
            // The listener, peak, max and bitrate lines each fill format arguments in the string
            // resources from the stream's counts. Each line is preceded by a separator.
            currentText += podcast.getString(R.string.metadata_current_listeners,
                    new Object[] {Integer.valueOf(streamInfo.getCurrentListeners()),
                    Integer.valueOf(streamInfo.getUniqueListeners())});

            currentText += sep;
            currentText += podcast.getString(R.string.metadata_peak_listeners,
                    new Object[] {Integer.valueOf(streamInfo.getPeakListeners())});

            currentText += sep;
            currentText += podcast.getString(R.string.metadata_max_listeners,
                    new Object[] {Integer.valueOf(streamInfo.getMaxListeners())});

            currentText += sep;
            currentText += podcast.getString(R.string.metadata_bitrate,
                    new Object[] {Integer.valueOf(streamInfo.getBitrate())});

            podcast.trackInfoShoutcast = currentText;
        }

        // Artist, album and year are not part of stream metadata, so they are blanked to clear
        // values from an earlier dialog.
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoDescription = item.getDescription();
        Podcast3901.updateTrackInfoViews(podcast);

        // Show a dialog to display the track info
        podcast.showingTrackInfo = true;
        // resetTrackInfo runs after the views are updated and the flag is set, right before the
        // dialog is shown.
        Podcast3901.resetTrackInfo(podcast);
        podcast.showDialog(2);
    }
}
