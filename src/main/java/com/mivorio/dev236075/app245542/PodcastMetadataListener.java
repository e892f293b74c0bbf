/*
 * Builds stream info for an item and shows it on the Podcast3925 screen. With no info, or with the
 * StreamInfo.empty() instance, only the item title is shown. Otherwise the song title is added
 * below the item title, and a multi-line status block is formatted from string resources. Artist,
 * album and year are cleared, the description is copied, dialog 3 is removed and dialog 2 opened.
 */
package com.mivorio.dev236075.app245542;

final class PodcastMetadataListener implements MetadataListener {
    final Podcast3925 podcast;
    final AudioItem item;

    PodcastMetadataListener(Podcast3925 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onStreamInfo(StreamInfo streamInfo) {
        podcast.removeDialog(3);
        Podcast3925.clearCurrentLoader(podcast);
        // The empty case is matched by reference to the StreamInfo.empty() instance.
        if (streamInfo == null || streamInfo == StreamInfo.empty()) {
            podcast.trackInfoTitle = item.getTitle();
            podcast.trackInfoShoutcast = "";
        } else {
            // The system line separator splits the title parts and each status line.
            final String delimiter = System.getProperty("line.separator");
            if (streamInfo.getSongTitle().length() > 0) {
                // Two separators leave a blank line between item title and song title; an empty
                // song title keeps only the item title.
                podcast.trackInfoTitle = item.getTitle() + delimiter + delimiter +
                        streamInfo.getSongTitle();
            } else {
                podcast.trackInfoTitle = item.getTitle();
            }

            final StringBuilder builder = new StringBuilder();
            // Any nonzero status counts as online.
            if (streamInfo.getStatus() != 0) {
                builder.append(podcast.getString(R.string.metadata_status_online));
            } else {
                builder.append(podcast.getString(R.string.metadata_status_offline));
            }
            builder.append(delimiter);
            // Current listeners and the listener limit go into one formatted string as two
            // arguments.
            builder.append(podcast.getString(R.string.metadata_current_listeners,
                    streamInfo.getCurrentListeners(), streamInfo.getListenerLimit()));
            builder.append(delimiter);
            builder.append(podcast.getString(R.string.metadata_peak_listeners,
                    streamInfo.getPeakListeners()));
            builder.append(delimiter);
            builder.append(podcast.getString(R.string.metadata_max_listeners,
                    streamInfo.getMaxListeners()));
            builder.append(delimiter);
            builder.append(podcast.getString(R.string.metadata_bitrate,
                    streamInfo.getBitrate()));

            podcast.trackInfoShoutcast = builder.toString();
        }

        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";

        podcast.trackInfoDescription = item.getDescription();
        Podcast3925.resetTrackInfoScroll(podcast);
        podcast.showingTrackInfo = true;
        Podcast3925.clearTrackInfoItem(podcast);
        podcast.showDialog(2);
    }
}
