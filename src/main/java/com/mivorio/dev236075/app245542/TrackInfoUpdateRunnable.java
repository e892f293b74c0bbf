/*
 * Removes dialog 3 and clears any earlier info and task. It then shows dialog 2 with only the
 * item's own title and description, and every other track info field blank.
 */
package com.mivorio.dev236075.app245542;

final class TrackInfoUpdateRunnable implements Runnable {
   final Podcast3933 podcast;
   final AudioItem item;

   TrackInfoUpdateRunnable(Podcast3933 podcast, AudioItem item) {
      this.podcast = podcast;
      this.item = item;
   }

   @Override
   public final void run() {
      this.podcast.removeDialog(3);
      Podcast3933.clearTrackInfo(this.podcast);
      Podcast3933.clearTrackInfoTask(this.podcast);
      this.podcast.trackInfoTitle = this.item.getTitle();
      this.podcast.trackInfoArtist = "";
      this.podcast.trackInfoAlbum = "";
      this.podcast.trackInfoYear = "";
      this.podcast.trackInfoShoutcast = "";
      this.podcast.trackInfoDescription = this.item.getDescription();
      Podcast3933.resetTrackInfoScroll(this.podcast);
      this.podcast.showingTrackInfo = true;
      this.podcast.showDialog(2);
   }
}
