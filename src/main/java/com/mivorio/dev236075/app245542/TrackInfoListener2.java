/*
 * Podcast3921's handler for fetched metadata: dialog 3 goes, the task is cleared, fields are
 * filled from the item and the result, scroll is reset and the flag set, and the owner's item is
 * cleared just before dialog 2 opens.
 */
package com.mivorio.dev236075.app245542;

// Podcast3921's own TrackInfoListener2, written on Podcast3917's TrackInfoCallback.
/**
 * Fills the track info fields from metadata, then swaps dialog 3 for dialog 2. Title and
 * description always come from the item.
 */
final class TrackInfoListener2 implements MetadataListener3 {
    final Podcast3921 podcast;
    final AudioItem item;

    TrackInfoListener2(Podcast3921 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        podcast.removeDialog(3);
        Podcast3921.clearTrackInfoTask(podcast);
        podcast.trackInfoTitle = item.getTitle();
        // A null result leaves artist, album and year as empty strings, never null.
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
        Podcast3921.resetTrackInfoScroll(podcast);
        podcast.showingTrackInfo = true;
        // This callback reads its own item field, so the owner's reference can be cleared last
        // without affecting the values written above.
        Podcast3921.clearTrackInfoItem(podcast);
        podcast.showDialog(2);
    }
}
