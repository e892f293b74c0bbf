/*
 * A Runnable for Podcast3904 that swaps dialog 3 for dialog 2, filled from the AudioItem alone
 * instead of fetched track info.
 */
package com.mivorio.dev236075.app245542;

/**
 * Shows the track-info dialog with only the item's title and description, and every other field
 * blanked.
 */
final class ShowTrackInfoRunnable5
  implements Runnable
{
  final Podcast3904 podcast;
  final AudioItem item;

  ShowTrackInfoRunnable5(Podcast3904 paramPodcast3904, AudioItem paramAudioItem)
  {
    this.podcast = paramPodcast3904;
    this.item = paramAudioItem;
  }

  @Override
  public final void run()
  {
    this.podcast.removeDialog(3);
    // Both static helpers run before the fields are written, and updateTrackInfoText runs after
    // them, so it reads the item's title and description.
    Podcast3904.clearTrackInfoTask(this.podcast);
    // The scroll offset is reset before the text is replaced.
    Podcast3904.resetTrackInfoScroll(this.podcast);
    this.podcast.trackInfoTitle = this.item.getTitle();
    // Set to empty strings, not null, so nothing from an earlier track survives.
    this.podcast.trackInfoArtist = "";
    this.podcast.trackInfoAlbum = "";
    this.podcast.trackInfoYear = "";
    this.podcast.trackInfoShoutcast = "";
    this.podcast.trackInfoDescription = this.item.getDescription();
    Podcast3904.updateTrackInfoText(this.podcast);
    // Set before showDialog(2), so it is already true while that dialog is created.
    this.podcast.showingTrackInfo = true;
    this.podcast.showDialog(2);
  }
}
