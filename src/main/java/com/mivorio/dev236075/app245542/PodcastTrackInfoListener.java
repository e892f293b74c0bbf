/*
 * Receives track metadata for an item on the Podcast3924 screen. It removes dialog 3 and restores
 * the player, fills the track info fields with empty strings for missing metadata, saves them, and
 * opens dialog 2.
 */
package com.mivorio.dev236075.app245542;

final class PodcastTrackInfoListener implements MetadataListener3 {
    final Podcast3924 podcast;
    final AudioItem item;

    PodcastTrackInfoListener(Podcast3924 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        podcast.removeDialog(3);
        podcast.restorePlayer();
        podcast.trackInfoTitle = item.getTitle();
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
        // saveTrackInfo runs after every field is set, so it sees the final values.
        podcast.saveTrackInfo();
        podcast.showingTrackInfo = true;
        podcast.resetDialogDismiss();
        podcast.showDialog(2);
    }
}
