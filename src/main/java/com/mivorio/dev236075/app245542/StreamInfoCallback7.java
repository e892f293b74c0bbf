/*
 * Receives TrackInfo for an item of Podcast3912 and shows dialog 2 with the item's title and
 * description plus the info's artist, album and year. The shoutcast text is always blank, and
 * refreshTrackInfoView runs after populateTrackInfo.
 */
package com.mivorio.dev236075.app245542;

final class StreamInfoCallback7 implements MetadataListener3 {
  final Podcast3912 podcast;
  final AudioItem item;

  StreamInfoCallback7(Podcast3912 podcast, AudioItem item) {
    this.podcast = podcast;
    this.item = item;
  }

  @Override // com.mivorio.dev236075.app245542.MetadataListener3
  public final void onTrackInfo(TrackInfo info) {
    podcast.removeDialog(3);
    Podcast3912.resetTrackInfoState(this.podcast);
    podcast.trackInfoTitle = item.getTitle();
    // With null info the three metadata fields become empty strings.
    if (info != null) {
      podcast.trackInfoArtist = info.getArtist();
      podcast.trackInfoAlbum = info.getAlbum();
      podcast.trackInfoYear = info.getYear();
    } else {
      podcast.trackInfoArtist = "";
      podcast.trackInfoAlbum = "";
      podcast.trackInfoYear = "";
    }

    podcast.trackInfoShoutcast = "";
    podcast.trackInfoDescription = item.getDescription();
    Podcast3912.populateTrackInfo(this.podcast);
    podcast.showingTrackInfo = true;
    Podcast3912.refreshTrackInfoView(this.podcast);
    podcast.showDialog(2);
  }
}
