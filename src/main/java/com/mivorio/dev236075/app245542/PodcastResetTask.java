/*
 * Shows dialog 2 filled only with the item's title and description, blanking the artist, album,
 * year and stream fields.
 */
package com.mivorio.dev236075.app245542;

final class PodcastResetTask implements Runnable {

    PodcastResetTask(Podcast3940 podcast3940, AudioItem audioitem)
    {
        podcast = podcast3940;
        item = audioitem;
    }
	
    public final void run()
    {
        // Removes dialog 3 and clears the pending item and task before dialog 2 is shown, as the
        // info listeners also do.
        podcast.removeDialog(3);
        Podcast3940.clearTrackInfoItem(podcast);
        Podcast3940.clearTrackInfoTask(podcast);
        podcast.trackInfoTitle = item.getTitle();
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();
        Podcast3940.resetTrackInfoScroll(podcast);
        // Set before the dialog opens; the dialog's cancel and click listeners reset it.
        podcast.showingTrackInfo = true;
        podcast.showDialog(2);
    }
	
    final Podcast3940 podcast;
    final AudioItem item;
}
