/*
 * Receives stream metadata for one playlist item and fills the Podcast3934 track info fields from
 * it. It then closes dialog 3 and shows dialog 2. With usable info, the title gains the stream
 * description and a multi-line status block is built. Otherwise only the item's title and
 * description are shown.
 */
package com.mivorio.dev236075.app245542;

final class StreamInfoCallbackAlt implements MetadataListener {
   final Podcast3934 podcast;
   final AudioItem item;

   StreamInfoCallbackAlt(Podcast3934 podcast, AudioItem item) {
      this.podcast = podcast;
      this.item = item;
   }

   @Override
   public final void onStreamInfo(StreamInfo info) {
      // Old track info is cleared before new values are written, so no field from an earlier item
      // remains.
      this.podcast.removeDialog(3);
      Podcast3934.clearTrackInfo(this.podcast);
      // A null result and the shared StreamInfo.empty() instance both take the plain-title path;
      // the second test compares by identity.
      if(info != null && info != StreamInfo.empty()) {
         String eof = System.getProperty("line.separator");
         // For example, title "A" and description "B" give "A", two line separators, then "B". An
         // empty description leaves just the title.
         if(info.getDescription().length() > 0) {
            this.podcast.trackInfoTitle = this.item.getTitle() + eof + eof + info.getDescription();
         } else {
            this.podcast.trackInfoTitle = this.item.getTitle();
         }

         int state = info.getOnlineStatus();
         StringBuilder sb;
         String line;
         // Any nonzero status counts as online. Both branches build the same five lines: status,
         // current and unique listeners, peak, maximum and bitrate. The lines are joined by the
         // platform line separator, with none after the last, and only the first line's text
         // differs.
         if(state != 0) {
            line = this.podcast.getString(R.string.metadata_status_online);
            sb = (new StringBuilder(line)).append(eof);
            line = this.podcast.getString(R.string.metadata_current_listeners, new Object[]{Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners())});
            sb = sb.append(line).append(eof);
            line = this.podcast.getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(info.getPeakListeners())});
            sb = sb.append(line).append(eof);
            line = this.podcast.getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(info.getMaxListeners())});
            sb = sb.append(line).append(eof);
            line = this.podcast.getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(info.getBitrate())});
            this.podcast.trackInfoShoutcast = sb.append(line).toString();
         } else {
            line = this.podcast.getString(R.string.metadata_status_offline);
            sb = (new StringBuilder(line)).append(eof);
            line = this.podcast.getString(R.string.metadata_current_listeners, new Object[]{Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners())});
            sb = sb.append(line).append(eof);
            line = this.podcast.getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(info.getPeakListeners())});
            sb = sb.append(line).append(eof);
            line = this.podcast.getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(info.getMaxListeners())});
            sb = sb.append(line).append(eof);
            line = this.podcast.getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(info.getBitrate())});
            this.podcast.trackInfoShoutcast = sb.append(line).toString();
         }
      } else {
         this.podcast.trackInfoTitle = this.item.getTitle();
         this.podcast.trackInfoShoutcast = "";
      }

      // Streams carry no artist, album or year here, so these fields are always blank on this
      // path.
      this.podcast.trackInfoArtist = "";
      this.podcast.trackInfoAlbum = "";
      this.podcast.trackInfoYear = "";
      this.podcast.trackInfoDescription = this.item.getDescription();
      Podcast3934.resetTrackInfoScroll(this.podcast);
      this.podcast.showingTrackInfo = true;
      // The task is cleared only after every field is set, just before the dialog opens.
      Podcast3934.clearTrackInfoTask(this.podcast);
      this.podcast.showDialog(2);
   }
}
