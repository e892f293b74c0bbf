/*
 * Runnable that closes dialog 3, resets and refreshes the track info state, fills title and
 * description from the item with the other fields blank, and shows dialog 2.
 */
package com.mivorio.dev236075.app245542;

final class MetadataFallbackTask implements Runnable
{
    final Podcast3896 podcast;
    final AudioItem item;

   MetadataFallbackTask(Podcast3896 podcast, AudioItem item)
   {
      this.podcast = podcast;
      this.item = item;
   }

   public final void run()
   {
       this.podcast.removeDialog(3);
       this.podcast.resetTrackInfo();
       this.podcast.refreshTrackInfoDialog();
       this.podcast.trackInfoTitle = this.item.getTitle();
       this.podcast.trackInfoArtist = "";
       this.podcast.trackInfoAlbum = "";
      this.podcast.trackInfoYear = "";
      this.podcast.trackInfoShoutcast = "";
      this.podcast.trackInfoDescription = this.item.getDescription();
      this.podcast.updateTrackInfoViews();
      // The refresh here runs before the fields are filled, and the flag is set right before the
      // dialog is shown.
      this.podcast.showingTrackInfo = true;
      this.podcast.showDialog(2);
   }
}
