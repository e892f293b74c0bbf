/*
 * Receives track tags for an item and fills the podcast's track-info fields before showing dialog
 * 2. Title and description come from the item. Artist, album and year come from the TrackInfo, or
 * are empty strings when it is null, and the status text is always empty. Dialog 3 is removed and
 * the fields reset first; afterwards the scroll is reset, showingTrackInfo is set and the task
 * reference is cleared.
 */
package com.mivorio.dev236075.app245542;

final class TrackInfoCallback4
    implements MetadataListener3 {
    final Podcast3929 podcast;
    final AudioItem item;

    TrackInfoCallback4(Podcast3929 podcast3929, AudioItem audioitem) {
        podcast = podcast3929;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        podcast.removeDialog(3);
        Podcast3929.resetTrackInfo(podcast);
        podcast.trackInfoTitle = item.getTitle();
        if (trackinfo != null) {
            podcast.trackInfoArtist = trackinfo.getArtist();
            podcast.trackInfoAlbum = trackinfo.getAlbum();
            podcast.trackInfoYear = trackinfo.getYear();
        } else {
            podcast.trackInfoArtist = "";
            podcast.trackInfoAlbum = "";
            podcast.trackInfoYear = "";
        }
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();
        Podcast3929.resetTrackInfoScroll(podcast);
        podcast.showingTrackInfo = true;
        Podcast3929.clearTrackInfoTask(podcast);
        podcast.showDialog(2);
    }
}
