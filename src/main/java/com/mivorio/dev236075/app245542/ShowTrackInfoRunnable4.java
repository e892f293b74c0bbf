/*
 * Opens track-info dialog 2 for an item of Podcast3911 with only the title and description filled,
 * after removing dialog 3. Unlike ShowMetadataCallback3, it refreshes the view before setting
 * fields rather than after populating them.
 */
package com.mivorio.dev236075.app245542;

final class ShowTrackInfoRunnable4 implements Runnable {
  final Podcast3911 podcast;
  final AudioItem item;

  ShowTrackInfoRunnable4(Podcast3911 podcast, AudioItem item) {
    this.podcast = podcast;
    this.item = item;
  }

  @Override // java.lang.Runnable
  public final void run() {
    podcast.removeDialog(3);
    Podcast3911.resetTrackInfoState(this.podcast);
    Podcast3911.refreshTrackInfoView(this.podcast);
    podcast.trackInfoTitle = item.getTitle();
    podcast.trackInfoArtist = "";
    podcast.trackInfoAlbum = "";
    podcast.trackInfoYear = "";
    podcast.trackInfoShoutcast = "";
    podcast.trackInfoDescription = item.getDescription();
    Podcast3911.populateTrackInfo(this.podcast);
    podcast.showingTrackInfo = true;
    podcast.showDialog(2);
  }
}
