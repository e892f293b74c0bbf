/*
 * Shows the track-info dialog for an item of Podcast3912 without fetched metadata. It removes
 * dialog 3, resets and refreshes the info state and fills only the title and description, leaving
 * the other fields blank. It then marks the info as showing and opens dialog 2.
 */
package com.mivorio.dev236075.app245542;

final class LoadTrackInfoRunnable implements Runnable {
  final Podcast3912 podcast;
  final AudioItem item;

  LoadTrackInfoRunnable(Podcast3912 podcast, AudioItem item) {
    this.podcast = podcast;
    this.item = item;
  }

  @Override // java.lang.Runnable
  public final void run() {
    podcast.removeDialog(3);
    Podcast3912.resetTrackInfoState(podcast);
    Podcast3912.refreshTrackInfoView(podcast);
    podcast.trackInfoTitle = item.getTitle();
    podcast.trackInfoArtist = "";
    podcast.trackInfoAlbum = "";
    podcast.trackInfoYear = "";
    podcast.trackInfoShoutcast = "";
    podcast.trackInfoDescription = item.getDescription();
    Podcast3912.populateTrackInfo(podcast);
    podcast.showingTrackInfo = true;
    podcast.showDialog(2);
  }
}
