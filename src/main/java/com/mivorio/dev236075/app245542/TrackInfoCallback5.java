/*
 * Receives track info for one item, fills the Podcast3933 track info fields and replaces dialog 3
 * with dialog 2. The title and description always come from the item. Artist, album and year come
 * from the info, or stay blank when it is null.
 */
package com.mivorio.dev236075.app245542;

final class TrackInfoCallback5 implements MetadataListener3 {
   final Podcast3933 podcast;
   final AudioItem item;

   TrackInfoCallback5(Podcast3933 podcast, AudioItem item) {
      this.podcast = podcast;
      this.item = item;
   }

   @Override
   public final void onTrackInfo(TrackInfo info) {
      this.podcast.removeDialog(3);
      Podcast3933.clearTrackInfo(this.podcast);
      this.podcast.trackInfoTitle = this.item.getTitle();
      if(info != null) {
         this.podcast.trackInfoArtist = info.getArtist();
         this.podcast.trackInfoAlbum = info.getAlbum();
         this.podcast.trackInfoYear = info.getYear();
      } else {
         this.podcast.trackInfoArtist = "";
         this.podcast.trackInfoAlbum = "";
         this.podcast.trackInfoYear = "";
      }

      // The stream status block has no place in this path, so that field is blank.
      this.podcast.trackInfoShoutcast = "";
      this.podcast.trackInfoDescription = this.item.getDescription();
      Podcast3933.resetTrackInfoScroll(this.podcast);
      this.podcast.showingTrackInfo = true;
      Podcast3933.clearTrackInfoTask(this.podcast);
      this.podcast.showDialog(2);
   }
}
