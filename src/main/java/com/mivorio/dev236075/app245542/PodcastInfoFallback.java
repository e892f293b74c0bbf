/*
 * Runnable that shows track info built only from the item itself: it removes dialog 3, dismisses
 * menus and finishes the track info task. It takes the title and description from the item, blanks
 * the artist, album, year and stream fields, sets showingTrackInfo and shows dialog 2.
 */
package com.mivorio.dev236075.app245542;

final class PodcastInfoFallback implements Runnable {
   private final Podcast3894 podcast;
   private final AudioItem item;
   
   PodcastInfoFallback(final Podcast3894 podcast, final AudioItem item) {
      this.podcast = podcast;
      this.item = item;
   }

   @Override
   public void run() {
      podcast.removeDialog(3);
      podcast.dismissMenus();
      podcast.finishTrackInfoTask();
      podcast.trackInfoTitle = item.getTitle();
      podcast.trackInfoArtist = "";
      podcast.trackInfoAlbum = "";
      podcast.trackInfoYear = "";
      podcast.trackInfoShoutcast = "";
      podcast.trackInfoDescription = item.getDescription();
      podcast.configureProducts();
      podcast.showingTrackInfo = true;
      podcast.showDialog(2);
   }
}
