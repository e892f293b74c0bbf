/*
 * Callback for track info on a Podcast3896 item: it closes dialog 3, takes title and description
 * from the item and artist, album and year from the result, then marks the info as shown and opens
 * dialog 2.
 */
package com.mivorio.dev236075.app245542;

final class MetadataLoadedCallback implements MetadataListener3
{
    final Podcast3896 podcast;
    final AudioItem item;

   MetadataLoadedCallback(Podcast3896 podcast, AudioItem item)
   {
      this.podcast = podcast;
      this.item = item;
   }

   public final void onTrackInfo(TrackInfo result)
   {
       this.podcast.removeDialog(3);
       this.podcast.resetTrackInfo();
       this.podcast.trackInfoTitle = this.item.getTitle();
      // A null result gives empty artist, album and year strings.
      if(result != null)
      {
          this.podcast.trackInfoArtist = result.getArtist();
          this.podcast.trackInfoAlbum = result.getAlbum();
          this.podcast.trackInfoYear = result.getYear();
      }
      else
      {
          this.podcast.trackInfoArtist = "";
          this.podcast.trackInfoAlbum = "";
          this.podcast.trackInfoYear = "";
      }

      this.podcast.trackInfoShoutcast = "";
      this.podcast.trackInfoDescription = this.item.getDescription();
      this.podcast.updateTrackInfoViews();
      Podcast3896 owner = this.podcast;
      owner.showingTrackInfo = true;
      owner.refreshTrackInfoDialog();
      this.podcast.showDialog(2);
   }
}
