/*
 * Turns StreamInfo for an item of Podcast3912 into track-info dialog content. The title gains the
 * current song after a blank line. The shoutcast text lists online status, current and unique
 * listeners, peak listeners, max listeners and bitrate, one per line, from string resources.
 * Artist, album and year stay blank.
 */
package com.mivorio.dev236075.app245542;

final class StreamStatsCallback implements MetadataListener {
  final Podcast3912 podcast;
  final AudioItem item;

  StreamStatsCallback(Podcast3912 podcast, AudioItem item) {
    this.podcast = podcast;
    this.item = item;
  }

  @Override // com.mivorio.dev236075.app245542.MetadataListener
  public final void onStreamInfo(StreamInfo info) {
    this.podcast.removeDialog(3);
    Podcast3912.resetTrackInfoState(this.podcast);
    // Null or the empty StreamInfo leaves just the item title and no stats text.
    if (info == null || info == StreamInfo.empty()) {
      podcast.trackInfoTitle = item.getTitle();
      podcast.trackInfoShoutcast = "";
    } else {
      // The platform line separator is used for every break.
      String newline = System.getProperty("line.separator");
      // Example: item title "News" and song title "Intro" give "News", two separators, then
      // "Intro"; an empty song title keeps just "News".
      if (info.getSongTitle().length() > 0) {
        podcast.trackInfoTitle = item.getTitle() + newline + newline + info.getSongTitle();
      } else {
        podcast.trackInfoTitle = item.getTitle();
      }
      StringBuilder status = new StringBuilder();
      // Any non-zero status counts as online.
      if (info.getStatus() != 0) {
        status.append(podcast.getString(R.string.metadata_status_online));
      } else {
        status.append(podcast.getString(R.string.metadata_status_offline));
      }
      status.append(newline);
      status.append(podcast.getString(R.string.metadata_current_listeners,
          Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners())));
      status.append(newline);
      status.append(podcast.getString(R.string.metadata_peak_listeners,
          Integer.valueOf(info.getPeakListeners())));
      status.append(newline);
      status.append(podcast.getString(R.string.metadata_max_listeners,
          Integer.valueOf(info.getMaxListeners())));
      status.append(newline);
      status.append(podcast.getString(R.string.metadata_bitrate,
          Integer.valueOf(info.getBitrate())));

      podcast.trackInfoShoutcast = status.toString();
    }

    podcast.trackInfoArtist = "";
    podcast.trackInfoAlbum = "";
    podcast.trackInfoYear = "";
    podcast.trackInfoDescription = item.getDescription();
    Podcast3912.populateTrackInfo(podcast);
    podcast.showingTrackInfo = true;
    Podcast3912.refreshTrackInfoView(podcast);
    podcast.showDialog(2);
  }
}
