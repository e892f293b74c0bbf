/*
 * Callback for one AudioItem on Podcast3904 that rebuilds every trackInfo string on that screen
 * when stream metadata arrives. The order inside onStreamInfo matters. Dialog 3 and the pending
 * task are cleared first, then all six fields are written, and updateTrackInfoText runs only after
 * that. Finally showingTrackInfo is set, the scroll is reset and dialog 2 is shown.
 */
package com.mivorio.dev236075.app245542;

/**
 * Fills the track-info fields from stream metadata and shows dialog 2, after removing dialog 3 and
 * clearing the pending task.
 */
final class StreamInfoListener2
  implements MetadataListener
{
  final Podcast3904 podcast;
  /**
   * Supplies the title, which leads the dialog text whether or not stream data came back, and the
   * description.
   */
  final AudioItem item;

  StreamInfoListener2(Podcast3904 paramPodcast3904, AudioItem paramAudioItem)
  {
    this.podcast = paramPodcast3904;
    this.item = paramAudioItem;
  }

  @Override
  public final void onStreamInfo(StreamInfo paramStreamInfo)
  {
    // Removed before anything else, so dialog 3 goes away even for a null or empty result.
    this.podcast.removeDialog(3);
    Podcast3904.clearTrackInfoTask(this.podcast);
    // A null result and the value from StreamInfo.empty(), compared by reference, both give only
    // the item title with no stream block.
    if ((paramStreamInfo != null) && (paramStreamInfo != StreamInfo.empty()))
    {
      // Used both for the blank line under the title and between the five status lines.
      String str = System.getProperty("line.separator");
      // An empty song title leaves just the item title; otherwise the song follows two line breaks
      // below it.
      if (paramStreamInfo.getSongTitle().length() > 0)
        this.podcast.trackInfoTitle = (this.item.getTitle() + str + str + paramStreamInfo.getSongTitle());
      else
        this.podcast.trackInfoTitle = this.item.getTitle();
      // A status of 0 reads as offline; any other value reads as online.
      this.podcast.trackInfoShoutcast = ((paramStreamInfo.getStatus() != 0 ? this.podcast.getString(R.string.metadata_status_online) : this.podcast.getString(R.string.metadata_status_offline)) + str + this.podcast.getString(R.string.metadata_current_listeners, new Object[] { Integer.valueOf(paramStreamInfo.getCurrentListeners()), Integer.valueOf(paramStreamInfo.getUniqueListeners()) }) + str + this.podcast.getString(R.string.metadata_peak_listeners, new Object[] { Integer.valueOf(paramStreamInfo.getPeakListeners()) }) + str + this.podcast.getString(R.string.metadata_max_listeners, new Object[] { Integer.valueOf(paramStreamInfo.getMaxListeners()) }) + str + this.podcast.getString(R.string.metadata_bitrate, new Object[] { Integer.valueOf(paramStreamInfo.getBitrate()) }));
    }
    else
    {
      this.podcast.trackInfoTitle = this.item.getTitle();
      this.podcast.trackInfoShoutcast = "";
    }
    // Artist, album and year are always blanked so values from an earlier track do not stay on
    // screen.
    this.podcast.trackInfoArtist = "";
    this.podcast.trackInfoAlbum = "";
    this.podcast.trackInfoYear = "";
    // The description always comes from the item, never from the stream info, so both branches end
    // with the same text here.
    this.podcast.trackInfoDescription = this.item.getDescription();
    Podcast3904.updateTrackInfoText(this.podcast);
    this.podcast.showingTrackInfo = true;
    Podcast3904.resetTrackInfoScroll(this.podcast);
    this.podcast.showDialog(2);
  }
}
