/*
 * Callback for stream info on a Podcast3897 item: it closes dialog 3, fills the screen's track
 * info fields from the item and the result, marks the info as shown and opens dialog 2.
 */
package com.mivorio.dev236075.app245542;

final class MetadataDialogCallback2 implements MetadataListener
{
    final Podcast3897 podcast;
    final AudioItem item;

   MetadataDialogCallback2(Podcast3897 podcast, AudioItem item)
   {
      this.podcast = podcast;
      this.item = item;
   }

   public final void onStreamInfo(StreamInfo info)
   {
       this.podcast.removeDialog(3);
       this.podcast.resetTrackInfo();
      // A null or empty result keeps only the item's title and leaves the Shoutcast text empty.
      if(info != null && info != StreamInfo.empty())
      {
         String separator = System.getProperty("line.separator");
         // A non-empty description follows the title after a blank line: title, two separators,
         // then the description.
         if(info.getDescription().length() > 0)
         {
            this.podcast.trackInfoTitle = this.item.getTitle() + separator + separator + info.getDescription();
         }
         else
         {
            this.podcast.trackInfoTitle = this.item.getTitle();
         }

         String status;
         // Any non-zero status counts as online.
         if(info.getStatus() != 0)
         {
             status = this.podcast.getString(R.string.metadata_status_online);
         }
         else
         {
             status = this.podcast.getString(R.string.metadata_status_offline);
         }

         // Five lines joined by the platform line separator: status, current and unique listeners,
         // peak, maximum and bitrate, each built from a string resource with its numbers filled
         // in.
         this.podcast.trackInfoShoutcast = new StringBuilder()
               .append(status).append(separator)
               .append(this.podcast.getString(R.string.metadata_current_listeners,
                     Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners()))).append(separator)
               .append(this.podcast.getString(R.string.metadata_peak_listeners, Integer.valueOf(info.getPeakListeners()))).append(separator)
               .append(this.podcast.getString(R.string.metadata_max_listeners, Integer.valueOf(info.getMaxListeners()))).append(separator)
               .append(this.podcast.getString(R.string.metadata_bitrate, Integer.valueOf(info.getBitrate()))).toString();
      }
      else
      {
          this.podcast.trackInfoTitle = this.item.getTitle();
          this.podcast.trackInfoShoutcast = "";
      }

      // Artist, album and year are blanked on both paths; the description always comes from the
      // item.
      this.podcast.trackInfoArtist = "";
      this.podcast.trackInfoAlbum = "";
      this.podcast.trackInfoYear = "";
      this.podcast.trackInfoDescription = this.item.getDescription();
      this.podcast.updateTrackInfoViews();
      Podcast3897 owner = this.podcast;
      owner.showingTrackInfo = true;
      owner.refreshTrackInfoDialog();
      this.podcast.showDialog(2);
   }
}
