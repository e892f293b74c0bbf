/*
 * Receives track info for an item and shows dialog 2 with the item's title and description. When a
 * TrackInfo arrives, the artist, album and year fields take c(), d() and e().
 */
package com.mivorio.dev236075.app245542;

final class PodcastStreamInfoListener implements MetadataListener3 {

    PodcastStreamInfoListener(Podcast3940 podcast3940, AudioItem audioitem)
    {
        podcast = podcast3940;
        item = audioitem;
    }
	
    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        podcast.removeDialog(3);
        Podcast3940.clearTrackInfoItem(podcast);
        podcast.trackInfoTitle = item.getTitle();
        // A null TrackInfo empties those three fields, so no values from an earlier item remain.
        if (trackinfo != null)
        {
            podcast.trackInfoArtist = trackinfo.c();
            podcast.trackInfoAlbum = trackinfo.d();
            podcast.trackInfoYear = trackinfo.e();
        } else
        {
            podcast.trackInfoArtist = "";
            podcast.trackInfoAlbum = "";
            podcast.trackInfoYear = "";
        }
        // The stream field is always blank here; only the stream-info listener fills it.
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();
        Podcast3940.resetTrackInfoScroll(podcast);
        // Set just before the dialog opens; the dialog listeners reset it on cancel or click.
        podcast.showingTrackInfo = true;
        Podcast3940.clearTrackInfoTask(podcast);
        podcast.showDialog(2);
    }
	
    final Podcast3940 podcast;
    final AudioItem item;
}
