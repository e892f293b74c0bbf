/*
 * Receives track metadata for one AudioItem and fills the podcast's track info fields, then
 * replaces dialog 3 with dialog 2. Title and description always come from the item. Artist, album
 * and year come from the metadata, or become empty strings when it is null. The shoutcast field is
 * always cleared.
 */
package com.mivorio.dev236075.app245542;

final class TrackInfoListener
  implements MetadataListener3
{
  final Podcast3904 podcast;
  final AudioItem item;

  TrackInfoListener(Podcast3904 paramPodcast3904, AudioItem paramAudioItem)
  {
    this.podcast = paramPodcast3904;
    this.item = paramAudioItem;
  }

  @Override
  public final void onTrackInfo(TrackInfo paramTrackInfo)
  {
    this.podcast.removeDialog(3);
    Podcast3904.clearTrackInfoTask(this.podcast);
    this.podcast.trackInfoTitle = this.item.getTitle();
    if (paramTrackInfo != null)
    {
      this.podcast.trackInfoArtist = paramTrackInfo.getArtist();
      this.podcast.trackInfoAlbum = paramTrackInfo.getAlbum();
      this.podcast.trackInfoYear = paramTrackInfo.getYear();
    }
    else
    {
      this.podcast.trackInfoArtist = "";
      this.podcast.trackInfoAlbum = "";
      this.podcast.trackInfoYear = "";
    }
    this.podcast.trackInfoShoutcast = "";
    this.podcast.trackInfoDescription = this.item.getDescription();
    // The text is rebuilt only after every field is set, so it reflects this track's values before
    // the flag is set and the dialog is shown.
    Podcast3904.updateTrackInfoText(this.podcast);
    this.podcast.showingTrackInfo = true;
    Podcast3904.resetTrackInfoScroll(this.podcast);
    this.podcast.showDialog(2);
  }
}
